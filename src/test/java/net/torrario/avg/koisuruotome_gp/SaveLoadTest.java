/*
 * Tests saving and loading through the slot dialog, and the keeping of settings across activity
 * starts. Two taps per message are used throughout: the first completes the text being drawn, the
 * second moves on to the next message.
 */
package net.torrario.avg.koisuruotome_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class SaveLoadTest extends AvgTestBase
{
    /**
     * The fourth message of the start script.
     */
    static final String Message4 = "【陽菜】待って―、置いていかないで…";

    /** Starts a new game and taps until message n (1-based) is shown. */
    private void playTo(int n)
    {
        newGame(490, 200); // Start
        for (int i = 1; i < n; i++) {
            tap(320, 400);
            tap(320, 400);
        }
    }

    private String slot(int n)
    {
        ListView list = latestDialog().getListView();
        return String.valueOf(list.getItemAtPosition(n));
    }

    @Test
    public void continueRestoresASavedSceneAfterANewStart()
    {
        // The frame pixel at message 4 is noted so the restored scene can be compared with it.
        playTo(4);
        int frame = pixel(30, 470);
        menu(0); // save
        choose(2);
        // The activity is destroyed, so the new start can only find the save through the files
        // written to storage.
        controller.pause().stop().destroy();

        startTitle();
        tap(490, 246); // Continue
        // The continue dialog lists six slots, and slot 0 was never written.
        assertEquals(6, latestDialog().getListView().getCount());
        assertEquals("1: 空き", slot(0));
        assertTrue(slot(2).endsWith(Message4));
        choose(0); // empty: nothing
        assertTrue(avg.tSaveLoad.getVisible());
        assertEquals(Avg.PhaseTitle, avg.getPhase());
        // Slot 2 restores the scene: the log starts again with the saved message, and the
        // background, frame and BGM come back.
        choose(2);
        run(200);
        assertFalse(avg.tSaveLoad.getVisible());
        assertEquals(Message4, avg.tlog.messages.get(0));
        assertEquals(0x70b0f0, pixel(10, 10)); // bg01
        assertEquals(frame, pixel(30, 470)); // the frame set of @frame
        assertEquals("bgm01.wav", avg.tmediaplayer.getPlaying(0));
        tap(320, 400);
        tap(320, 400);
        assertEquals("大きな文字〜○", avg.tlog.messages.get(1)); // the script runs on
    }

    @Test
    public void gameMenuSavesLoadsAndOverwrites()
    {
        playTo(1);
        menu(0);
        choose(0);
        tap(320, 400);
        tap(320, 400);
        tap(320, 400);
        tap(320, 400); // message 3
        menu(1); // load slot 0: back to message 1
        // The slot label ends with the message saved there, so the slot's content can be checked
        // without loading it.
        assertTrue(slot(0).endsWith("【葵】おはよう、今日はいい天気だね。"));
        choose(0);
        run(200);
        assertEquals("【葵】おはよう、今日はいい天気だね。", avg.tlog.messages.get(0));
        assertEquals(0xffc8a0, pixel(25, 205)); // face01 again

        tap(320, 400);
        tap(320, 400);
        menu(0); // overwrite slot 0 with message 2
        choose(0);
        menu(1);
        assertTrue(slot(0).endsWith("【葵】一緒に学校へ行こう！"));
    }

    @Test
    public void configChangesAreKeptAndTakeEffect()
    {
        startTitle();
        tap(490, 292); // Config
        choose(0); // message speed 1 -> 2
        tap(490, 292);
        choose(1); // auto speed 1 -> 2
        tap(490, 292);
        choose(2); // voice cut on -> off
        tap(490, 384); // End

        // A fresh activity reads the settings back from global data, showing that they were saved.
        startTitle();
        GlobalData.Environment env = avg.globaldata.environment;
        assertEquals(2, env.getMessageSpeed());
        assertEquals(2, env.getAutoSpeed());
        assertFalse(env.getVoiceCut());
        tap(490, 200);
        run(100);
        assertEquals(Avg.PhaseMessageWait, avg.getPhase()); // speed 2: the whole message at once

        menu(5); // config from the game menu
        choose(0); // 2 -> 0
        // Reads global.dat directly, so the change must already be on disk.
        assertEquals(0, avg.tstorage.loadGlobalData().environment.getMessageSpeed());
    }
}
