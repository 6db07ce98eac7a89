/*
 * Chooses either the "file" entries (when bought) or the "trial" entries of xml_downloadfiles2,
 * keeping those not yet stored locally. It shows a progress dialog and fetches the files one by
 * one on a worker thread. The worker reports through the volatile result field. The caller polls
 * isBusy on the UI thread; once the thread has ended, isBusy dismisses the dialog and, on success,
 * records the download and saves global data. getResult is only meaningful after isBusy returns
 * false.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 追加データのダウンロード. xml_downloadfiles2 の trial (購入済みなら file) のうち無いものを取得する.
 */
public class TDownloadFiles2
{
    private Avg avg;
    private AlertDialog dialog;
    private Thread thread;
    private boolean bought;
    /**
     * Set by the dialog button on the UI thread and read by the worker, which is why it is
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Stays 0 unless a fetch fails or the download is cancelled. Written by the worker and read on
     * the UI thread.
     */
    private volatile int result;

    TDownloadFiles2(final Context context)
    {
        avg = (Avg)context;
    } // end TDownloadFiles2

    public void start(final boolean bought)
    {
        this.bought = bought;
        final List<String> files = new ArrayList<String>();
        for (String[] entry : avg.tstorage.loadXmlList(R.xml.xml_downloadfiles2, bought ? "file" : "trial")) {
            if (!avg.tstorage.checkFile(entry[0]))
                files.add(entry[0]);
        } // end for
        cancelled = false;
        result = 0;
        // With setCancelable(false), Back and outside taps cannot close the dialog; only the
        // button can, and it sets cancelled. The worker checks cancelled only between files, so a
        // file in progress still finishes.
        dialog = new AlertDialog.Builder(avg).setMessage("データをダウンロードしています").setCancelable(false)
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        cancelled = true;
                    }
                }).create();
        dialog.show();
        thread = new Thread() {
            public void run() {
                for (String name : files) {
                    // Stops at the first failure, and files already fetched stay on disk. With an
                    // empty list the loop never runs and result stays 0.
                    if (cancelled || !fetch(name)) {
                        result = 1;
                        return;
                    } // end if
                } // end for
                // A cancel that arrives during the last file still counts as interrupted.
                if (cancelled) result = 1;
            }
        };
        thread.start();
    } // end start

    private boolean fetch(final String name)
    {
        // Data is written to name + ".part" and renamed at the end, so a partly written file never
        // carries the final name.
        File part = new File(avg.tstorage.downloadDir, name + ".part");
        try {
            // The file name is appended directly to downloadUrl, so the URL must end with "/".
            HttpURLConnection connection = (HttpURLConnection)new URL(avg.settings.downloadUrl + name).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200 fails before the .part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            } // end try
            // A failed rename counts as a failed fetch.
            return part.renameTo(new File(avg.tstorage.downloadDir, name));
        } catch (IOException e) {
            // Timeouts also arrive here, because SocketTimeoutException is an IOException. The
            // partial file is deleted.
            part.delete();
            return false;
        } // end try
    } // end fetch

    /**
     * Completion work runs once only, because thread is set to null here. Before any start, or
     * after completion has been handled, this returns false straight away.
     */
    public boolean isBusy()
    {
        if (thread == null) return false;
        if (thread.isAlive()) return true;
        thread = null;
        if (dialog.isShowing()) dialog.dismiss();
        if (result == 0) {
            // For example, a completed download for a bought product records 2.
            avg.globaldata.environment.setDownloadedFiles(bought ? 2 : 1);
            avg.tstorage.saveGlobalData();
        } // end if
        return false;
    } // end isBusy

    /**
     * @return 0 完了, 1 中断
     */
    public int getResult()
    {
        return result;
    } // end getResult
} // end TDownloadFiles2
