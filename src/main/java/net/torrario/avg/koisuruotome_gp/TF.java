/*
 * Draws a bitmap only when it is not null, so callers such as TCanvas can pass a background that
 * has not been set.
 */
package net.torrario.avg.koisuruotome_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 描画の補助.
 */
public class TF
{
    public static void DrawBitmap(final Canvas canvas, final Bitmap bitmap, final int x, final int y)
    {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, x, y, null);
    } // end DrawBitmap
} // end TF
