/*
 * Collects the "cg" entries of xml_cgmode, where [0] is the image and [1] is the global flag
 * number, keeping only those whose flag is nonzero. It then hands their images to TPageView.open.
 * Locked CGs are skipped, so the page count equals the unlocked count, and with none unlocked
 * nothing is shown.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * CG モード. グローバルフラグの立った CG を1枚ずつ表示する.
 */
public class TCGMode extends TPageView
{
    TCGMode(final Context context)
    {
        super(context);
    } // end TCGMode

    public void show()
    {
        List<Bitmap> images = new ArrayList<Bitmap>();
        for (String[] cg : avg.tstorage.loadXmlList(R.xml.xml_cgmode, "cg")) {
            // Integer.parseInt throws NumberFormatException if the flag field is not an integer.
            if (avg.globaldata.flags.getGlobalFlag(Integer.parseInt(cg[1])) != 0)
                images.add(avg.tstorage.loadImage(cg[0]));
        } // end for
        open(images);
    } // end show
} // end TCGMode
