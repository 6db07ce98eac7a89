/*
 * Holds the latest touch and key state, written by Avg's event callbacks and read by the tick
 * handlers. A touch release also sets the key code to DPAD_CENTER, so a tap and the centre key act
 * alike. Nothing resets this state on its own; handlers consume input by calling clear and
 * clearKeyCode.
 */
package net.torrario.avg.koisuruotome_gp;

import android.view.KeyEvent;

/**
 * タッチとキーの入力状態.
 * status: 0 なし, 1 押下, 8 移動, 4 離す (キーコード 23 = 決定), 7 キャンセル.
 */
public class TKey
{
    private int status;
    private int keyCode = KeyEvent.KEYCODE_UNKNOWN;
    private TPoint downPoint;
    private TPoint currentPoint;

    public void touchDown(final int x, final int y)
    {
        status = 1;
        // On a touch down both fields point to the same point. Later moves replace only
        // currentPoint, so downPoint keeps where the touch started.
        downPoint = currentPoint = new TPoint(x, y);
    } // end touchDown

    public void touchMove(final int x, final int y)
    {
        status = 8;
        currentPoint = new TPoint(x, y);
    } // end touchMove

    public void touchUp(final int x, final int y)
    {
        status = 4;
        currentPoint = new TPoint(x, y);
        keyCode = KeyEvent.KEYCODE_DPAD_CENTER; // 23
    } // end touchUp

    public void touchCancel()
    {
        // The points and the key code are left as they are.
        status = 7;
    } // end touchCancel

    public void clear()
    {
        status = 0;
        // The key code is not touched here; clearKeyCode resets it separately.
        downPoint = currentPoint = null;
    } // end clear

    public int getStatus() { return status; }
    public TPoint getDownPoint() { return downPoint; }
    public TPoint getCurrentPoint() { return currentPoint; }
    public int getKeyCode() { return keyCode; }
    public void setKeyCode(final int keyCode) { this.keyCode = keyCode; }
    public void clearKeyCode() { keyCode = KeyEvent.KEYCODE_UNKNOWN; }
} // end TKey
