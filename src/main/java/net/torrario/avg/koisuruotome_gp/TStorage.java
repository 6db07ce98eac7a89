/*
 * Reads game material and writes saved state. Material is looked up first in the download folder
 * under the app's files directory and then in the packaged assets, so a downloaded file replaces a
 * packaged one of the same name. Global data goes to global.dat and each slot to save<slot>.dat by
 * Java serialization. Failures come back as null or as a default or partial result rather than as
 * checked exceptions.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイルの読み書き. 素材はダウンロードフォルダ、なければ assets から読む.
 */
public class TStorage
{
    private Context context;
    public final File downloadDir;

    TStorage(final Context context)
    {
        this.context = context;
        downloadDir = new File(context.getFilesDir(), "download");
        // mkdirs does nothing when the folder already exists; its result is not checked.
        downloadDir.mkdirs();
    } // end TStorage

    /**
     * 名前のファイルを開く (ダウンロードフォルダ、次に assets). なければ null.
     */
    public InputStream open(final String name)
    {
        // A null name and any open failure both give null, so callers test only for null.
        if (name == null) return null;
        try {
            if (checkFile(name)) return new FileInputStream(new File(downloadDir, name));
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        } // end try
    } // end open

    /**
     * name.png を読み込む. なければ null.
     */
    public Bitmap loadImage(final String name)
    {
        InputStream in = open(name + ".png");
        if (in == null) return null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the file's pixel size instead of scaling it for screen density.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        } // end try
    } // end loadImage

    /**
     * ダウンロードフォルダにファイルがあるか.
     */
    public boolean checkFile(final String name)
    {
        return new File(downloadDir, name).isFile();
    } // end checkFile

    /**
     * name.txt を行ごとに読む. なければ null.
     */
    public List<String> loadText(final String name)
    {
        InputStream in = open(name + ".txt");
        if (in == null) return null;
        List<String> lines = new ArrayList<String>();
        try {
            // Text is decoded as UTF-8 without line ends; a read error part way through gives
            // null, not the lines read so far.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; )
                lines.add(line);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        } // end try
        return lines;
    } // end loadText

    /**
     * XML リソースの tag 要素のテキストをカンマで分けて返す.
     */
    public List<String[]> loadXmlList(final int id, final String tag)
    {
        List<String[]> list = new ArrayList<String[]>();
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            // Each matching element's text is split on commas, so "a,b" gives two entries. A parse
            // error stops the walk and keeps what was already found.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals(tag))
                    list.add(parser.nextText().split(","));
            } // end for
        } catch (XmlPullParserException | IOException e) {
        } finally {
            parser.close();
        } // end try
        return list;
    } // end loadXmlList

    public void saveGlobalData()
    {
        // The context is cast here, so this works only when it is the Avg activity.
        write("global.dat", ((Avg)context).globaldata);
    } // end saveGlobalData

    public GlobalData loadGlobalData()
    {
        Object data = read("global.dat");
        // A missing, unreadable or wrong-type file gives defaults.
        return data instanceof GlobalData ? (GlobalData)data : new GlobalData();
    } // end loadGlobalData

    public void saveLocalData(final int slot, final LocalData data)
    {
        // The time is stamped on the given object itself; slot 2 goes to save2.dat.
        data.savedTime = System.currentTimeMillis();
        write("save" + slot + ".dat", data);
    } // end saveLocalData

    /**
     * スロットのデータ. 空きなら null.
     */
    public LocalData loadLocalData(final int slot)
    {
        return (LocalData)read("save" + slot + ".dat");
    } // end loadLocalData

    private void write(final String name, final Object data)
    {
        // Saves sit in the files directory, outside the download folder. An IOException is
        // dropped, so a failed save is not reported to the caller.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(data);
        } catch (IOException e) {
        } // end try
    } // end write

    private Object read(final String name)
    {
        File file = new File(context.getFilesDir(), name);
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } // end try
    } // end read

    private static void close(final InputStream in)
    {
        try {
            in.close();
        } catch (IOException e) {
        } // end try
    } // end close
} // end TStorage
