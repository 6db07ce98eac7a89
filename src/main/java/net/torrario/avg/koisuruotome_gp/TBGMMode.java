/*
 * Lists the "bgm" entries of xml_bgmmode, where [0] is the file and [1] is the title, in a dialog.
 * The chosen track plays looped on channel 0. Closing the dialog does not stop the track.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * BGM モード. 選んだ曲をチャンネル 0 で鳴らす.
 */
public class TBGMMode
{
    private Avg avg;
    private AlertDialog dialog;

    TBGMMode(final Context context)
    {
        avg = (Avg)context;
    } // end TBGMMode

    public void show()
    {
        // The list is reloaded on every show.
        final List<String[]> tracks = avg.tstorage.loadXmlList(R.xml.xml_bgmmode, "bgm");
        final String[] titles = new String[tracks.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = tracks.get(i)[1];
        // -1 means no item is preselected. Every tap plays the chosen track, and play first stops
        // whatever was on channel 0.
        dialog = new AlertDialog.Builder(avg).setTitle("BGM").setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                avg.tmediaplayer.play(0, tracks.get(which)[0], true, 0);
            }
        }).setNegativeButton("閉じる", null).create();
        dialog.show();
    } // end show

    /**
     * @return 開いている間 true
     */
    public boolean tick(final TKey key)
    {
        // Precondition: show has been called, because dialog is null until then.
        return dialog.isShowing();
    } // end tick
} // end TBGMMode
