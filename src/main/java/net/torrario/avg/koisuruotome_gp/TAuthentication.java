/*
 * Asks the store once, at construction, whether the product has been bought, and keeps the answer
 * in bought. showPurchaseDialog asks for confirmation. On success it sets bought and tells the
 * title menu to hide its site button. On failure it shows a notice and leaves bought unchanged.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import standin.Store;

/**
 * 製品版の購入. 起動時にストアへ購入済みかを問い合わせる.
 */
public class TAuthentication
{
    public boolean bought;
    private Avg avg;
    private final Store store = new Store();

    TAuthentication(final Context context)
    {
        avg = (Avg)context;
        // Queried once, when Avg.onCreate builds this object. That happens before the title menu
        // is constructed.
        bought = store.isPurchased();
    } // end TAuthentication

    public void showPurchaseDialog()
    {
        new AlertDialog.Builder(avg).setMessage("製品版を購入しますか？").setPositiveButton("購入", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                // A successful purchase updates bought at once; nothing else re-queries the store.
                if (store.purchase()) {
                    bought = true;
                    avg.ttitlemenu.siteButtonhide();
                } else {
                    new AlertDialog.Builder(avg).setMessage("購入されませんでした\n体験版のままです").setPositiveButton("確認", null).show();
                } // end if
            }
        }).setNegativeButton("キャンセル", null).show();
    } // end showPurchaseDialog
} // end TAuthentication
