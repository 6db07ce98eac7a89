/*
 * Builds every game component once in onCreate, then drives the game from a main-thread Handler
 * loop that calls tick about every 33 ms. tick chooses its work from the phase field: the title
 * menu, loading a script for a new game or a memory scene, stepping the script, showing messages,
 * or waiting while the window is hidden. Other components change the phase through setPhase,
 * startMessageWindowOff and returnToTitle. Touch and key events are converted to game coordinates
 * and stored in one TKey, which the tick handlers read and clear. Construction order matters:
 * tstorage and tScreenStatus must exist before the components that read them.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * ゲームの起動 Activity. 各部品を作り、約 33ms ごとにフェーズに応じた処理を行う.
 */
public class Avg extends Activity
{
    /**
     * Phases are compared only for equality in tick, so the gaps between the numbers mean nothing
     * here. A phase with no case makes tick do nothing.
     */
    public static final int PhaseTitle = 10;
    public static final int PhaseNewGame = 40;
    public static final int PhaseMemory = 44;
    public static final int PhaseScriptLoaded = 45;
    public static final int PhaseScript = 50;
    public static final int PhaseMessage = 58;
    public static final int PhaseMessageWait = 59;
    public static final int PhaseWindowOff = 60;
    /**
     * This gives roughly 30 ticks per second.
     */
    private static final int TickMillis = 33;

    /**
     * Components reach each other through these public fields, using the Avg cast from their
     * Context. All of them are assigned in onCreate.
     */
    public GlobalData globaldata;
    public LocalData localdata;
    public Settings settings;
    public TScreenStatus tScreenStatus;
    public TCanvas tcanvas;
    public TStorage tstorage;
    public TMediaPlayer tmediaplayer;
    public TLog tlog;
    public TScript tScript;
    public TSaveLoad tSaveLoad;
    public TGameMenuBeta tGameMenuBeta;
    public TCGMode tcgmode;
    public TBGMMode tbgmmode;
    public TMemoryMode tmemorymode;
    public TConfig tconfig;
    public TAuthentication tAuthentication;
    public TDownloadFiles2 tDownloadFiles2;
    public TMessage tmessage;
    public TTitleMenu ttitlemenu;

    /**
     * When set, the next tick is posted with no delay. The loop resets it to false after reading
     * it, so it only affects one tick.
     */
    public boolean nowait;
    /**
     * PhaseMemory reads this file and memoryLabelName on the tick after the phase changes, so both
     * must be set before that.
     */
    public String memoryScriptFile;
    public String memoryLabelName;

    private int phase;
    private boolean skip, auto;
    private boolean gameMenuEnabled;
    /**
     * A single input state shared by the event callbacks and the tick handlers. Both run on the
     * main thread.
     */
    private final TKey key = new TKey();
    /**
     * Bound to the main looper, so tick runs on the UI thread together with the views and dialogs
     * it touches.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable loop = new Runnable() {
        public void run()
        {
            tick();
            // The loop reposts itself only while the activity is not finishing. avgFinish and
            // onDestroy also remove any pending post.
            if (!isFinishing()) {
                // nowait is read and cleared before posting. If a handler sets it during tick, the
                // next tick runs at once and the one after that waits 33 ms again.
                boolean now = nowait;
                nowait = false;
                handler.postDelayed(this, now ? 0 : TickMillis);
            } // end if
        }
    };

    public static Avg avg(final Context context)
    {
        // Throws ClassCastException when the context is not this activity.
        return (Avg)context;
    } // end avg

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        settings = new Settings();
        tstorage = new TStorage(this);
        // Global data is loaded from storage before any component that reads it is created.
        globaldata = tstorage.loadGlobalData();
        localdata = new LocalData();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Derived from the full display size. TMessage, TCanvas and surfaceLayoutParams all read
        // it, so it must come first.
        tScreenStatus = new TScreenStatus(metrics.widthPixels, metrics.heightPixels);
        tmediaplayer = new TMediaPlayer(this);
        tlog = new TLog();
        // An empty FrameLayout is used as the root so that the canvas and later page views can be
        // stacked on it with addContentView.
        setContentView(new FrameLayout(this));
        tmessage = new TMessage(this, tScreenStatus);
        tcanvas = new TCanvas(this);
        addContentView(tcanvas, surfaceLayoutParams());
        tScript = new TScript(this);
        tSaveLoad = new TSaveLoad(this);
        tGameMenuBeta = new TGameMenuBeta(this);
        tcgmode = new TCGMode(this);
        tbgmmode = new TBGMMode(this);
        tmemorymode = new TMemoryMode(this);
        tconfig = new TConfig(this);
        tAuthentication = new TAuthentication(this);
        tDownloadFiles2 = new TDownloadFiles2(this);
        ttitlemenu = new TTitleMenu(this);
        // The title menu is started and the phase is set before the loop is posted, so the first
        // tick already runs the title.
        ttitlemenu.start(TTitleMenu.ModeNormal);
        phase = PhaseTitle;
        handler.post(loop);
    } // end onCreate

    /**
     * ゲーム画面の位置と大きさ.
     */
    public FrameLayout.LayoutParams surfaceLayoutParams()
    {
        // Places the game surface at (left, top) with a size of surfaceWidth x surfaceHeight.
        // TPageView reuses these parameters, so its images cover exactly the same area.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            tScreenStatus.surfaceWidth, tScreenStatus.surfaceHeight, Gravity.TOP|Gravity.LEFT);
        lp.leftMargin = tScreenStatus.left;
        lp.topMargin = tScreenStatus.top;
        return lp;
    } // end surfaceLayoutParams

    @Override
    protected void onDestroy()
    {
        // The loop is stopped before the players are released, so no later tick can reach them.
        handler.removeCallbacks(loop);
        tmediaplayer.stopall(false);
        super.onDestroy();
    } // end onDestroy

    /**
     * 1フレーム分の処理.
     */
    void tick()
    {
        // メニューやセーブ画面を開いている間、プレイは止まる
        if (phase != PhaseTitle && (tGameMenuBeta.isBusy() || tSaveLoad.getVisible()))
            return;
        // The early return above leaves the phase unchanged, so play resumes at the same step once
        // the menu or save screen closes.
        switch (phase) {
        case PhaseTitle:
            ttitlemenu.tick(key);
            break;
        // The script is loaded and the phase becomes PhaseScript within one tick. Stepping the
        // script starts on the next tick.
        case PhaseNewGame:
            tScript.loadScript(settings.startupScript);
            startPlay();
            break;
        case PhaseMemory:
            tScript.loadScript(memoryScriptFile);
            // jump must come after loadScript because it looks up the label in the script that was
            // just loaded.
            tScript.jump(memoryLabelName);
            startPlay();
            break;
        // For a script that is already loaded: this only enables the menu and starts stepping.
        case PhaseScriptLoaded:
            startPlay();
            break;
        case PhaseScript:
            tScript.tick();
            break;
        case PhaseMessage:
            tmessage.tickMessage(key);
            break;
        case PhaseMessageWait:
            tmessage.tickMessageWait(key);
            break;
        case PhaseWindowOff:
            // A touch release also sets this key code. Both the status and the key code are
            // cleared so that the same tap is not seen again by the message wait that follows.
            if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                key.clear();
                key.clearKeyCode();
                tmessage.tickMessageWindowOff(0);
                phase = PhaseMessageWait;
            } // end if
            break;
        } // end switch
    } // end tick

    /**
     * Shared by all three start phases: it enables the Back-key game menu, then switches to
     * PhaseScript.
     */
    private void startPlay()
    {
        setGameMenuEnabled(true);
        setInitScriptTick();
    } // end startPlay

    public int getPhase() { return phase; }
    public void setPhase(final int phase) { this.phase = phase; }
    public void setInitScriptTick() { phase = PhaseScript; }
    public boolean isSkip() { return skip; }
    public void setSkip(final boolean skip) { this.skip = skip; }
    public boolean isAuto() { return auto; }
    public void setAuto(final boolean auto) { this.auto = auto; }
    /**
     * Only onKeyDown reads this, and only outside the title. cleanScript does not reset it.
     */
    public void setGameMenuEnabled(final boolean enabled) { gameMenuEnabled = enabled; }

    /**
     * メッセージウインドウを隠し、タップを待つ.
     */
    public void startMessageWindowOff()
    {
        // The window is hidden first; the PhaseWindowOff branch of tick then waits for a tap.
        tmessage.startMessageWindowOff();
        phase = PhaseWindowOff;
    } // end startMessageWindowOff

    /**
     * プレイ中のデータ・メッセージ・背景を消す.
     */
    public void cleanScript()
    {
        // Skip and auto are cleared so the next game does not start in either mode. loadBGColor
        // also drops any background image, leaving plain black.
        skip = auto = false;
        localdata.script.initialize();
        localdata.flags.initialize();
        tlog.clear();
        tmessage.meswin.setFaceWindow("clear");
        tmessage.meswin.clearString();
        tmessage.meswin.setMode(TMessage.Message.ModeWindow);
        tmessage.meswin.setVisible(false);
        tcanvas.loadBGColor(0xFF000000);
    } // end cleanScript

    /**
     * タイトルへ戻る.
     */
    public void returnToTitle(final int mode)
    {
        // The script state is cleared before the title starts, so the title is drawn over a black
        // background and an empty, hidden window.
        cleanScript();
        ttitlemenu.start(mode);
        phase = PhaseTitle;
    } // end returnToTitle

    public void avgFinish()
    {
        // Global data is saved before the loop is removed and the activity finishes.
        tstorage.saveGlobalData();
        handler.removeCallbacks(loop);
        finish();
    } // end avgFinish

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event)
    {
        // 画面座標をゲーム座標に直す
        int x = (int)((event.getX() - tScreenStatus.left) * tScreenStatus.canvasWidth / tScreenStatus.surfaceWidth);
        // Both axes use the same scaling. For example, with left 0, surfaceWidth 1600 and
        // canvasWidth 800, a touch at x 1000 maps to 1000 * 800 / 1600 = 500. Touches in the
        // margins give values outside the canvas, and these are passed on unchanged.
        int y = (int)((event.getY() - tScreenStatus.top) * tScreenStatus.canvasHeight / tScreenStatus.surfaceHeight);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: key.touchDown(x, y); break;
        case MotionEvent.ACTION_MOVE: key.touchMove(x, y); break;
        case MotionEvent.ACTION_UP: key.touchUp(x, y); break;
        case MotionEvent.ACTION_CANCEL: key.touchCancel(); break;
        } // end switch
        // Every touch is consumed here without calling super, so child views never receive
        // touches. Overlays such as page views are driven only through tick.
        return true;
    } // end dispatchTouchEvent

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Outside the title, Back opens the game menu only when the menu is enabled and not
        // already open. It is consumed either way, so Back never closes the activity during play.
        if (keyCode == KeyEvent.KEYCODE_BACK && phase != PhaseTitle) {
            // プレイ中の Back はゲームメニュー
            if (gameMenuEnabled && !tGameMenuBeta.isBusy())
                tGameMenuBeta.show();
            return true;
        } // end if
        // Other keys, and Back on the title screen, are stored for the tick handlers. Returning
        // true stops the system's default handling.
        key.setKeyCode(keyCode);
        return true;
    } // end onKeyDown
} // end Avg
