/*
 * Base for full-surface image viewers. open adds an ImageView over the game surface using the same
 * layout parameters, and the caller polls tick every frame. Each decision tap moves to the next
 * page; after the last page, or on Back, the view is removed and tick returns false.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 画面の上に画像を1枚ずつ表示する. タップで次へ, 最後の次か Back で閉じる.
 */
public class TPageView
{
    protected Avg avg;
    private ImageView view;
    private List<Bitmap> pages;
    private int index;

    TPageView(final Context context)
    {
        avg = (Avg)context;
    } // end TPageView

    protected void open(final List<Bitmap> pages)
    {
        this.pages = pages;
        index = 0;
        // With no pages, no view is created and tick returns false at once.
        if (pages.isEmpty()) return;
        view = new ImageView(avg);
        // FIT_XY stretches each image to the surface size, ignoring its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(pages.get(0));
        avg.addContentView(view, avg.surfaceLayoutParams());
    } // end open

    /**
     * @return 表示中なら true
     */
    public boolean tick(final TKey key)
    {
        if (view == null) return false;
        if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Moves index past the end so the code below closes the view straight away.
            index = pages.size();
        } else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Clearing the input stops one tap from advancing more than one page over several
            // ticks.
            key.clear();
            key.clearKeyCode();
            ++index;
        } else {
            // With no decision key, the current page simply stays on screen.
            return true;
        } // end if
        // For example, with 3 pages, taps move index to 1 and 2 and show those pages. The third
        // tap makes index 3, which is not less than 3, so the view is removed.
        if (index < pages.size()) {
            view.setImageBitmap(pages.get(index));
            return true;
        } // end if
        ((ViewGroup)view.getParent()).removeView(view);
        view = null;
        return false;
    } // end tick
} // end TPageView
