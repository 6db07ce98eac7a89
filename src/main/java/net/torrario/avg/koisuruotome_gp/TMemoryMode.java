/*
 * Lists the "scene" entries of xml_memorymode, where [0] is the script file, [1] the label, [2]
 * the global flag number and [3] the title. Locked scenes show as "？？？" and ignore taps. Choosing
 * an unlocked scene stores its file and label in Avg and closes the dialog; Avg's PhaseMemory
 * branch reads them. tick reports whether the dialog is still open.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * 回想モード. フラグの立ったシーンを選ぶと、そのラベルから再生する.
 */
public class TMemoryMode
{
    private Avg avg;
    private AlertDialog dialog;

    TMemoryMode(final Context context)
    {
        avg = (Avg)context;
    } // end TMemoryMode

    public void show()
    {
        final List<String[]> scenes = avg.tstorage.loadXmlList(R.xml.xml_memorymode, "scene");
        final String[] titles = new String[scenes.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = unlocked(scenes.get(i)) ? scenes.get(i)[3] : "？？？";
        dialog = new AlertDialog.Builder(avg).setTitle("回想").setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // The lock is checked again on tap, so choosing a "？？？" row does nothing and the
                // dialog stays open.
                if (unlocked(scenes.get(which))) {
                    avg.memoryScriptFile = scenes.get(which)[0];
                    avg.memoryLabelName = scenes.get(which)[1];
                    d.dismiss();
                } // end if
            }
        }).setNegativeButton("閉じる", null).create();
        dialog.show();
    } // end show

    private boolean unlocked(final String[] scene)
    {
        // A scene is unlocked when its global flag is nonzero. parseInt throws if the flag field
        // is not an integer.
        return avg.globaldata.flags.getGlobalFlag(Integer.parseInt(scene[2])) != 0;
    } // end unlocked

    /**
     * @return 開いている間 true
     */
    public boolean tick(final TKey key)
    {
        return dialog.isShowing();
    } // end tick
} // end TMemoryMode
