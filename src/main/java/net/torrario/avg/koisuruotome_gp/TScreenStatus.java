/*
 * Fits the 640x480 game canvas inside the screen at the canvas aspect ratio and centres it,
 * keeping the leftover margins.
 */
package net.torrario.avg.koisuruotome_gp;

/**
 * ゲーム画面 (640x480) と、それを画面に収めた表示領域.
 */
public class TScreenStatus
{
    public int canvasWidth = 640;
    public int canvasHeight = 480;
    public int surfaceWidth, surfaceHeight; // 画面に収めた大きさ
    public int left, top; // 中央寄せの余白

    TScreenStatus(final int screenWidth, final int screenHeight)
    {
        // A cross-multiplied aspect test avoids division: 1920x1080 is wider, giving 1440x1080
        // with left 240 and top 0; 480x800 gives 480x360 with top 220.
        if (screenWidth * canvasHeight > screenHeight * canvasWidth) {
            surfaceHeight = screenHeight;
            surfaceWidth = screenHeight * canvasWidth / canvasHeight;
        } else {
            surfaceWidth = screenWidth;
            surfaceHeight = screenWidth * canvasHeight / canvasWidth;
        } // end if
        left = (screenWidth - surfaceWidth) / 2;
        top = (screenHeight - surfaceHeight) / 2;
    } // end TScreenStatus
} // end TScreenStatus
