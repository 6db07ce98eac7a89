/*
 * Draws each frame into a fixed off-screen bitmap of canvas size, then scales it onto the view.
 * The layers are drawn in order, each over the last: background colour, background image, title
 * menu, message window, message view. A redraw only happens through invalidate, which
 * setRenewFlag, setWipe, loadBGColor and loadBG call.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

/**
 * ゲーム画面. canvasWidth x canvasHeight のビットマップに1フレームを描き、表示領域に拡大して描く.
 */
public class TCanvas extends View
{
    /**
     * True when Build.MANUFACTURER matches this maker's name, ignoring case.
     */
    public static boolean kindle = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);

    private Avg avg;
    /**
     * Allocated once at canvasWidth x canvasHeight in ARGB_8888, which uses 4 bytes per pixel. For
     * example, 800 x 480 takes 1,536,000 bytes.
     */
    private final Bitmap frame;
    private final Canvas frameCanvas;
    private int bgColor = 0xFF000000;
    private Bitmap bgImage;

    TCanvas(final Context context)
    {
        super(context);
        avg = (Avg)context;
        frame = Bitmap.createBitmap(avg.tScreenStatus.canvasWidth, avg.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frame);
    } // end TCanvas

    public static String getFontFamily()
    {
        return "sans-serif";
    } // end getFontFamily

    public static int getFontStyle()
    {
        return Typeface.NORMAL;
    } // end getFontStyle

    /**
     * 画面を描き直す.
     */
    public void setRenewFlag()
    {
        invalidate();
    } // end setRenewFlag

    /**
     * 画面を切り替える. time 0 はすぐに描き直す.
     */
    public void setWipe(final int type, final String rule, final int time)
    {
        invalidate();
    } // end setWipe

    public void loadBGColor(final int color)
    {
        // The background image is cleared as well, so only the colour shows.
        bgColor = color;
        bgImage = null;
        invalidate();
    } // end loadBGColor

    /**
     * 背景画像を読み込む. null なら背景色のみ.
     */
    public void loadBG(final String name)
    {
        // bgColor is kept and shows through any transparent parts of the image.
        bgImage = avg.tstorage.loadImage(name);
        invalidate();
    } // end loadBG

    @Override
    protected void onDraw(final Canvas canvas)
    {
        // The frame bitmap is reused, so it is filled with bgColor on every draw to wipe out the
        // previous frame.
        frameCanvas.drawColor(bgColor);
        TF.DrawBitmap(frameCanvas, bgImage, 0, 0);
        avg.ttitlemenu.render(frameCanvas);
        avg.tmessage.meswin.render();
        avg.tmessage.renderMessageView(frameCanvas);
        // A null source rectangle uses the whole bitmap, stretched to the view. Avg sizes the view
        // to surfaceWidth x surfaceHeight.
        canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    } // end onDraw
} // end TCanvas
