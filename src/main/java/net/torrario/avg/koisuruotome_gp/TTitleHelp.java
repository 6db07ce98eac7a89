/*
 * Shows numbered help images as pages the first time the title runs, then records in global data
 * that they were seen.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * タイトルのヘルプ (help1, help2, ...). 一度見たら表示しない.
 */
public class TTitleHelp extends TPageView
{
    private final List<Bitmap> pages = new ArrayList<Bitmap>();

    TTitleHelp(final Context context)
    {
        super(context);
    } // end TTitleHelp

    public boolean checkAvailable()
    {
        if (avg.globaldata.environment.getHelpSeen()) return false;
        // ページは見せるときだけ読み込む
        if (pages.isEmpty()) {
            // Loads help1, help2 and so on until the first missing number, so a gap ends the set;
            // the pages are loaded once and kept.
            for (Bitmap page; (page = avg.tstorage.loadImage("help" + (pages.size() + 1))) != null; )
                pages.add(page);
        } // end if
        return !pages.isEmpty();
    } // end checkAvailable

    public void createFrame()
    {
        // Expects checkAvailable to have filled pages first.
        open(pages);
    } // end createFrame

    @Override
    public boolean tick(final TKey key)
    {
        if (super.tick(key)) return true;
        // Once the pager reports it is done, the seen flag is saved at once, so the help does not
        // return on the next start.
        avg.globaldata.environment.setHelpSeen(true);
        avg.tstorage.saveGlobalData();
        return false;
    } // end tick
} // end TTitleHelp
