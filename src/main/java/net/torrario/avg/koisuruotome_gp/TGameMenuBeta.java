/*
 * The in-play menu opened by the Back key. It is rebuilt on every show so the skip and auto labels
 * reflect their current state. While it is showing, isBusy is true: Avg.tick pauses play and
 * onKeyDown will not open a second menu.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * プレイ中のゲームメニュー (Back キー).
 */
public class TGameMenuBeta
{
    private Avg avg;
    private AlertDialog dialog;

    TGameMenuBeta(final Context context)
    {
        avg = (Avg)context;
    } // end TGameMenuBeta

    public boolean isBusy()
    {
        return dialog != null && dialog.isShowing();
    } // end isBusy

    public void show()
    {
        // The order of the items must match the case numbers in onClick; adding an item means
        // renumbering the cases.
        final String[] items = {"セーブ", "ロード", avg.isSkip() ? "スキップ停止" : "スキップ", avg.isAuto() ? "オート停止" : "オート",
                "ウインドウを消す", "設定", "タイトルへ戻る"};
        dialog = new AlertDialog.Builder(avg).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                switch (which) {
                case 0: avg.tSaveLoad.showSave(6); break;
                case 1: avg.tSaveLoad.showLoad(6); break;
                case 2: avg.setSkip(!avg.isSkip()); break;
                case 3: avg.setAuto(!avg.isAuto()); break;
                // Hides the message window; Avg then waits in PhaseWindowOff for a tap.
                case 4: avg.startMessageWindowOff(); break;
                case 5: avg.tconfig.show(); break;
                case 6: avg.returnToTitle(TTitleMenu.ModeNormal); break;
                } // end switch
            }
        }).create();
        dialog.show();
    } // end show
} // end TGameMenuBeta
