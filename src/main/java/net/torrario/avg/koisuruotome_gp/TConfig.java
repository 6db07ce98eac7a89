/*
 * Shows the three current settings as a list. Tapping an item advances that setting and saves
 * global data immediately. The list dialog closes on each tap, so it must be reopened to see the
 * new value.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 設定画面. 項目を選ぶと値が変わり、グローバルデータに保存される.
 */
public class TConfig
{
    /**
     * Indexed by the speed values 0..2.
     */
    private static final String[] Speeds = {"遅い", "普通", "速い"};
    private Avg avg;

    TConfig(final Context context)
    {
        avg = (Avg)context;
    } // end TConfig

    public void show()
    {
        final GlobalData.Environment env = avg.globaldata.environment;
        final String[] items = {"メッセージ速度: " + Speeds[env.getMessageSpeed()], "オート速度: " + Speeds[env.getAutoSpeed()],
                "ボイスカット: " + (env.getVoiceCut() ? "ON" : "OFF")};
        new AlertDialog.Builder(avg).setTitle("設定").setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (which == 0)
                    env.setMessageSpeed((env.getMessageSpeed() + 1) % 3);
                else if (which == 1)
                    env.setAutoSpeed((env.getAutoSpeed() + 1) % 3);
                else
                    env.setVoiceCut(!env.getVoiceCut());
                avg.tstorage.saveGlobalData();
            }
        }).show();
    } // end show
} // end TConfig
