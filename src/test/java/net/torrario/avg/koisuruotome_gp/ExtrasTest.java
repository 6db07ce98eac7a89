/*
 * Tests the Extra page of the title (CG viewing, BGM playback and memory scenes) and the Site
 * purchase button. extra opens the page with the button at (490, 430), then taps one of its
 * buttons, whose x is 490 and whose y steps by 46 from 200.
 */
package net.torrario.avg.koisuruotome_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Shadows;

import standin.Store;

public class ExtrasTest extends AvgTestBase
{
    private void extra(int x, int y)
    {
        tap(490, 430); // Extra
        tap(x, y);
    }

    @Test
    public void cgModeShowsUnlockedCgsOneByOne()
    {
        newGame(490, 200); // Start, then skip to the end: CG flags 19 and 20
        menu(2); // skip
        run(1000);
        run(500);
        extra(490, 200); // CG
        assertEquals(0xf090b0, pixel(10, 10)); // cg01
        // Each centre tap moves on to the next unlocked CG; after the last one the title returns.
        tap(320, 240);
        assertEquals(0x90f0b0, pixel(10, 10)); // cg02
        tap(320, 240);
        run(100);
        assertEquals(0x9cc8e8, pixel(10, 470)); // the title again (composed by flag 12)
    }

    @Test
    public void cgModeWithNothingUnlockedReturnsAtOnce()
    {
        startTitle();
        extra(490, 200);
        run(100);
        // With no CG unlocked, the title stays and the menu is not busy.
        assertEquals(TitleTest.TitleColour, pixel(10, 10));
        assertFalse(avg.ttitlemenu.isBusy());
    }

    @Test
    public void bgmModePlaysTheChosenTrackThenTheTitleBgm()
    {
        startTitle();
        extra(490, 246); // BGM
        // Item 1 plays the second track. The dialog stays open so another can be picked, and
        // closing it brings back the title BGM.
        choose(1);
        assertEquals("bgm01.wav", avg.tmediaplayer.getPlaying(0));
        assertTrue(latestDialog().isShowing());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals("bgm_title.wav", avg.tmediaplayer.getPlaying(0));
    }

    @Test
    public void lockedMemorySceneCannotBeChosen()
    {
        startTitle();
        extra(490, 292); // Memory
        // Locked scenes are listed as question marks; choosing one leaves the dialog open and sets
        // no scene file.
        assertEquals("？？？", String.valueOf(latestDialog().getListView().getItemAtPosition(1)));
        choose(1);
        assertTrue(latestDialog().isShowing());
        assertNull(avg.memoryScriptFile);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        assertEquals("bgm_title.wav", avg.tmediaplayer.getPlaying(0));
    }

    @Test
    public void siteStaysTrialUnpaidAndHidesWhenPaid()
    {
        startTitle();
        tap(490, 338); // Site
        // The positive button starts a purchase; with Store unpaid it fails, and the message says
        // the game stays a trial.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals("購入されませんでした\n体験版のままです", String.valueOf(Shadows.shadowOf(latestDialog()).getMessage()));
        latestDialog().dismiss();
        assertFalse(avg.tAuthentication.bought);
        assertEquals(TitleTest.Button, pixel(483, 331)); // Site still shown

        // Once payment is allowed, the purchase succeeds and the Site button is no longer drawn.
        Store.setPaidForTest(true);
        tap(490, 338);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(avg.tAuthentication.bought);
        assertEquals(TitleTest.TitleColour, pixel(483, 331));
    }
}
