/*
 * Shows a list dialog of numbered save slots, each read from storage to show its save time and
 * last message. The chosen slot is either overwritten with the current game or loaded, and show
 * serves both modes. A load replaces avg.localdata and restarts the script at the saved message
 * line.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;

/**
 * セーブ・ロード画面.
 */
public class TSaveLoad
{
    private Avg avg;
    private AlertDialog dialog;

    TSaveLoad(final Context context)
    {
        avg = (Avg)context;
    } // end TSaveLoad

    public boolean getVisible()
    {
        return dialog != null && dialog.isShowing();
    } // end getVisible

    public void showSave(final int n)
    {
        show(n, true);
    } // end showSave

    public void showLoad(final int n)
    {
        show(n, false);
    } // end showLoad

    private void show(final int n, final boolean save)
    {
        final String[] items = new String[n];
        for (int i = 0; i < n; i++) {
            LocalData data = avg.tstorage.loadLocalData(i);
            // Labels are 1-based while slots are 0-based, so slot 2 reads "3: ..."; a missing or
            // unreadable slot reads as empty.
            items[i] = (i + 1) + ": " + (data == null ? "空き"
                    : DateFormat.format("yyyy/MM/dd kk:mm", data.savedTime) + " " + data.script.getMessage());
        } // end for
        dialog = new AlertDialog.Builder(avg).setTitle(save ? "セーブ" : "ロード").setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (save) {
                    // Saving overwrites an occupied slot without asking, and storage stamps the
                    // save time on the live local data.
                    avg.tstorage.saveLocalData(which, avg.localdata);
                    d.dismiss();
                    return;
                } // end if
                LocalData data = avg.tstorage.loadLocalData(which);
                if (data != null) { // 空きスロットは何もしない
                    d.dismiss();
                    restore(data);
                } // end if
            }
        }).setNegativeButton("閉じる", null).create();
        dialog.show();
    } // end show

    /**
     * セーブデータの場面に戻り、そのメッセージから再開する.
     */
    private void restore(final LocalData data)
    {
        final LocalData.Script script = data.script;
        avg.tmediaplayer.stopall(true);
        avg.cleanScript(); // 顔は消え、描画時に script から読み込まれる
        // localdata must be replaced before loadScript, which records the file name into
        // avg.localdata.script; done later, the name would go into the old data.
        avg.localdata = data;
        avg.ttitlemenu.hide();
        avg.tcanvas.loadBG(script.getBg());
        avg.tmediaplayer.play(0, script.getBgm(), true, 0);
        avg.tmessage.meswin.setMode(script.getMessageMode());
        avg.tScript.loadScript(script.getFile());
        // setLine has to follow loadScript, which resets the position to 0. The saved line is the
        // message line itself, so the next tick shows that message again.
        avg.tScript.setLine(script.getLine());
        avg.setGameMenuEnabled(true);
        avg.setInitScriptTick();
    } // end restore
} // end TSaveLoad
