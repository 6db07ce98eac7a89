/*
 * Runs the message window of a scene and draws it over the game surface. TMessage decides the
 * phase on each tick: startMessage either flushes the text at once or enters PhaseMessage, where
 * tickMessage reveals characters through Message.tick on a speed-based countdown. When the text
 * ends it moves to PhaseMessageWait, where tickMessageWait waits for a key press, skip, auto
 * timeout or a non-waiting message, then calls activity.setInitScriptTick. The inner Message class
 * loads its layout numbers once from an XML resource and draws text into an offscreen bitmap.
 * render composes the frame, face, text, name box and key-wait icon into a bitmap shown by an
 * ImageView. Font size, face and frame type live in avg.localdata.script, which both classes read
 * and write.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * メッセージ画面を処理する.
 */
public class TMessage
{
    /**
     * Owning activity; the constructor casts the context to Avg, so any other Context throws
     * ClassCastException.
     */
    private Avg activity;
    private GlobalData globaldata;
    private TScreenStatus tScreenStatus;

    /**
     * Created once in the constructor and used by every phase method; the activity also reaches it
     * directly because it is public.
     */
    public Message meswin; // キャラ描画窓
    /**
     * When false, tickMessageWait advances on its first call without waiting for a key, so the
     * message is only shown, not held.
     */
    private boolean messageWait;
    /**
     * Ticks left before the next character is drawn; each reload uses the factor 2 - messageSpeed.
     */
    private int messageWaitCounter;
    /**
     * Time in milliseconds at which the whole message became visible; auto mode waits a set number
     * of seconds past this before advancing.
     */
    private long autoTimer;

    TMessage(final Context context, final TScreenStatus tScreenStatus)
    {
        this.activity = (Avg)context;
        this.globaldata = activity.globaldata;

        this.tScreenStatus = tScreenStatus;

        // Message's constructor reads TMessage.this.tScreenStatus for its margins and bitmap size,
        // so the assignment above must come first or it fails with a NullPointerException.
        this.meswin = new Message(context);
    } // end TMessage

    /**
     * メッセージウインドウを表示し、文字表示を開始する.
     */
    public void startMessage(final boolean messageWait)
    {
        this.messageWait = messageWait;
        // Speed 0 gives a countdown of 2 ticks and speed 1 gives 1 tick; speed 2 gives 0 and is
        // handled by the instant branch below.
        this.messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();

        // Skip mode or speed 2 draws the whole string at once and goes straight to PhaseMessageWait
        // with the auto timer started. Otherwise characters are drawn one per tick in PhaseMessage.
        if (activity.isSkip() || globaldata.environment.getMessageSpeed() == 2) {
            meswin.setVisible(true);
            // Draws everything left in the string in one call and sets messagefinish, so the
            // key-wait icon can appear on the next render.
            meswin.flashChar();

            // Starting the timer here, not in tickMessageWait, means the auto-mode delay is
            // counted from the moment the full text is shown.
            autoTimer = System.currentTimeMillis();
            activity.setPhase(Avg.PhaseMessageWait);

        } else
            activity.setPhase(Avg.PhaseMessage);
    } // end startMessage


    /**
     * メッセージ表示フェーズを再開する.
     */
    public void restartMessage()
    {
        // Only the countdown and the phase are reset; the string and pen position stay, so drawing
        // resumes at the next undrawn character.
        messageWaitCounter = 2 - globaldata.environment.getMessageSpeed();

        activity.setPhase(Avg.PhaseMessage);
    } // end restartMessage

    /**
     * メッセージ表示中の処理を行う. (1回の呼び出しで1文字ずつ表示する)
     */
    public void tickMessage(final TKey key)
    {
        // The decision key and skip mode both cut the gradual reveal short and flush the rest of
        // the text at once.
        if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip()) {
            if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) { // 決定キーの場合
                // The press is consumed here, so tickMessageWait does not see the same key code on
                // the next tick and skip the wait as well.
                key.clear();
                key.clearKeyCode();
            } // end if
            messageWaitCounter = 0;

            meswin.flashChar();

            autoTimer = System.currentTimeMillis();
            activity.setPhase(Avg.PhaseMessageWait);

        } else {
            // Normal path: count down, and draw a character only when the countdown reaches zero.
            --messageWaitCounter;
            if (messageWaitCounter <= 0) { // カウンタ値に応じた表示処理
                // tick returns that character's own wait value, or -1 once the string has no more
                // characters to draw.
                int mWait = meswin.tick();

                // End of text: start the auto timer and switch to the wait phase. The counter
                // below is still reloaded, but with mWait -1 it becomes 0.
                if (mWait == -1) {
                    autoTimer = System.currentTimeMillis();
                    activity.setPhase(Avg.PhaseMessageWait);
                }

                int speed = 2 - globaldata.environment.getMessageSpeed();
                // The character's wait scales the delay. At speed 0 (factor 2), wait 0 gives 2
                // ticks and wait 3 gives 8. At speed 2 (factor 0) the counter is always 0, so
                // restartMessage then draws one character per tick.
                messageWaitCounter = (mWait + 1) * speed;
            } // end if
        } // end if
    } // end tickMessage

    /**
     * メッセージウェイト中の処理を行う.
     */
    public void tickMessageWait(final TKey key)
    {
        // auto mode
        if (activity.isAuto() && autoTimer + (2 - globaldata.environment.getAutoSpeed()) * 1000 < System.currentTimeMillis()) {
            // no voice
            if (!activity.tmediaplayer.isPlayingVoice()) {
                // Reached only in auto mode after more than (2 - autoSpeed) seconds since
                // autoTimer: autoSpeed 0 waits over 2000 ms, 1 over 1000 ms, 2 none. It also needs
                // no voice to be playing, so voiced lines finish before the script continues.
                activity.localdata.script.setVoice(null);
                activity.setInitScriptTick();
            } // end if
        } // end if

        // click
        if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip() || !messageWait) {
            // Advances on the decision key, in skip mode, or at once when the message was started
            // without messageWait.
            if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) { // 決定キーの場合
                key.clear();
                key.clearKeyCode();
            } // end if
            // With the voice-cut setting on, a voice still playing is stopped when the player
            // advances.
            if (activity.tmediaplayer.isPlayingVoice() && activity.globaldata.environment.getVoiceCut()) {
                activity.tmediaplayer.stopVoice(false);
            } // end if
            // Clearing keywait stops render from drawing the key-wait icon on the next frame.
            meswin.setKeyWait(false);
            activity.localdata.script.setVoice(null);
            // Hands control back to the script interpreter; the voice reference is cleared first
            // so the next line does not inherit it.
            activity.setInitScriptTick();
            if (activity.isSkip()) {
                // In skip mode, nowait is set so the activity does not pause before the next
                // script step.
                activity.nowait = true;
            } // end if
        } // end if
    } // end tickMessageWait


    /**
     * メッセージウインドウを非表示にする.
     */
    public void startMessageWindowOff()
    {
        // Hides only if shown; setVisible requests a canvas renew on the visible-to-hidden
        // transition, so this avoids a redundant renew.
        if (meswin.getVisible())
            meswin.setVisible(false);
    } // end startMessageWindowOff


    /**
     * メッセージウインドウを表示する.
     */
    public void tickMessageWindowOff(int callcount)
    {
        // Shows the window unconditionally; setVisible(true) requests no renew because setVisible
        // only renews on hiding.
        meswin.setVisible(true);
    } // end tickMessageWindowOff


    /**
     * 指定された Canvas に、メッセージを描画する.
     * @param canvas メッセージを描画する Canvas.
     */
    public void renderMessageView(final Canvas canvas)
    {
        if (meswin.getVisible()) { // 可視でない場合は描画しない
            // Turning the cache off then on throws away the old drawing cache, so getDrawingCache
            // below captures the ImageView's current contents.
            meswin.imageView.setDrawingCacheEnabled(false);
            meswin.imageView.setDrawingCacheEnabled(true);

            // Can be null, for example when the view has not been laid out, so the null check
            // below guards the draw.
            Bitmap imageBase = meswin.imageView.getDrawingCache();

            // メッセージ枠を描画
            if (imageBase != null) {
                // The source rectangle is the surface size of the view and the destination fills
                // the target canvas, so the window is scaled to whatever canvas is passed.
                canvas.drawBitmap(imageBase,
                                  new Rect(0, 0, activity.tScreenStatus.surfaceWidth, activity.tScreenStatus.surfaceHeight),
                                  new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
                                  null);
            } // end if
        } // end if
    } // end renderMessageView


    /**
     * メッセージ画像クラス.
     */
    class Message
    {
        /**
         * Modes 0 and 2 draw a bottom frame with a name box. Modes 1, 3, 4 and 5 use a novel frame
         * at the origin with no name box. ModeWindow2, ModeNovel2 and ModeNovel4 switch to the
         * second set of XML offsets.
         */
        public static final int ModeWindow  = 0;
        public static final int ModeNovel   = 1;
        public static final int ModeWindow2 = 2;
        public static final int ModeNovel2  = 3;
        public static final int ModeNovel3  = 4;
        public static final int ModeNovel4  = 5;

        /**
         * render redraws imageBase through canvasBase, and imageView displays imageBase;
         * renderMessageView reads the result back through the drawing cache.
         */
        private ImageView imageView;
        private Bitmap imageBase;
        private Canvas canvasBase;

        /**
         * Starts at -1 in the constructor so the first setMode call always takes the mode-change
         * branch.
         */
        private int mode;
        /**
         * Compared against the script's frame type so that setMode with an unchanged mode reloads
         * the frame only when the frame type differs.
         */
        private int frameType;

        /**
         * The name box is built from left, center and right pieces; render stretches the center
         * piece to namewidth.
         */
        private Bitmap frameimage;
        private Bitmap nameimagel;
        private Bitmap nameimagec;
        private Bitmap nameimager;
        private Bitmap stringimage; // 描画用のキャラクタイメージ
        private Bitmap exstringimage; // 外字用のキャラクタイメージ
        private Bitmap nameimage;
        public Bitmap faceimage; // 顔表示のイメージ
        private Bitmap keywaitimage; // キーウェイト表示イメージ
        private Canvas stringcanvas; // キャラクタイメージへの描画用
        private Canvas namecanvas; // 名前イメージへの描画用
        private TString string; // 表示する文字列
        private Paint textPaint; // 文字描画用Paintオブジェクト

        private int windowx, windowy; // メッセージ枠の位置
        private int windowwidth, windowheight; // メッセージ枠の大きさ

        /**
         * messagex/messagey are the text start of the current mode; fx/fy are the pen, which
         * putChar advances and setCR and clearString reset.
         */
        private int messagex, messagey; // 描画位置
        private int fx, fy; // 描画位置

        public int faceDefaultX, faceDefaultY; // 表情の初期位置
        private int waitx, waity; // ウェイト表示の位置(枠の右下が基点)
        private int waitWidth; // キーウェイトの横幅
        /**
         * Pen position right after the last drawn character; novel modes place the key-wait icon
         * next to it.
         */
        private int lastfx, lastfy;
        private int fcnt; // 表示した文字数
        /**
         * exOffsetY is the XML default rescaled by setFontSize in proportion to the current font
         * size.
         */
        private int exOffsetDefaultY;
        private int exOffsetY;

        private boolean keywait;
        /**
         * Frame counter for the key-wait animation; render shows each sprite frame for 8 calls.
         */
        private int keywaitcount;

        /**
         * messageLength is characters per line for the mode; messagewidth is that count times the
         * per-character pitch.
         */
        private int messageLength;
        private int messagewidth;

        private boolean messagefinish; // メッセージ表示中(Keywait含む)=false

        private int fontSize = 24; //フォントサイズ
        private int fontSizeDefault = 24; // デフォルトのフォントサイズ
        private int nameFontSize = 24; //フォントサイズ
        /**
         * A pitch is the spacing between characters or lines. Each *Ad value is pitch minus the
         * default font size, computed in the constructor, and line advances add fontPitchY and
         * fontPitchYAd together.
         */
        private int fontPitchX = 24, fontPitchY = 26;
        private int WinPitchX = 24, WinPitchY = 26;
        private int NovelPitchX = 24, NovelPitchY = 26;
        private int fontPitchXAd = 0, fontPitchYAd = 2;
        private int WinPitchXAd = 0, WinPitchYAd = 2;
        private int NovelPitchXAd = 0, NovelPitchYAd = 2;
        private Paint.FontMetrics fontMetrics;

        /**
         * Mirrors the ImageView visibility; render draws nothing but clears the face reference
         * while this is false.
         */
        private boolean visible;
        
        private int namewidth; // 名前ボックスの幅

        private Avg avg;

        // データの読み込んでいるXML
        private int winMessagex;
        private int winMessagey;
        private int winMessagex1;
        private int winMessagey1;
        private int winMessagex2;
        private int winMessagey2;
        private int novelMessagex;
        private int novelMessagey;
        private int novelMessagex1;
        private int novelMessagey1;
        private int novelMessagex2;
        private int novelMessagey2;
        private int winMessageLength;
        private int winLineCount;
        private int novelMessageLength;

        private int nameOffsetX;
        private int nameOffsetY;
        private int nameOffsetX1;
        private int nameOffsetY1;
        private int nameOffsetX2;
        private int nameOffsetY2;

        private int nameStringOffsetX;
        private int nameStringOffsetY;
        private int nameStringOffsetX1;
        private int nameStringOffsetY1;
        private int nameStringOffsetX2;
        private int nameStringOffsetY2;

        private int waitx1, waity1;
        private int waitx2, waity2;

        /**
         * インスタンスを作成する.
         */
        public Message(final Context context)
        {
            avg = (Avg)context;

            // xml の読み込み処理
            XmlResourceParser _xml = context.getResources().getXml(R.xml.xml_meswin);
            // Each START_TAG with a known name has its text parsed as an int, and unknown tags are
            // ignored. A non-numeric value throws NumberFormatException out of the constructor.
            // Parse and IO errors are swallowed, leaving the remaining fields at their initial
            // values.
            try {
                int eventType = _xml.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch(eventType) {
                    case XmlPullParser.START_TAG:
                        if (_xml.getName().equals("FontSize")) {
                            fontSizeDefault = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinOffsetX")) {
                            // The primary value is also copied to the active field so that layout
                            // works before any alternate mode is chosen.
                            winMessagex1 = Integer.parseInt(_xml.nextText());
                            winMessagex = winMessagex1;
                        } else if (_xml.getName().equals("WinOffsetY")) {
                            winMessagey1 = Integer.parseInt(_xml.nextText());
                            winMessagey = winMessagey1;
                        } else if (_xml.getName().equals("WinOffsetX2")) {
                            winMessagex2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinOffsetY2")) {
                            winMessagey2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NovelOffsetX")) {
                            novelMessagex1 = Integer.parseInt(_xml.nextText());
                            novelMessagex = novelMessagex1;
                        } else if (_xml.getName().equals("NovelOffsetY")) {
                            novelMessagey1 = Integer.parseInt(_xml.nextText());
                            novelMessagey = novelMessagey1;
                        } else if (_xml.getName().equals("NovelOffsetX2")) {
                            novelMessagex2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NovelOffsetY2")) {
                            novelMessagey2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinPitchX")) {
                            WinPitchX = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinPitchY")) {
                            WinPitchY = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NovelPitchX")) {
                            NovelPitchX = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NovelPitchY")) {
                            NovelPitchY = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinLength")) {
                            winMessageLength = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WinLineCount")) {
                            winLineCount = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NovelLength")) {
                            novelMessageLength = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NameFontSize")) {
                            nameFontSize = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NameOffsetX")) {
                            nameOffsetX1 = Integer.parseInt(_xml.nextText());
                            nameOffsetX = nameOffsetX1;
                        } else if (_xml.getName().equals("NameOffsetY")) {
                            nameOffsetY1 = Integer.parseInt(_xml.nextText());
                            nameOffsetY = nameOffsetY1;
                        } else if (_xml.getName().equals("NameOffsetX2")) {
                            nameOffsetX2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NameOffsetY2")) {
                            nameOffsetY2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NameStringOffsetX")) {
                            nameStringOffsetX1 = Integer.parseInt(_xml.nextText());
                            nameStringOffsetX = nameStringOffsetX1;
                        } else if (_xml.getName().equals("NameStringOffsetY")) {
                            nameStringOffsetY1 = Integer.parseInt(_xml.nextText());
                            nameStringOffsetY = nameStringOffsetY1;
                        } else if (_xml.getName().equals("NameStringOffsetX2")) {
                            nameStringOffsetX2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("NameStringOffsetY2")) {
                            nameStringOffsetY2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WaitX")) {
                            waitx1 = Integer.parseInt(_xml.nextText());
                            waitx = waitx1;
                        } else if (_xml.getName().equals("WaitY")) {
                            waity1 = Integer.parseInt(_xml.nextText());
                            waity = waity1;
                        } else if (_xml.getName().equals("WaitX2")) {
                            waitx2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WaitY2")) {
                            waity2 = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("WaitWidth")) {
                            waitWidth = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("ExWinOffsety")) {
                            exOffsetDefaultY = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("FaceX")) {
                            faceDefaultX = Integer.parseInt(_xml.nextText());
                        } else if (_xml.getName().equals("FaceY")) {
                            faceDefaultY = Integer.parseInt(_xml.nextText());
                        } // end if
                        break;
                    } // end switch
                    eventType = _xml.next();
                } // end while
            } catch (IOException e) {
            } catch (XmlPullParserException e) {
            } finally {
                // The parser is closed in finally, so the resource is released on both the success
                // and the swallowed-error paths.
                _xml.close();
            } // end try

            fontSize = fontSizeDefault;
            exOffsetY = exOffsetDefaultY;
            // The script keeps its own copies of the default and current font size, which
            // setString later compares against.
            avg.localdata.script.setFontSizeDefault(fontSizeDefault);

            // With the field defaults (pitch 24/26, font 24), WinPitchXAd is 0 and WinPitchYAd is
            // 2; a WinPitchX of 28 with font 24 would give 4.
            WinPitchXAd = WinPitchX - fontSizeDefault;
            WinPitchYAd = WinPitchY - fontSizeDefault;
            NovelPitchXAd = NovelPitchX - fontSizeDefault;
            NovelPitchYAd = NovelPitchY - fontSizeDefault;

            avg.localdata.script.setFontSize(fontSize);

            // mode -1 forces setMode to load the window frame and allocate the text bitmaps.
            // imageView is still null here, which is why setMode checks it before setAlpha.
            mode = -1;
            frameType = 0;
            setMode(ModeWindow);

            imageView = new ImageView(avg);
            // The view is sized to the surface and offset by the screen's left/top margins, so it
            // sits exactly over the game surface.
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                avg.tScreenStatus.surfaceWidth,
                avg.tScreenStatus.surfaceHeight,
                Gravity.TOP|Gravity.LEFT);
            lp.leftMargin =  TMessage.this.tScreenStatus.left;
            lp.topMargin =  TMessage.this.tScreenStatus.top;

            avg.addContentView(imageView, lp);

            // The backing bitmap uses canvas dimensions, which may differ from the surface size;
            // renderMessageView scales between the two.
            imageBase = Bitmap.createBitmap(TMessage.this.tScreenStatus.canvasWidth, TMessage.this.tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
            canvasBase = new Canvas(imageBase);

            imageView.setImageBitmap(imageBase);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(fontSize);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.create(TCanvas.getFontFamily(), TCanvas.getFontStyle()));
            // Cached metrics are used by drawChar for the baseline and must be refreshed whenever
            // the paint's text size changes.
            fontMetrics = textPaint.getFontMetrics();

            // A horizontal sprite sheet whose frames are waitWidth pixels wide; render slices it
            // by keywaitcount.
            keywaitimage = avg.tstorage.loadImage("keywait");

            visible = false;
            imageView.setVisibility(View.INVISIBLE);

            namewidth = 0; // 名前無し
        } // end Message

        /**
         * メッセージウインドウの表示状態を変更する.
         */
        public void setVisible(boolean visible)
        {
            // A canvas renew is requested only when a shown window becomes hidden; showing or
            // repeating the same state requests none.
            if (this.visible != visible && visible == false)
                avg.tcanvas.setRenewFlag();
            this.visible = visible;
            imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } // end setVisible

        /**
         * メッセージウインドウをフェード状態に入れ替える.
         */
        public void fadeVisible(boolean visible)
        {
            if (this.visible != visible) {
                // Wipe type 3 is used when asked to show and 4 when asked to hide. Both paths then
                // leave the window marked visible with the view shown, and nothing happens if the
                // state already matches.
                avg.tcanvas.setWipe(visible ? 3 : 4, null, 0);
                render();
                avg.tcanvas.setRenewFlag();
                this.visible = true;
                imageView.setVisibility(View.VISIBLE);
            } // end if
        } // end fadeVisible

        /**
         * メッセージウインドウの表示状態を取得する.
         */
        public boolean getVisible()
        {
            return visible;
        } // end getVisible

        /**
         * メッセージウインドウのモードを変更する.
         */
        public void setMode(final int mode)
        {
            String frameImage[] = null;

            int winx, winy; // 新しいウインドウの描画位置
            // Reset even when the call returns early below, so any setMode call hides the key-wait
            // icon until the text finishes again.
            messagefinish = false;
            if (this.mode != mode) {
                this.mode = mode;
                avg.localdata.script.setMessageMode(mode);
            } else {
                // Same mode and same script frame type means nothing to rebuild, so the call
                // returns before touching any bitmaps.
                if (frameType == avg.localdata.script.getFrameType())
                    return;
                frameType = avg.localdata.script.getFrameType();
            } // end if

            // Null only during the constructor's first call, which runs before the ImageView
            // exists.
            if (imageView != null)
                imageView.setAlpha(255);

            if (mode == ModeWindow || mode == ModeWindow2) {
                // ModeWindow2 takes the alternate text, name-box and wait-icon offsets; ModeWindow
                // restores the primary ones.
                if (mode == ModeWindow2) {
                    winMessagex = winMessagex2;
                    winMessagey = winMessagey2;

                    nameOffsetX = nameOffsetX2;
                    nameOffsetY = nameOffsetY2;

                    nameStringOffsetX = nameStringOffsetX2;
                    nameStringOffsetY = nameStringOffsetY2;

                    waitx = waitx2;
                    waity = waity2;
                } else {
                    winMessagex = winMessagex1;
                    winMessagey = winMessagey1;

                    nameOffsetX = nameOffsetX1;
                    nameOffsetY = nameOffsetY1;

                    nameStringOffsetX = nameStringOffsetX1;
                    nameStringOffsetY = nameStringOffsetY1;

                    waitx = waitx1;
                    waity = waity1;
                } // end if
                // The pen returns to the text start of the newly selected layout.
                fx = messagex = winMessagex;
                fy = messagey = winMessagey;
                messageLength = winMessageLength;

                // Index 0 is the frame image name and 1 to 3 are the left, center and right
                // name-box pieces. ModeWindow2 ignores index 0 and always loads "meswin_center".
                frameImage = avg.localdata.script.getFrameImage();

                // Old bitmaps are recycled before each reload so repeated mode switches do not
                // keep earlier frames in memory.
                if (frameimage != null) frameimage.recycle();
                this.frameimage = avg.tstorage.loadImage(mode == ModeWindow2 ? "meswin_center" : frameImage[0]);
                if (nameimagel != null) nameimagel.recycle();
                if (nameimagec != null) nameimagec.recycle();
                if (nameimager != null) nameimager.recycle();
                this.nameimagel = avg.tstorage.loadImage(frameImage[1]);
                this.nameimagec = avg.tstorage.loadImage(frameImage[2]);
                this.nameimager = avg.tstorage.loadImage(frameImage[3]);

                windowwidth = frameimage.getWidth();
                windowheight = frameimage.getHeight();

                // Centered horizontally and aligned to the bottom. A 760x160 frame on an 800x480
                // canvas gives winx 20 and winy 320.
                winx = (TMessage.this.tScreenStatus.canvasWidth - windowwidth) / 2;
                winy = (TMessage.this.tScreenStatus.canvasHeight - windowheight);

                windowx = winx;
                windowy = winy;
                this.fontPitchX = WinPitchX;
                this.fontPitchY = WinPitchY;
                this.fontPitchXAd = WinPitchXAd;

                // For example, pitch 24, adjustment 0 and 20 characters per line give 480 pixels.
                messagewidth = (fontPitchX + fontPitchXAd) * messageLength;

                // The text bitmap is window-sized and text is drawn at window-relative
                // coordinates; render places it at windowx/windowy.
                stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
                stringimage.eraseColor(0);
                stringcanvas = new Canvas(stringimage);
                // Height is 1.5 times the name font size (24 gives 36) to leave room for
                // descenders and the 1-pixel shadow.
                nameimage = Bitmap.createBitmap(windowwidth, nameFontSize * 3/2, Bitmap.Config.ARGB_8888);
                nameimage.eraseColor(0);
                namecanvas = new Canvas(nameimage);

            } else if (mode == ModeNovel || mode == ModeNovel2 || mode == ModeNovel3 || mode == ModeNovel4) {
                // ModeNovel2 and ModeNovel4 use the alternate novel offsets; ModeNovel and
                // ModeNovel3 use the primary ones.
                if (mode == ModeNovel2 || mode == ModeNovel4) {
                    novelMessagex = novelMessagex2;
                    novelMessagey = novelMessagey2;

                } else {
                    novelMessagex = novelMessagex1;
                    novelMessagey = novelMessagey1;

                } // end if
                fx = messagex = novelMessagex;
                fy = messagey = novelMessagey;
                messageLength = novelMessageLength;

                winx = 0;
                winy = 0;

                if (frameimage != null) frameimage.recycle();
                // ModeNovel3 and ModeNovel4 load "novel_3", ModeNovel2 loads "novel_right" and
                // ModeNovel loads "novel_center".
                this.frameimage = avg.tstorage.loadImage(mode == ModeNovel4 || mode == ModeNovel3 ? "novel_3" : (mode == ModeNovel2 ? "novel_right" : "novel_center"));
                // Novel modes have no name box. render only reads these pieces in window modes,
                // and the window branch checks for null before recycling.
                this.nameimagel = this.nameimager = this.nameimagec = null;
                windowwidth = frameimage.getWidth();
                windowheight = frameimage.getHeight();

                windowx = winx;
                windowy = winy;
                this.fontPitchX = NovelPitchX;
                this.fontPitchY = NovelPitchY;
                this.fontPitchXAd = NovelPitchXAd;

                messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
                stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
                stringimage.eraseColor(0);
                stringcanvas = new Canvas(stringimage);
                this.nameimage = null;
                namecanvas = null;
            } // end if
        } // end setMode

        /**
         * 現在のウインドウのモードを取得する.
         */
        public int getMode()
        {
            return mode;
        } // end getMode
        
        /**
         * バックアップイメージ上にメッセージ画面を描画する.
         */
        public void render()
        {
            render(0, 0);
        } // end render

        /**
         * 指定の座標分ずれた値をもとに、バックアップイメージ上にメッセージ画面を描画する.
         */
        public void render(int cx, int cy)
        {
            Canvas canvas = canvasBase;
            // The whole base is cleared every call, then layers are drawn bottom to top: frame,
            // face, text, name box, key-wait icon.
            imageBase.eraseColor(Color.TRANSPARENT);

            if (visible) {
                TF.DrawBitmap(canvas, frameimage, windowx + cx, windowy + cy);
                // Reloads the face from the script's stored file name when the bitmap was dropped,
                // for example after hiding. "clear" means no face.
                if (faceimage == null && !"clear".equals(avg.localdata.script.getFaceFileName()))
                    setFaceWindow(avg.localdata.script.getFaceFileName(),
                            avg.localdata.script.getFaceX() + cx,
                            avg.localdata.script.getFaceY() + cy);

                if (faceimage != null)
                    TF.DrawBitmap(canvas, faceimage, avg.localdata.script.getFaceX() + cx, avg.localdata.script.getFaceY() + cy);

                TF.DrawBitmap(canvas, stringimage, windowx + cx, windowy + cy);

                if ((mode == ModeWindow || mode == ModeWindow2) && namewidth > 0) {
                    int posx, posy;

                    // 名前ボックスの左端・中央(namewidth 分引き伸ばし)・右端を描画する
                    posx = windowx + nameOffsetX + cx;
                    // The name box sits above the window's top edge: its top is windowy minus the
                    // piece height, moved by nameOffsetY.
                    posy = windowy - nameimagel.getHeight() + nameOffsetY + cy;
                    TF.DrawBitmap(canvas, nameimagel, posx, posy);

                    posx += nameimagel.getWidth();
                    // Only the center piece is stretched, to namewidth, so the end caps keep their
                    // shape for any name length.
                    canvas.drawBitmap(
                        nameimagec,
                        new Rect(0, 0, nameimagec.getWidth(), nameimagec.getHeight()),
                        new Rect(posx, posy, posx + namewidth, posy + nameimagec.getHeight()),
                        null);

                    TF.DrawBitmap(canvas, nameimage, posx + nameStringOffsetX, posy + nameStringOffsetY);

                    posx += namewidth;
                    TF.DrawBitmap(canvas, nameimager, posx, posy);
                } // end if

                // The icon appears only after the text has finished and keywait is set, and never
                // in ModeNovel2 or ModeNovel4.
                if (messagefinish && keywait && mode != ModeNovel2 && mode != ModeNovel4) {
                    int ww = waitWidth;
                    int wh = keywaitimage.getHeight();
                    // For example, a 160-pixel sheet with waitWidth 32 has 5 frames. keywaitcount
                    // runs 0 to 39 and wraps, and frame = count / 8.
                    int cnt = keywaitimage.getWidth() / waitWidth;
                    int no = keywaitcount / 8;

                    if (mode == ModeWindow || mode == ModeWindow2) {
                        // Window modes anchor the icon to the frame's bottom-right corner, moved
                        // inward by waitx/waity.
                        cx += windowx + windowwidth - ww - waitx;
                        cy += windowy + windowheight - wh - waity;

                    } else if (mode == ModeNovel || mode == ModeNovel2 || mode == ModeNovel3 || mode == ModeNovel4) {
                        // Novel modes put the icon 8 pixels right of the last character, moved
                        // vertically by the font size minus half the icon height.
                        cx += lastfx + 8;
                        cy += lastfy + fontSize - keywaitimage.getHeight() / 2;
                    } // end if

                    canvas.drawBitmap(
                        keywaitimage,
                        new Rect(no * ww, 0, no * ww + ww, wh),
                        new Rect(cx, cy, cx + ww, cy + wh),
                        null);

                    if (keywaitcount >= cnt * 8 - 1)
                        keywaitcount = 0;
                    else
                        ++keywaitcount;

                    // Both views are invalidated so that the advanced animation frame gets drawn.
                    avg.tcanvas.invalidate();
                    imageView.invalidate();
                } // end if
            } else {
                // Hiding drops the face reference; the visible branch reloads it from the script's
                // face name on a later render.
                faceimage = null;
            } // end if
        } // end render

        /**
         * メッセージ枠の透明度を設定する.
         * @param val 透明度(0-255)
         */
        public void setAlpha(final int val)
        {
            imageView.setAlpha(val);
        } // end setAlpha

        /**
         * ウェイトのカウントを進め、次の文字を表示する.
         */
        public int tick()
        {
            // putChar draws one character, or a whole name run, and returns its wait; -1 marks the
            // text finished so the key-wait icon can show.
            int mwait = putChar();

            if (mwait == -1) {
                messagefinish = true;
            } // end if

            return mwait;
        } // end tick
        
        /**
         * メッセージ枠に表示する文字列を設定する.
         */
        public void setString(final String str)
        {
            // The first TString is built at the name font size only to measure and extract the
            // name; it is replaced below by one built at the message font size.
            setNameFontSize(nameFontSize);
            this.string = new TString(str, nameFontSize, 0, textPaint);
            fcnt = 0;
            messagefinish = false;

            keywaitcount = 0;

            setVisible(true);

            // Window modes clear the text and name bitmaps and draw the speaker's name into the
            // name box; novel modes keep their earlier text.
            if (mode == ModeWindow || mode == ModeWindow2) {
                fx = messagex;
                fy = messagey;

                stringimage.eraseColor(0);
                namewidth = string.getNameWidth(true);
                nameimage.eraseColor(0);

                String name = string.getName();
                // The padding shrinks by about half a full-width space for each extra character,
                // which roughly centers names of up to ten characters. Empty and longer names get
                // no padding.
                if (name.length() == 1) {
                    name = "　　　　　" + name;
                } else if (name.length() == 2) {
                    name = "　　　　 " + name;
                } else if (name.length() == 3) {
                    name = "　　　　" + name;
                } else if (name.length() == 4) {
                    name = "　　　 " + name;
                } else if (name.length() == 5) {
                    name = "　　　" + name;
                } else if (name.length() == 6) {
                    name = "　　 " + name;
                } else if (name.length() == 7) {
                    name = "　　" + name;
                } else if (name.length() == 8) {
                    name = "　 " + name;
                } else if (name.length() == 9) {
                    name = "　" + name;
                } else if (name.length() == 10) {
                    name = " " + name;
                } // end if

                // A black copy offset by one pixel is drawn first, then white on top, giving the
                // name a drop shadow.
                drawChars(namecanvas, name, 1, 1, Color.BLACK);
                drawChars(namecanvas, name, 0, 0, Color.WHITE);

            } // end if

            // Both branches end in setFontSize; this restores the paint size that setNameFontSize
            // changed and picks up any size the script has set.
            if (fontSize != avg.localdata.script.getFontSize())
                setFontSize(avg.localdata.script.getFontSize());
            else
                setFontSize(fontSize);

            // Rebuilt at the message font size; putChar consumes this instance.
            string = new TString(str, fontSize, fontPitchXAd, textPaint);
            // Novel modes draw the name in the text, so they start at its first character.
            if (mode == ModeNovel || mode == ModeNovel2 || mode == ModeNovel3 || mode == ModeNovel4)
                string.setDefaultStringIndex();
        } // end setString


        /**
         * フォントサイズを設定する.
         */
        public void setFontSize(final int size)
        {
            // Zero stands for the default size read from XML.
            if (size == 0) {
                fontSize = fontSizeDefault;
            } else {
                fontSize = size;
            } // end if

            // Scaled by integer math: a default offset of 4 at default font 24 becomes 3 at font
            // 18.
            exOffsetY = exOffsetDefaultY * fontSize / fontSizeDefault;
            avg.localdata.script.setFontSize(fontSize);

            textPaint.setTextSize(fontSize);
            fontMetrics = textPaint.getFontMetrics();

            messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
        } // end setFontSize

        /**
         * フォントサイズを設定する.
         */
        public void setNameFontSize(final int size)
        {
            // Changes only the paint and metrics, not fontSize, so text drawn afterwards uses this
            // size until setFontSize runs again.
            textPaint.setTextSize(size);
            fontMetrics = textPaint.getFontMetrics();

            messagewidth = (fontPitchX + fontPitchXAd) * messageLength;
        } // end setNameFontSize

        /**
         * 顔画像を設定する.
         */
        public void setFaceWindow(final String file)
        {
            // "clear" works as a sentinel that removes the face. Any other file is loaded and
            // placed at the XML default face position.
            if (!"clear".equals(file)) {
                avg.localdata.script.setFaceFileName(file);
                faceimage = avg.tstorage.loadImage(avg.localdata.script.getFaceFileName());
                avg.localdata.script.setFaceX(faceDefaultX);
                avg.localdata.script.setFaceY(faceDefaultY);
            } else {
                avg.localdata.script.setFaceFileName("clear");
                faceimage = null;
            } // end if
        } // end setFaceWindow

        /**
         * 顔画像を設定する.
         */
        public void setFaceWindow(final String file, final int x, final int y)
        {
            // Unlike the one-argument form, this stores the given position and does not treat
            // "clear" specially.
            avg.localdata.script.setFaceFileName(file);
            avg.localdata.script.setFaceX(x);
            avg.localdata.script.setFaceY(y);
            faceimage = avg.tstorage.loadImage(avg.localdata.script.getFaceFileName());
        } // end setFaceWindow
        
        /**
         * 次の行に移動させる
         */
        public void setCR()
        {
            fx = messagex;
            // Line advance is the pitch plus its adjustment: 26 + 2 = 28 pixels with the field
            // defaults.
            fy += fontPitchY + fontPitchYAd;
        } // end setCR

        /**
         * 縦方向にセンタリングを行う
         */
        public void setCenter()
        {
            fx = messagex;
            // Returns the pen to the line start and sets a fixed y of 200, independent of font
            // size or mode.
            fy = 200;
        }

        /**
         * キー待ちに入るフラグを設定する.
         */
        public void setKeyWait(final boolean wait)
        {
            keywait = wait;
        } // end setKeyWait

        /**
         * キー待ちに入るフラグを設定する.
         */
        public void setKeyWait2()
        {
            // Sets both flags, so render shows the key-wait icon without waiting for tick to
            // report the end of text.
            messagefinish = keywait = true;
        } // end setKeyWait2

        /**
         * 表示中の文字列をクリアする.
         */
        public void clearString()
        {
            // With string null, putChar returns -1 at once, so the next tick reports the message
            // as finished.
            string = null;
            fx = messagex;
            fy = messagey;
            namewidth = 0;

            stringimage.eraseColor(0);

            avg.tcanvas.invalidate();
            imageView.invalidate();
        } // end clearString

        /**
         * 1文字表示し、次に移動させる.
         */
        public int putChar()
        {
            int wt = -1;
            if (string == null) return wt;

            // Newlines and name characters do not use up a tick: newlines move the pen and
            // continue, and name characters are drawn back to back until a non-name character is
            // drawn.
            while (true) {
                TCharacter character = string.getCharacter(textPaint);

                if (character != null && character.character == '\n') {
                    fx = messagex;
                    fy += fontPitchY + fontPitchYAd;
                    continue;
                }

                // The end of the string and a NUL character both stop the call; wt holds the last
                // drawn character's wait, or -1 if none was drawn.
                if (character == null || character.character == '\0')
                    return wt;

                if (!"".equals(character.excharacter)) { // 外字の場合
                    // Only these listed code points load a fresh glyph image, named excharacter +
                    // "_" + fontSize, plus "b" when color is 0 (for example "<name>_24b"). Other
                    // special characters redraw the last loaded image.
                    if (character.character == 0x2015 || character.character == 0x2026 ||  //外字であり
                            character.character == 0x25CB || character.character == 0x5916 || character.character == 0xFF5E) {
                        if (exstringimage != null) exstringimage.recycle();
                        exstringimage = avg.tstorage.loadImage(
                            character.excharacter + "_" + fontSize +
                            (character.color == 0 ? "b" : ""));
                    } // end if

                    // Color 0 glyphs are drawn with the same 2-pixel offset the normal text shadow
                    // uses; all others go at the pen position plus the size-based y offset.
                    if (character.color == 0) {
                        stringcanvas.drawBitmap(exstringimage, fx + 2, fy + getExY() + 2, null); // 縁
                    } else {
                        stringcanvas.drawBitmap(exstringimage, fx, fy + getExY(), null);
                    } // end if

                    // excharacter で文字をやりくりしているので、
                    // Bitmap の描画が終わったら元に戻す
                    character.excharacter = "";
                } else {
                    // Shadow first at +2,+2 in black, then the character in its own color on top.
                    drawChar(stringcanvas, character.character, fx + 2, fy + 2, Color.BLACK);
                    drawChar(stringcanvas, character.character, fx, fy, character.color);
                } // end if

                avg.tcanvas.invalidate();
                imageView.invalidate();

                wt = character.wait;

                // The pen moves by the character's own pitch, and the position is recorded for the
                // novel-mode key-wait icon.
                fx = lastfx = fx + character.pitch;
                lastfy = fy;

                ++fcnt;

                // 名前の文字は続けて表示する
                if (!character.isName)
                    return wt;
            }
        } // end putChar()
        
        /**
         * n文字表示し、次に移動させる.
         */
        public void putChar(int counter)
        {
            // Counting starts at fcnt, so this draws counter - fcnt characters (fcnt 5 and counter
            // 12 draw 7). It never stops at name boundaries or waits, and it does not update fcnt.
            if(string == null || counter <= 0){
                return;
            } // end if
            int cnt = fcnt;
            while (true) {
                TCharacter character = string.getCharacter(textPaint);

                if (character != null && character.character == '\n') {
                    fx = messagex;
                    fy += fontPitchY + fontPitchYAd;
                    continue;
                }

                // Only the end of the string stops this loop.
                if (character == null) return;

                if (character.excharacter != "") { // 外字の場合
                    if (character.character == 0x2015 || character.character == 0x2026 ||  //外字であり
                            character.character == 0x25CB || character.character == 0x5916 || character.character == 0xFF5E) {
                        if (exstringimage != null) exstringimage.recycle();
                        exstringimage = avg.tstorage.loadImage(
                            character.excharacter + "_" + fontSize +
                            (character.color == 0 ? "b" : ""));
                    } // end if

                    if (character.color == 0) {
                        stringcanvas.drawBitmap(exstringimage, fx + 2, fy + getExY() + 2, null); // 縁
                    } else {
                        stringcanvas.drawBitmap(exstringimage, fx, fy + getExY(), null);
                    } // end if

                    // excharacter で文字をやりくりしているので、
                    // Bitmap の描画が終わったら元に戻す
                    character.excharacter = "";

                } else { // 外字以外
                    drawChar(stringcanvas, character.character, fx + 2, fy + 2, Color.BLACK);
                    drawChar(stringcanvas, character.character, fx, fy, character.color);
                } // end if

                avg.tcanvas.invalidate();
                imageView.invalidate();

                // Same pen advance as the single-step putChar, but no wait value is collected.
                fx = lastfx = fx + character.pitch;
                lastfy = fy;
                if (++cnt >= counter)
                    return;
            }
        } // end putChar()

        /**
         * 再表示に利用.
         */
        public void reputChar()
        {
            // Passes fcnt as the limit; when fcnt is 0, putChar returns without drawing.
            putChar(fcnt);
        } // end reputChar

        /**
         * 一気に次の停止ウェイトまで表示させる.
         */
        public void flashChar()
        {
            // cnt starts at Integer.MAX_VALUE and the first ++cnt wraps to Integer.MIN_VALUE, so
            // the limit check never passes and drawing ends only when getCharacter returns null.
            // fcnt stays at MAX_VALUE until setString resets it.
            fcnt = Integer.MAX_VALUE;
            putChar(fcnt);
            messagefinish = true;
        } // end flashChar()
        
        /**
         * 指定された Canvas に文字を描画する.
         */
        public int drawChars(final Canvas canvas, final String string, final int x, final int y, final int color)
        {
            return drawChars(canvas, string, x, y, color, 0);
        } // end drawChars
        
        /**
         * 指定された Canvas に文字を描画する.
         */
        public int drawChars(final Canvas canvas, final String string, final int x, final int y, final int color, final int ad)
        {
            // Draws a whole string at once without touching the message pen. It returns the color
            // of the last drawn character, or the given color when the string yields none.
            TString tstring = new TString(string, color, fontSize, this.fontPitchXAd, textPaint);
            TCharacter character;
            int offx = x, offy = y;
            int colorb = color;

            do {
                character = tstring.getCharacter(textPaint);

                // continue jumps to the while test, which holds because character is the newline,
                // so the loop goes on to the next line.
                if (character != null && character.character == '\n') { // 改行なら座標移動
                    offx = x;
                    offy += fontPitchY + fontPitchYAd;
                    continue;
                }

                if (character == null) {
                    return colorb; // ループ抜け
                }

                colorb = character.color;
                drawChar(canvas, character.character, offx, offy, character.color, ad);

                offx += character.pitch; // 文字幅移動

            } while (character != null);

            return colorb;
        } // end drawChars
        
        /**
         * 指定された Canvas に文字を中央そろえで描画する.
         */
        public int centeringChars(final Canvas canvas, final String string, final int x, final int y, final int color)
        {
            return centeringChars(canvas, string, x, y, color, 0);
        } // end centeringChars
    
        /**
         * 指定された Canvas に文字を中央そろえで描画する.
         */
        public int centeringChars(final Canvas canvas, final String string, final int x, final int y, final int color, final int ad)
        {
            // A first pass adds up every character's pitch. Starting x is then moved left by half:
            // width 120 at x 400 starts drawing at 340.
            TString tString = new TString(string, fontSize, fontPitchXAd, textPaint);
            TCharacter tCharacter;
            int width = 0;
            int offsetx = x;

            do {
                tCharacter = tString.getCharacter(textPaint);
                if (tCharacter != null) width += tCharacter.pitch;
            } while (tCharacter != null);

            offsetx -= width / 2;

            return drawChars(canvas, string, offsetx, y, color, ad);
        } // end centeringChars


        /**
         * 指定された Canvas に文字を描画する.
         */
        public void drawChar(final Canvas canvas, final char chara, final int x, final int y, final int color)
        {
            drawChar(canvas, chara, x, y, color, 0);
        } // end drawChar
            
        /**
         * 指定された Canvas に文字を描画する.
         */
        public void drawChar(final Canvas canvas, final char chara, final int x, final int y, final int color, final int ad)
        {
            char[] chara_array = {chara};
            // y is the top of the glyph box; fontMetrics.top is negative, so a top of -22 at y 10
            // gives baseline 32.
            int basey = (int)(y - fontMetrics.top);

            // On Kindle devices the baseline is pushed further down by the font's bottom metric,
            // rounded.
            if (TCanvas.kindle)
                basey = (int)(basey + (fontMetrics.bottom + 0.5f));

            // The paint's color stays set after this call; every caller sets its own color before
            // drawing.
            textPaint.setColor(color);
            canvas.drawText(chara_array, 0, 1, x, basey, textPaint);
        } // end drawChar
        
        /**
         * メッセージウインドウに表示できる行数を取得する.
         * @return 表示できる行数
         */
        public int getWindowLineCount()
        {
            return winLineCount;
        } // end getWindowLineCount
        
        /**
         * 外字表示の y 座標ずれ幅を取得する.
         * @return y 座標ずれ幅
         */
        private int getExY()
        {
            // Fixed steps by font size: 14 or less gives 2, up to 16 gives 3, up to 22 gives 4, up
            // to 26 gives 5, and larger gives 6 (20 gives 4, 28 gives 6).
            if (fontSize <= 14)
                return 2;

            if (fontSize <= 16)
                return 3;

            if (fontSize <= 22)
                return 4;

            if (fontSize <= 26)
                return 5;

            return 6;
        }
    } // end class Message
} // end TMessage
