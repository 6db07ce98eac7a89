/*
 * Base for tests that run the game activity under Robolectric, with the main looper advanced
 * explicitly through run. Each test builds its own activity through create, startTitle or newGame.
 * It then feeds the activity touches, keys and dialog clicks, each of which advances looper time.
 * The result is read back as screen pixels, dialog state or game fields.
 */
package net.torrario.avg.koisuruotome_gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.DownloadServer;
import standin.Store;

/**
 * Starts Avg as the host would: the download server stand-in on loopback, every sound accepted.
 * The screen is 640x480 (robolectric.properties), so screen and game coordinates are the same.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AvgTestBase
{
    /**
     * Static, so the server is started once and shared by every test while this class is loaded.
     */
    protected static DownloadServer server;
    protected ActivityController<Avg> controller;
    protected Avg avg;

    @Before
    public void startHost() throws Exception
    {
        if (server == null)
            server = new DownloadServer(new File("stubs/download"));
        // Set before each test, ahead of the activity that create builds.
        System.setProperty("avg.download.url", server.url());
        // sounds "play" for two seconds of looper time
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void resetStore()
    {
        // Each test starts unpaid, even after one that switched paying on.
        Store.setPaidForTest(false);
    }

    /** Creates Avg and runs it until its first title is ready (the download dialog gone). */
    protected Avg create()
    {
        controller = Robolectric.buildActivity(Avg.class).setup();
        avg = controller.get();
        run(33);
        AlertDialog download = latestDialog();
        // Waits up to ten seconds of wall-clock time for the dialog shown right after start to
        // close, sleeping so work off the main thread can go on. Without such a dialog the loop is
        // skipped.
        for (long end = System.currentTimeMillis() + 10000; download != null && download.isShowing()
                && System.currentTimeMillis() < end; ) {
            try { Thread.sleep(5); } catch (InterruptedException e) { }
            run(33);
        }
        run(100);
        return avg;
    }

    /** Creates Avg and taps through the first-start help, so the title takes input. */
    protected Avg startTitle()
    {
        create();
        tap(320, 240);
        tap(320, 240);
        run(200);
        return avg;
    }

    /** Taps Start (or another title button) and runs until the first message is being drawn. */
    protected void newGame(int x, int y)
    {
        startTitle();
        tap(x, y);
        run(100);
    }

    /** Runs the game loop for ms of looper time. */
    protected void run(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void touch(int action, int x, int y)
    {
        // Down and event times are 0 with no meta state. Each event is followed by 50 ms of looper
        // time, so a tap takes 150 ms in all.
        avg.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        run(50);
    }

    protected void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        run(50);
    }

    protected void key(int keyCode)
    {
        // Only a key-down is sent.
        avg.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(50);
    }

    /** Opens the game menu (Back during play) and chooses item n. */
    protected void menu(int item)
    {
        key(KeyEvent.KEYCODE_BACK);
        choose(item);
    }

    /** Clicks item n of the shown list dialog. */
    protected void choose(int n)
    {
        ListView list = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
        // getChildAt counts visible rows, so n matches the position only while the list is not
        // scrolled.
        list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
        run(50);
    }

    /** What the screen shows now. */
    protected Bitmap screen()
    {
        Bitmap screen = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Draws the activity's window into a 640x480 bitmap; dialogs live in their own windows and
        // are not part of it.
        avg.getWindow().getDecorView().draw(new Canvas(screen));
        return screen;
    }

    /** The colour (RGB) of the screen at x, y. */
    protected int pixel(int x, int y)
    {
        // The alpha byte is masked off, so results compare with 0xRRGGBB values.
        return screen().getPixel(x, y) & 0xFFFFFF;
    }

    protected String dialogTitle()
    {
        // A missing title reads as "null".
        return String.valueOf(shadowOf(latestDialog()).getTitle());
    }

    protected AlertDialog latestDialog()
    {
        return (AlertDialog)ShadowDialog.getLatestDialog();
    }
}
