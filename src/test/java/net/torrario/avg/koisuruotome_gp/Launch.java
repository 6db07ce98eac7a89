/*
 * Runs the game to its title and saves what the screen shows as a PNG file, to look at the result
 * by eye.
 */
package net.torrario.avg.koisuruotome_gp;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: runs Avg under Robolectric (the host) as a person would start it, taps through the
 * first-start help and writes the screen to target/screen.png. Run with mvn -B test -Dtest=Launch.
 */
public class Launch extends AvgTestBase
{
    @Test
    public void start() throws Exception
    {
        startTitle();
        // Three seconds of looper time let the title settle before the capture. FileOutputStream
        // does not create target/, which must already exist.
        run(3000);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
