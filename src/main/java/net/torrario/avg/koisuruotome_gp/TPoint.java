/*
 * Holds a mutable pair of integer game coordinates, x and y.
 */
package net.torrario.avg.koisuruotome_gp;

/**
 * ゲーム座標の点.
 */
public class TPoint
{
    public int x, y;

    TPoint(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    } // end TPoint
} // end TPoint
