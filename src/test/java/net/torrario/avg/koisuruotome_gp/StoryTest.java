/*
 * Tests play from the title through the scripts: message pacing and two-tap advancing, and the
 * message window commands. It also covers the game menu's hide, skip, auto and return, as well as
 * voice cut, memory scenes and the character rules of TString. Pixels at fixed points tell what is
 * drawn. Bg01 is the start script's background, and the name box and window are checked by their
 * not showing it.
 */
package net.torrario.avg.koisuruotome_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;

public class StoryTest extends AvgTestBase
{
    static final int Bg01 = 0x70b0f0;

    private List<String> log()
    {
        return avg.tlog.messages;
    }

    /** Runs until the message in hand is complete and waits for a tap. */
    private long untilWaiting()
    {
        // Counts looper time in 33 ms steps until the message waits for a tap, giving up after
        // 5000; 0 means it was already waiting.
        long ms = 0;
        for (; avg.getPhase() != Avg.PhaseMessageWait && ms < 5000; ms += 33)
            run(33);
        return ms;
    }

    @Test
    public void newGameRunsStartScriptAndTapsCompleteThenAdvance()
    {
        newGame(490, 200); // Start
        // Start at (490, 200) loads the start script, and the first message is still being drawn.
        assertEquals("start", avg.localdata.script.getFile());
        assertEquals(Bg01, pixel(10, 10));
        assertEquals("bgm01.wav", avg.tmediaplayer.getPlaying(0));
        assertEquals(Avg.PhaseMessage, avg.getPhase()); // drawn a character at a time
        assertNotEquals(Bg01, pixel(40, 312)); // name box
        assertNotEquals(Bg01, pixel(30, 470)); // window
        // The first tap completes the message and waits with the key-wait icon; the second shows
        // the next message and adds it to the log.
        tap(320, 400);
        assertEquals(Avg.PhaseMessageWait, avg.getPhase());
        assertEquals(1, log().size());
        assertEquals(0xffe040, pixel(584 + 10, 448 + 8)); // key-wait icon
        tap(320, 400);
        assertEquals(2, log().size());
        assertEquals("【葵】一緒に学校へ行こう！", log().get(1));

        tap(320, 400);
        tap(320, 400);
        assertEquals("朝の光がまぶしい。\n新しい一日が始まる。", log().get(2));
        // A message without a 【name】 has no name box, so the background shows in its place.
        assertEquals(Bg01, pixel(40, 312)); // no speaker, no name box
    }

    @Test
    public void start1RunsStartToo()
    {
        newGame(350, 200); // Start1
        assertEquals("start", avg.localdata.script.getFile());
        assertEquals(1, log().size());
    }

    @Test
    public void messageSpeedSetsThePace()
    {
        long[] ms = new long[3];
        // Each speed gets a fresh activity, so earlier runs do not carry over into the timing.
        for (int speed = 0; speed < 3; speed++) {
            startTitle();
            avg.globaldata.environment.setMessageSpeed(speed);
            tap(490, 200);
            run(33);
            ms[speed] = untilWaiting();
        }
        assertTrue(ms[0] > ms[1]);
        assertTrue(ms[1] > ms[2]);
        // At speed 2, untilWaiting returns 0 because the message is already waiting.
        assertEquals(0, ms[2]); // speed 2 shows the whole message at once
    }

    @Test
    public void start2To4RunTheirScriptsAndStart3KeepsThePage()
    {
        newGame(350, 246); // Start2
        // Start2 runs start01.
        assertEquals("start01", avg.localdata.script.getFile());

        startTitle();
        tap(490, 430); // Extra
        tap(350, 246); // Start4
        run(100);
        assertEquals("start03", avg.localdata.script.getFile());

        startTitle();
        tap(490, 430);
        tap(350, 200); // Start3
        run(100);
        assertEquals("start02", avg.localdata.script.getFile());
        // Taps until start02 ends. It returns to the title on the page it was opened from, so
        // (490, 246) now opens BGM.
        for (int i = 0; i < 6 && avg.getPhase() != Avg.PhaseTitle; i++)
            tap(320, 400);
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        run(200);
        tap(490, 246); // BGM on page 1, not Continue on page 0
        assertEquals("BGM", dialogTitle());
    }

    @Test
    public void messageWindowCommands()
    {
        newGame(350, 246); // Start2: start01
        TMessage.Message meswin = avg.tmessage.meswin;
        // start01 begins in window mode 2 and changes mode as its messages go by.
        assertEquals(TMessage.Message.ModeWindow2, meswin.getMode());
        tap(320, 400);
        tap(320, 400);
        assertEquals(TMessage.Message.ModeNovel, meswin.getMode());
        untilWaiting();
        assertTrue(bright(400, 40, 470, 66)); // the name is drawn in the text, so it runs this far
        tap(320, 400);
        untilWaiting();
        assertTrue(bright(40, 68, 200, 94)); // @cr: the second line
        tap(320, 400);
        untilWaiting();
        assertFalse(bright(40, 40, 600, 66)); // @clear, then @center: the first line is empty
        assertTrue(bright(40, 200, 200, 226));
        tap(320, 400);
        assertEquals(TMessage.Message.ModeNovel2, meswin.getMode());
        tap(320, 400);
        tap(320, 400);
        assertEquals(TMessage.Message.ModeNovel3, meswin.getMode());
        assertEquals(0xc0a0ff, pixel(405, 105)); // @face face02 400 100
        tap(320, 400);
        tap(320, 400);
        assertEquals(TMessage.Message.ModeNovel4, meswin.getMode());
        assertNotEquals(0xc0a0ff, pixel(405, 105)); // @face clear

        newGame(490, 200); // start: frame set and font size
        // Six taps reach the fourth message, which a @frame command changed.
        for (int i = 0; i < 6; i++)
            tap(320, 400);
        untilWaiting();
        assertEquals("【陽菜】待って―、置いていかないで…", log().get(3));
        int frameB = pixel(30, 470);
        tap(320, 400);
        untilWaiting();
        assertNotEquals(frameB, pixel(30, 470)); // back to the first frame set
        assertEquals(32, avg.localdata.script.getFontSize());
    }

    /** Whether the screen has white text somewhere in the rectangle. */
    private boolean bright(int x0, int y0, int x1, int y1)
    {
        // Scans x0 to x1 - 1 and y0 to y1 - 1 for a pixel whose red, green and blue are all above
        // 200.
        android.graphics.Bitmap screen = screen();
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++) {
                int c = screen.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200)
                    return true;
            }
        return false;
    }

    @Test
    public void hideWindowFromMenuAndTapShowsIt()
    {
        newGame(490, 200);
        untilWaiting();
        // Item 4 hides the window; the next tap only shows it again without advancing.
        menu(4);
        assertEquals(Bg01, pixel(30, 470));
        tap(320, 400);
        assertNotEquals(Bg01, pixel(30, 470));
        assertEquals(1, log().size()); // the tap only showed the window
    }

    @Test
    public void skipRunsToTheEnd()
    {
        newGame(490, 200);
        // Item 2 skips: the script runs through to the title, sets global flag 12, and skip is off
        // again afterwards.
        menu(2);
        run(500);
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        assertEquals(1, avg.globaldata.flags.getGlobalFlag(12));
        assertFalse(avg.isSkip());
    }

    @Test
    public void autoAdvancesAfterItsDelayAndWaitsForTheVoice() throws Exception
    {
        newGame(490, 200);
        // Auto speed 0 waits two seconds of wall clock after a message, hence the real sleep.
        avg.globaldata.environment.setAutoSpeed(0);
        untilWaiting();
        menu(3);
        run(100);
        assertEquals(1, log().size()); // auto speed 0 waits two seconds (of the wall clock)
        Thread.sleep(2100);
        run(100);
        assertEquals(2, log().size());
        assertEquals("voice01.wav", avg.tmediaplayer.getPlaying(2));

        // At speed 2 the next message waits for the voice. The media player reports two seconds,
        // so 100 ms of looper time is too early and 2000 more is enough.
        avg.globaldata.environment.setAutoSpeed(2);
        untilWaiting();
        run(100);
        assertEquals(2, log().size()); // the voice still plays
        Thread.sleep(10); // the auto delay is timed by the wall clock
        run(2000);
        assertEquals(3, log().size());
    }

    @Test
    public void voiceCutStopsTheVoiceOnTap()
    {
        newGame(490, 200);
        tap(320, 400);
        tap(320, 400); // message 2 with voice01
        tap(320, 400);
        tap(320, 400);
        // Voice cut is on by default, so the taps after the voiced message stop it.
        assertNull(avg.tmediaplayer.getPlaying(2));

        avg.globaldata.environment.setVoiceCut(false);
        newGame(490, 200);
        // newGame builds a new activity, so voice cut is turned off again on that activity's
        // global data.
        avg.globaldata.environment.setVoiceCut(false);
        tap(320, 400);
        tap(320, 400);
        tap(320, 400);
        tap(320, 400);
        assertEquals("voice01.wav", avg.tmediaplayer.getPlaying(2));
    }

    @Test
    public void gameMenuOnlyInPlayAndBackToTitle()
    {
        startTitle();
        key(KeyEvent.KEYCODE_BACK); // on the title, Back ends instead
        assertFalse(avg.tGameMenuBeta.isBusy());
        assertTrue(avg.isFinishing());

        newGame(490, 200);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(avg.tGameMenuBeta.isBusy());
        int phase = avg.getPhase();
        run(500);
        // The phase is frozen while the menu is open.
        assertEquals(phase, avg.getPhase()); // play waits under the menu
        // Item 6 returns to the title and clears the log; the title BGM follows global flag 30.
        choose(6);
        run(100);
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        assertEquals("bgm_title2.wav".equals(avg.tmediaplayer.getPlaying(0)) ? 1 : 0,
                avg.globaldata.flags.getGlobalFlag(30));
        assertEquals(0, log().size());
    }

    @Test
    public void memorySceneEndsInMemoryMode()
    {
        startTitle();
        // Global flag 24 unlocks the first memory scene.
        avg.globaldata.flags.setGlobalFlag(24, 1);
        tap(490, 430); // Extra
        tap(490, 292); // Memory
        choose(0);
        run(200);
        assertEquals("【葵】放課後、屋上で待ってるね。", log().get(0));
        tap(320, 400);
        tap(320, 400);
        // At the end of a memory scene the script returns to the title in memory mode, which shows
        // the memory dialog again.
        run(200);
        assertEquals("回想", dialogTitle());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void stringRules()
    {
        Paint paint = new Paint();
        paint.setTextSize(24);
        // pitchAd is 2, and the name is skipped, so the first character is the one after the
        // closing bracket.
        TString named = new TString("【葵】あ、\n―", 24, 2, paint);
        assertEquals("葵", named.getName());
        assertEquals((int)(paint.measureText("　") * 10), named.getNameWidth(true));
        TCharacter c = named.getCharacter(paint);
        assertEquals('あ', c.character);
        assertFalse(c.isName);
        assertEquals((int)paint.measureText("あ") + 2, c.pitch);
        assertEquals(0, c.wait);
        assertEquals(Color.WHITE, c.color);
        // The comma pauses, a newline comes back as a character, and the dash is drawn from an
        // image named ex plus its hex code.
        assertTrue(named.getCharacter(paint).wait > 0); // 、
        assertEquals('\n', named.getCharacter(paint).character);
        assertEquals("ex2015", named.getCharacter(paint).excharacter);
        assertNull(named.getCharacter(paint));
        // Going back to the start returns the opening bracket, marked as name.
        named.setDefaultStringIndex();
        c = named.getCharacter(paint);
        assertEquals('【', c.character);
        assertTrue(c.isName);

        // A string without a name has name width 0 and keeps the colour it was given.
        TString plain = new TString("text", Color.BLACK, 24, 0, paint);
        assertEquals("", plain.getName());
        assertEquals(0, plain.getNameWidth(true));
        c = plain.getCharacter(paint);
        assertEquals('t', c.character);
        assertEquals("", c.excharacter);
        assertEquals(Color.BLACK, c.color);
    }
}
