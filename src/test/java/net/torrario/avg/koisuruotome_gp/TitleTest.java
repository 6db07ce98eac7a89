package net.torrario.avg.koisuruotome_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Shadows;

import standin.Store;

public class TitleTest extends AvgTestBase
{
    /**
     * Expected colours for the title background, a button at rest and a button being touched.
     */
    static final int TitleColour = 0x8a2b55, Button = 0x1f3a70, Focused = 0xffa520;

    @Test
    public void startShowsTitleWithButtonsAndPlaysItsSound()
    {
        startTitle();
        assertEquals(TitleColour, pixel(10, 10));
        assertEquals(Button, pixel(483, 193)); // Start
        assertEquals(Button, pixel(343, 239)); // Start2
        // Channel 0 carries the music and channel 1 the title's sound effect.
        assertEquals("bgm_title.wav", avg.tmediaplayer.getPlaying(0));
        assertEquals("tse0.snd", avg.tmediaplayer.getPlaying(1));
    }

    @Test
    public void touchFocusesDragOffDropsAndReleaseChooses()
    {
        startTitle();
        // Pressing on Start focuses it, and moving off drops the focus. Releasing away from every
        // button chooses nothing, so the phase stays on the title.
        touch(MotionEvent.ACTION_DOWN, 490, 200);
        assertEquals(Focused, pixel(483, 193));
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(Button, pixel(483, 193));
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        assertEquals(TitleColour, pixel(10, 10));

        // A tap both presses and releases on Start, which leaves the title phase.
        tap(490, 200); // Start
        assertNotEquals(Avg.PhaseTitle, avg.getPhase());
    }

    @Test
    public void extraReturnAndBackSwitchPagesThenBackEnds()
    {
        startTitle();
        // Extra switches to page 1, where this same spot becomes Return and the spot of Continue
        // opens the BGM dialog.
        tap(490, 430); // Extra
        tap(490, 246); // BGM on page 1
        assertEquals("BGM", dialogTitle());
        latestDialog().cancel();
        run(100);
        tap(490, 430); // Return
        tap(490, 246); // Continue on page 0
        assertEquals("ロード", dialogTitle());
        latestDialog().cancel();
        run(100);

        tap(490, 430); // Extra
        // On page 1, back returns to page 0 instead of ending; only back on page 0 finishes the
        // activity.
        key(KeyEvent.KEYCODE_BACK); // page 1 to page 0
        assertFalse(avg.isFinishing());
        tap(490, 292); // Config on page 0
        assertEquals("設定", dialogTitle());
        latestDialog().cancel();
        run(100);
        key(KeyEvent.KEYCODE_BACK); // page 0: ends
        assertTrue(avg.isFinishing());
    }

    @Test
    public void downloadFetchesTrialFilesOrAllWhenBought()
    {
        create();
        assertTrue(avg.tstorage.checkFile("voice01.wav"));
        assertTrue(avg.tstorage.checkFile("voice02.wav"));
        assertFalse(avg.tstorage.checkFile("voice03.wav"));
        // This reads 1 after two trial files arrive and 2 once everything is bought, so it records
        // how far downloading got rather than a count of files.
        assertEquals(1, avg.globaldata.environment.getDownloadedFiles());

        Store.setPaidForTest(true);
        create();
        assertTrue(avg.tstorage.checkFile("voice03.wav"));
        assertEquals(2, avg.globaldata.environment.getDownloadedFiles());
    }

    @Test
    public void failedDownloadShowsAbortDialogAndEnds()
    {
        // Under this base no file is found, so the failed download ends in the abort dialog.
        System.setProperty("avg.download.url", server.url() + "missing/");
        create();
        assertEquals(0, avg.globaldata.environment.getDownloadedFiles());
        assertEquals("処理を中断しました\nゲームを終了します", String.valueOf(Shadows.shadowOf(latestDialog()).getMessage()));
        // Confirming the abort dialog ends the game.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(avg.isFinishing());
    }

    @Test
    public void helpIsShownOnceAndTurnsPages()
    {
        create();
        // On a first run, help comes before the title and no music plays until the title appears.
        assertEquals(0x207070, pixel(10, 10)); // help page 1
        assertNull(avg.tmediaplayer.getPlaying(0));
        tap(320, 240);
        assertEquals(0x707020, pixel(10, 10)); // page 2
        tap(320, 240);
        run(100);
        assertEquals(TitleColour, pixel(10, 10));
        // Leaving help sets helpSeen.
        assertTrue(avg.globaldata.environment.getHelpSeen());
        assertEquals("bgm_title.wav", avg.tmediaplayer.getPlaying(0));

        // End saves the global data, so the next create skips help and opens on the title.
        tap(490, 384); // End
        create();
        assertEquals(TitleColour, pixel(10, 10));
    }

    @Test
    public void endSavesGlobalDataAndFinishes()
    {
        startTitle();
        avg.globaldata.flags.setGlobalFlag(19, 1);
        tap(490, 384); // End
        assertTrue(avg.isFinishing());
        // The flag is read back from storage, so it has been written by End and not only kept in
        // memory.
        assertEquals(1, avg.tstorage.loadGlobalData().flags.getGlobalFlag(19));
    }

    @Test
    public void titleImageAndSoundFollowGlobalFlags()
    {
        startTitle();
        // End saves these flags and create reloads them. They pick the title's layered images and
        // its second music and sound.
        int[][] flags = {{12, 1}, {19, 1}, {30, 1}, {31, 2}};
        for (int[] f : flags)
            avg.globaldata.flags.setGlobalFlag(f[0], f[1]);
        tap(490, 384); // End
        create();
        assertEquals(0x9cc8e8, pixel(10, 470)); // title1 under the characters
        assertEquals(0x4060e0, pixel(320, 96)); // title_ch3: CG flag 19 set
        assertEquals(0x707070, pixel(250, 300)); // title_ch1a: CG flag 23 unset
        assertEquals("bgm_title2.wav", avg.tmediaplayer.getPlaying(0));
        assertEquals("tse2.snd", avg.tmediaplayer.getPlaying(1));
    }
}
