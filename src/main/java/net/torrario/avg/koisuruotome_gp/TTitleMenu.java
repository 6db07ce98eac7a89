/*
 * Drives the title screen as a phase machine that is ticked once per frame. The constructor reads
 * each button's image, position and visibility flag, plus the title BGM and SE names, from an XML
 * resource. start or restart calls initialize, which builds the background and resets shared game
 * state. tick then moves from a download check through starting the BGM into the menu loop. In
 * that loop, keyAction turns the touch state of a TKey into a focused button and, on release, a
 * menu index that tick hands to the game's sub-screens or new-game phases. The phase and page
 * fields are shared by tick, keyAction, checkButton and render.
 */
package net.torrario.avg.koisuruotome_gp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TTitleMenu {
	/**
	 * Values of phase. PTitleHelpMode is entered only through initTitleHelp. tick can also set
	 * phase to -1 while the abort dialog is open, and no case matches that value, so the machine
	 * idles until a dialog callback sets PEnd.
	 */
	private static final int PNone = 0;
	private static final int PInitialize = 1;
	private static final int PCheckDownLoad = 2;
	private static final int PCheckDownLoadWait = 3;
	private static final int PLoadBGM = 4;
	private static final int PTick = 5;
	private static final int PTick2 = 6;
	private static final int PTickCGMode = 7;
	private static final int PTickBGMMode = 8;
	private static final int PTickMemoryMode = 9;
	private static final int PEnd = 10;
	private static final int PTitleHelpMode = 100;
	/**
	 * Values of mode, passed to start and read back through getMode.
	 */
	public static final int ModeNormal = 0;
	public static final int ModeMemoryMode = 1;
	public static final int ModeStart1 = 2;

	/**
	 * These indices are shared by items, the title menu flags and the table in getFlagName;
	 * MenuBufferCount, 14, is their count.
	 */
	public static final int MenuStart = 0 ;
	public static final int MenuContinue = 1 ;
	public static final int MenuCGMode = 2 ;
	public static final int MenuBGMMode = 3 ;
	public static final int MenuMemoryMode = 4 ;
	public static final int MenuConfig = 5 ;
	public static final int MenuSite = 6 ;
	public static final int MenuEnd = 7 ;
	public static final int MenuExtra = 8 ;
	public static final int MenuReturn = 9 ;
	public static final int MenuStart1 = 10 ;
	public static final int MenuStart2 = 11 ;
	public static final int MenuStart3 = 12 ;
	public static final int MenuStart4 = 13 ;
	public static final int MenuBufferCount = 14;

	private Context context;
	private int phase;
	private TVIEW tview;
	/**
	 * Indexed by the Menu constants. A slot stays null when the XML has no tag for it, and every
	 * loop over items skips null slots.
	 */
	private TMenu items[];
	private boolean playVoice;
	/**
	 * Set after the first PInitialize pass, so that later passes after restart skip the download
	 * check.
	 */
	private boolean checkDownLoad = false;
	private Bitmap bg = null;
	private int mode ;
	private int selected ;
	/**
	 * Either 0 or 1, and it selects the buttons that checkButton allows. MenuExtra sets it to 1,
	 * while MenuReturn or the back key sets it to 0.
	 */
	private int page;
	/**
	 * render draws this only when it is non-null and the game is not bought.
	 */
	private Bitmap trial = null;
	/**
	 * initialize may overwrite this with bgm2 or bgm3, and the replacement stays for later calls.
	 */
	private String bgm = null;
	private String bgm2 = null;
	private String bgm3 = null;
	/**
	 * Prefix of the title SE name; initialize appends the flag value and .snd to build se2.
	 */
	private String se = null;
	private String se2 = null;
	private TTitleHelp tthelp;
	
	/**
	 * render draws the title only while visible is set. hide and every start choice clear it, and
	 * initialize sets it again.
	 */
	class TVIEW {
		boolean visible;
		int     page;
		int     cursor;
	}

	/**
	 * One title button, drawn at x, y with half the image's width and the full image height.
	 */
	class TMenu {
		private Bitmap image;
		private int x;
		private int y;
		private boolean visible;
		private boolean focus;
		
		TMenu(Bitmap image, int x, int y){
			this.image = image;
			this.x = x;
			this.y = y;
			visible = true;
			focus = false;
		}

		/**
		 * For a 200x40 image at (100, 300), w is 100. When focused, source x 100 to 200 is drawn
		 * to the box from (100, 300) to (200, 340); otherwise source x 0 to 100 is drawn there.
		 */
		public void render(Canvas canvas) {
			if(image != null && visible){
				int w = image.getWidth() / 2;
				int h = image.getHeight();
				// the image holds the normal and the focused button side by side
				int boffset = 0;
				if(focus){
					boffset = w;
				}else{
					boffset = 0;
				}
				canvas.drawBitmap(image, new Rect(boffset, 0, boffset + w, h), new Rect(x, y, x + w, y + h), null);
			}
		}

		public void setPos(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}

		/**
		 * Hit test against the half-width box, with left and top inclusive and right and bottom
		 * exclusive. At x 100 with w 100, an x2 of 199 hits and 200 misses. getVisible is false
		 * without an image, so image is never read here when it is null.
		 */
		public boolean checkPos(int x2, int y2) {
			if(getVisible()){
				int w = image.getWidth() / 2;
				int h = image.getHeight();
				if(x <= x2 && x2 < x + w){
					if(y <= y2 && y2 < y + h){
						return true;
					}
				}
			}
			return false;
		}
		
		public void setVisible(boolean visible){
			this.visible = visible;
		}
		
		public boolean getVisible(){
			return visible && image != null;
		}

		/**
		 * Calls setWipe(1, null, 0) only when the focus value actually changes, so setting the
		 * same value again requests nothing.
		 */
		public void setFocused(boolean b) {
			if(focus != b){
				((Avg)context).tcanvas.setWipe(1, null, 0);
			}
			focus = b;
		}
		
		public boolean getFocused(){
			return focus && image != null;
		}

	}
	
	/**
	 * Names follow the order of the Menu constants, so 4 gives MemoryMode. Numbers at or above
	 * MenuBufferCount give null, while negative numbers throw ArrayIndexOutOfBoundsException.
	 */
	public String getFlagName(int num) {
		String [] names = {"Start","Continue","CGMode","BGMMode","MemoryMode","Config","Site","End","Extra","Return",
				"Start1","Start2","Start3","Start4"} ;
		if(num < MenuBufferCount) return names[num] ;
		else return null ;
	}

	/**
	 * Parses xml_titlemenu once. Each known tag's text goes to setTMenu or into a sound name, and
	 * unknown tags are skipped. An XML or IO error ends the loop silently, leaving the remaining
	 * items null.
	 */
	TTitleMenu(Context context){
		this.context = context;
		phase = PNone;
		playVoice = true;
		tview = new TVIEW();
		items = new TMenu[MenuBufferCount] ;

		XmlResourceParser parser = context.getResources().getXml(R.xml.xml_titlemenu);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG){
					if(parser.getName().equals("start")) setTMenu(MenuStart,parser.nextText()) ;
					else if(parser.getName().equals("continue")) setTMenu(MenuContinue,parser.nextText()) ;
					else if(parser.getName().equals("cgmode")) setTMenu(MenuCGMode,parser.nextText()) ;
					else if(parser.getName().equals("bgmmode")) setTMenu(MenuBGMMode,parser.nextText()) ;
					else if(parser.getName().equals("memorymode")) setTMenu(MenuMemoryMode,parser.nextText()) ;
					else if(parser.getName().equals("config")) setTMenu(MenuConfig,parser.nextText()) ;
					else if(parser.getName().equals("site")) setTMenu(MenuSite,parser.nextText()) ;
					else if(parser.getName().equals("end")) setTMenu(MenuEnd,parser.nextText()) ;
					else if(parser.getName().equals("extra")) setTMenu(MenuExtra,parser.nextText()) ;
					else if(parser.getName().equals("return")) setTMenu(MenuReturn,parser.nextText()) ;
					else if(parser.getName().equals("start1")) setTMenu(MenuStart1,parser.nextText()) ;
					else if(parser.getName().equals("start2")) setTMenu(MenuStart2,parser.nextText()) ;
					else if(parser.getName().equals("start3")) setTMenu(MenuStart3,parser.nextText()) ;
					else if(parser.getName().equals("start4")) setTMenu(MenuStart4,parser.nextText()) ;
					else if(parser.getName().equals("bgm")) bgm = parser.nextText();
					else if(parser.getName().equals("bgm2")) bgm2 = parser.nextText();
					else if(parser.getName().equals("bgm3")) bgm3 = parser.nextText();
					else if(parser.getName().equals("se")) se = parser.nextText();
				}
				// nextText has already moved the parser to the matching END_TAG, so next steps
				// past it.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			parser.close();
		}
	}
	/**
	 * Expects text of the form image,x,y,flag. For example, btn,400,300,true loads image btn at
	 * (400, 300) and sets its flag. Fewer than four columns or a non-numeric x or y throws an
	 * exception that the constructor does not catch.
	 */
	private void setTMenu(int n, String str){
		String [] cols = str.split(",");
		items[n] = new TMenu(((Avg)context).tstorage.loadImage(cols[0]), Integer.parseInt(cols[1]), Integer.parseInt(cols[2]));
		// フラグがtrueならボタンは表示される
		((Avg)context).globaldata.flags.setTitleMenuFlag(n, cols[3].equals("true"));
	}

	private boolean isFocus() {
		for(int i = 0; i < items.length; i++){
			if(items[i] != null && items[i].getFocused()){
				return true ;
			}
		}
		return false;
	}

	/**
	 * Clears focus on every focused button and requests one more wipe when any of them changed.
	 */
	private void resetFocus() {
		boolean changed = false ;
		for(int i = 0; i < items.length; i++){
			if(items[i] != null && items[i].getFocused()){
				items[i].setFocused(false);
				changed = true ;
			}
		}
		if(changed){
			((Avg)context).tcanvas.setWipe(1, null, 0);
		}
	}

	// pm ⇒ ModeNormal / ModeMemoryMode / ModeStart1
	public void start(int pm){
		if (mode == ModeStart1) {
			mode = ModeStart1;
		} else {
			tview.cursor = 0;
			tview.page = 0;
			selected = -1 ;
			page = 0 ;
			mode = pm ;
		}
		initialize();
	}
	public void restart(){
		initialize();
	}
	/**
	 * Builds the background, picks the sounds, resets game state, and sets phase to PInitialize so
	 * that the next tick starts over from there.
	 */
	public void initialize(){
		Bitmap bitmap;
		// Global flag 12 at zero uses the single title image; any other value composes a 640x480
		// bitmap from layers.
		if (((Avg)context).globaldata.flags.getGlobalFlag(12) == 0) {
			bg = ((Avg)context).tstorage.loadImage("title");
		} else {
			// Each character layer loads its base name when its flag is nonzero and the name with
			// a trailing a otherwise, so flag 23 at 0 loads title_ch1a. Layers drawn later cover
			// earlier ones, so ch1 and then the logo end up on top.
			boolean cg1 = ((Avg)context).globaldata.flags.getGlobalFlag(23) != 0;
			boolean cg2 = ((Avg)context).globaldata.flags.getGlobalFlag(20) != 0;
			boolean cg3 = ((Avg)context).globaldata.flags.getGlobalFlag(19) != 0;
			boolean cg4 = ((Avg)context).globaldata.flags.getGlobalFlag(21) != 0;
			boolean cg5 = ((Avg)context).globaldata.flags.getGlobalFlag(22) != 0;
			bg = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bg);
			bitmap = ((Avg)context).tstorage.loadImage("title1");
			canvas.drawBitmap(bitmap, 0, 0, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_ch5" + (cg5 ? "" : "a"));
			canvas.drawBitmap(bitmap, 481, 9, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_ch4" + (cg4 ? "" : "a"));
			canvas.drawBitmap(bitmap, 318, 0, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_ch3" + (cg3 ? "" : "a"));
			canvas.drawBitmap(bitmap, 235, 12, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_ch2" + (cg2 ? "" : "a"));
			canvas.drawBitmap(bitmap, 460, 217, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_ch1" + (cg1 ? "" : "a"));
			canvas.drawBitmap(bitmap, 211, 100, null);
			bitmap = ((Avg)context).tstorage.loadImage("title_logo");
			canvas.drawBitmap(bitmap, 0, 14, null);
		}
		// A flag value of 1 swaps in bgm2 and a value of 2 swaps in bgm3; any other value keeps
		// bgm.
		if (((Avg)context).settings.TitleBgmFlagNumUse) {
			int n = ((Avg)context).globaldata.flags.getGlobalFlag(((Avg)context).settings.TitleBgmFlagNum);
			if (n == 1) {
				bgm = bgm2;
			} else if (n == 2) {
				bgm = bgm3;
			}
		}
		if (((Avg)context).settings.TitleSeFlagNumUse) {
			int n = ((Avg)context).globaldata.flags.getGlobalFlag(((Avg)context).settings.TitleSeFlagNum);
			// For example, se of t_se with a flag value of 3 gives t_se3.snd.
			se2 = se + n + ".snd";
		}
		// Once the game is bought, the Site button flag is cleared before global data is saved.
		if (((Avg)context).tAuthentication.bought) {
			((Avg)context).globaldata.flags.setTitleMenuFlag(MenuSite, false);
		}
		((Avg)context).tmediaplayer.stopall(true);
		((Avg)context).tstorage.saveGlobalData();
		tview.visible = true;
		((Avg)context).setGameMenuEnabled(false);
		((Avg)context).memoryScriptFile = null;
		((Avg)context).memoryLabelName = null;
		((Avg)context).localdata.script.initialize();
		((Avg)context).localdata.flags.initialize();
		((Avg)context).tlog.clear();
		phase = PInitialize;
	}

	public void hide() {
		if(tview != null){
			tview.visible = false;
		}
	}

	/**
	 * Runs one frame of the phase machine, and does nothing while the save/load screen is visible.
	 */
	public void tick(TKey key){
		if(((Avg)context).tSaveLoad.getVisible()){
			return;
		}
		// While the game menu is busy, any focused title button loses its focus.
		if(Avg.avg(context).tGameMenuBeta != null && Avg.avg(context).tGameMenuBeta.isBusy()){
			if(isFocus()){
				resetFocus();
			}
		}

		switch(phase){
		default:
			break;
		// On the first pass this runs the download check. Once checkDownLoad is set, it goes
		// straight to PLoadBGM and the help check.
		case PInitialize:
			((Avg)context).tcanvas.setWipe(2, null, 0);
			if (checkDownLoad) {
				phase = PLoadBGM;
				initTitleHelp();
			} else {
				phase = PLoadBGM;
				// A bought game needs every file entry and a trial needs every trial entry. The
				// first missing file sets the stored count to 0, and the break leaves the whole
				// while loop.
				boolean purchase = ((Avg)context).tAuthentication.bought;
				if (!((Avg)context).settings.downloadDisabled) {
					XmlResourceParser parser = context.getResources().getXml(R.xml.xml_downloadfiles2);
					try {
						int event = parser.getEventType();
						while (event != XmlPullParser.END_DOCUMENT) {
							if (event == XmlPullParser.START_TAG){
								if(parser.getName().equals(purchase ? "file" : "trial")){
									if (!((Avg)context).tstorage.checkFile(parser.nextText())) {
										((Avg)context).globaldata.environment.setDownloadedFiles(0);
										break;
									}
								}
							}
							event = parser.next();
						}
					} catch (XmlPullParserException e) {
					} catch (IOException e) {
					}
				} else {
					((Avg)context).globaldata.environment.setDownloadedFiles(2);
					purchase = true;
				}
				// A bought game downloads unless the stored value is 2, and a trial downloads only
				// when it is 0. For example, a trial with a stored value of 1 skips the download.
				int downloadedFiles = ((Avg)context).globaldata.environment.getDownloadedFiles();
				if (purchase) {
					if (downloadedFiles != 2) {
						((Avg)context).tDownloadFiles2.start(true);
						phase = PCheckDownLoad;
					}
				} else {
					if (downloadedFiles == 0) {
						((Avg)context).tDownloadFiles2.start(false);
						phase = PCheckDownLoad;
					}
				}
				// initTitleHelp may switch phase to PTitleHelpMode, which then runs before the BGM
				// starts.
				if (phase == PLoadBGM) {
					initTitleHelp();
				}
				checkDownLoad = true;
			} 
			break;
		// Waits until the downloader is no longer busy. A result of 1 opens a dialog whose button
		// or cancel sets PEnd, and any other result continues as in PInitialize.
		case PCheckDownLoad:
			if(!((Avg)context).tDownloadFiles2.isBusy()){
				if(((Avg)context).tDownloadFiles2.getResult() == 1){
					AlertDialog.Builder debuilder = new AlertDialog.Builder(context);
					debuilder.setMessage("処理を中断しました\nゲームを終了します");
					debuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							phase = PEnd;
						}
					});
					debuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							phase = PEnd;
						}
					});
					debuilder.setCancelable(true);
					AlertDialog deAlertDialog = debuilder.create();
					deAlertDialog.show();
					phase = -1;
				}else{
					phase = PLoadBGM;
					initTitleHelp();
				}
			}
			break;
		// Starts bgm through player index 0 and, when the SE flag is used, se2 through index 1,
		// then enters the menu loop.
		case PLoadBGM:
			((Avg) context).tmediaplayer.play(0, bgm, true, 0);
			if (((Avg)context).settings.TitleSeFlagNumUse) {
				((Avg) context).tmediaplayer.play(1, se2, false, 1);
			}
			phase = PTick;
			break;
		case PTick:
			// A ModeMemoryMode passed to start opens memory mode at once instead of the menu, and
			// only on this first menu tick.
			if (mode == ModeMemoryMode) {
				mode = ModeNormal;
				((Avg)context).tmemorymode.show();
				phase = PTickMemoryMode;
				break;
			}
			if (mode == ModeStart1) {
				mode = ModeNormal;
			}
			// Back on page 1 returns to page 0; on page 0 it finishes the app.
			if(key.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(page == 1){
					page = 0;
					((Avg)context).tcanvas.setWipe(1, null, 0);
				}else{
					((Avg)context).avgFinish();
				}
			}else{
				switch(keyAction(key)){
				default:
					break;
				// Starting clears bg and hides the title so that render draws nothing, then hands
				// control to the game through setPhase.
				case MenuStart:	// start
					((Avg)context).tmediaplayer.stop(0, true);
					bg = null;
					tview.visible = false;
					((Avg)context).cleanScript();
					((Avg)context).tcanvas.loadBGColor(0xFF000000);
					((Avg)context).tcanvas.setWipe(2, null, 0);
					((Avg)context).setPhase(Avg.PhaseNewGame);
					break;
				case MenuContinue:	// continue
					((Avg)context).tSaveLoad.showLoad(6);
					break;
				case MenuCGMode:	// CGmode
					((Avg)context).tcgmode.show();
					phase = PTickCGMode;
					break;
				case MenuBGMMode:	// BGMmode
					((Avg)context).tbgmmode.show();
					phase = PTickBGMMode;
					break;
				case MenuMemoryMode:	// MemoryMode
					((Avg)context).tmemorymode.show();
					phase = PTickMemoryMode;
					break;
				case MenuConfig:	// Config
					((Avg)context).tconfig.show();
					break;
				case MenuSite:	// Site
					showPurchaseDialog();
					break;
				case MenuEnd:	// End
					((Avg)context).avgFinish();
					break;
				case MenuExtra:	// next page
					page = 1;
					break;
				case MenuReturn:	// prev page
					page = 0;
					break;
				case MenuStart1:	// Start1
					((Avg)context).tmediaplayer.stop(0, true);
					bg = null;
					tview.visible = false;
					((Avg)context).tcanvas.setWipe(2, null, 0);
					((Avg)context).cleanScript();
					((Avg)context).setPhase(Avg.PhaseNewGame);
					break;
				// MenuStart2 to MenuStart4 each load a startup script from settings. The last two
				// also set ModeStart1, so the next start keeps the current page.
				case MenuStart2:	// スタートボタン＋スクリプトその１
					((Avg)context).tmediaplayer.stop(0, true);
					bg = null;
					tview.visible = false;
					((Avg)context).tcanvas.setWipe(2, null, 0);
					((Avg)context).cleanScript();
					((Avg)context).tScript.loadScript(((Avg)context).settings.startupScript01);
					((Avg)context).setPhase(Avg.PhaseScriptLoaded);
					break;
				case MenuStart3:	// スタートボタン＋スクリプトその２
					((Avg)context).tmediaplayer.stop(0, true);
					bg = null;
					tview.visible = false;
					((Avg)context).tcanvas.setWipe(2, null, 0);
					((Avg)context).cleanScript();
					((Avg)context).tScript.loadScript(((Avg)context).settings.startupScript02);
					((Avg)context).setPhase(Avg.PhaseScriptLoaded);
					mode = ModeStart1;
					break;
				case MenuStart4:	// スタートボタン＋スクリプトその３
					((Avg)context).tmediaplayer.stop(0, true);
					bg = null;
					tview.visible = false;
					((Avg)context).tcanvas.setWipe(2, null, 0);
					((Avg)context).cleanScript();
					((Avg)context).tScript.loadScript(((Avg)context).settings.startupScript03);
					((Avg)context).setPhase(Avg.PhaseScriptLoaded);
					mode = ModeStart1;
					break;
				}
			}
			break;
		// A sub-screen's tick returning false means it has closed. CG mode then returns straight
		// to the menu, while BGM mode restarts the title BGM.
		case PTickCGMode:
			if(!((Avg)context).tcgmode.tick(key)){
				phase = PTick;
			}
			break;
			
		case PTickBGMMode:
			if(!((Avg)context).tbgmmode.tick(key)){
				phase = PLoadBGM;
				playVoice = false;
			}
			break;
			
		case PTickMemoryMode:
			if(!((Avg)context).tmemorymode.tick(key)){
				// A scene was chosen in memory mode: the game takes over at PhaseMemory and the title
				// stays hidden; otherwise the title BGM is started again.
				if(((Avg)context).memoryScriptFile != null){
					((Avg)context).setPhase(Avg.PhaseMemory);
					bg = null;
					tview.visible = false;
					playVoice = false;
				}else{
					phase = PLoadBGM;
					playVoice = false;
				}
			}
			break;
			
		case PEnd:
			((Avg)context).avgFinish();
			break;
		// After the help closes, the title BGM starts.
		case PTitleHelpMode:
			if(!tthelp.tick(key)){
				phase = PLoadBGM;
			}
			break;
		}
		// Replaces the back key with KEYCODE_UNKNOWN after every phase, so later readers of this
		// TKey see no back press.
		if(key.getKeyCode() == KeyEvent.KEYCODE_BACK){
			key.setKeyCode(KeyEvent.KEYCODE_UNKNOWN);
		}
	}
	
	/**
	 * True while a sub-screen or the help owns input.
	 */
	public boolean isBusy(){
		return (phase == PTickCGMode) || (phase == PTickBGMMode) || (phase == PTickMemoryMode) || (phase == PTitleHelpMode);
	}

	/**
	 * Only status 4, 5 or 6 returns a menu index: the button focused at that moment, after which
	 * all focus is cleared and the key is emptied. Status 1 focuses the first enabled button under
	 * the down point. Statuses 8 and 9 keep focus only on buttons that contain both the down and
	 * current points. Status 7 clears focus and empties the key when the down point hits a button.
	 * For example, status 1 at (410, 310) inside Start's box focuses Start, and a later status 4
	 * returns 0.
	 */
	private int keyAction(TKey key){
		int key_status = key.getStatus();
		if (key_status == 1) {
			TPoint downpoint = key.getDownPoint();
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					if(((Avg)context).globaldata.flags.getTitleMenuFlag(i) && checkButton(i)) {
						if(downpoint != null && items[i].checkPos(downpoint.x, downpoint.y)){
							items[i].setFocused(true);
							break;
						}
					}
				}
			}
		} else if ((key_status == 4) || (key_status == 5) || (key_status == 6)) {
			int retValue = -1 ;
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					if(((Avg)context).globaldata.flags.getTitleMenuFlag(i) && checkButton(i)) {
						// If several buttons are focused, the highest index wins, because later
						// matches overwrite retValue.
						if(items[i].getFocused()){
							retValue = i ;
						}
						items[i].setFocused(false);
					}
				}
			}
			key.clear();
			key.clearKeyCode();
			return retValue ;
		} else if ((key_status == 8) || (key_status == 9)) {
			TPoint downpoint = key.getDownPoint();
			TPoint currentPoint = key.getCurrentPoint();
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					if(((Avg)context).globaldata.flags.getTitleMenuFlag(i) && checkButton(i)) {
						if(downpoint != null && currentPoint != null){
							if(items[i].checkPos(downpoint.x, downpoint.y) && items[i].checkPos(currentPoint.x, currentPoint.y)){
								items[i].setFocused(true);
								continue;
							}
						}
						items[i].setFocused(false);
					}
				}
			}
		} else if (key_status == 7) {
			TPoint downpoint = key.getDownPoint();
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					if(((Avg)context).globaldata.flags.getTitleMenuFlag(i) && checkButton(i)) {
						if(downpoint != null){
							if(items[i].checkPos(downpoint.x, downpoint.y)){
								key.clear();
								key.clearKeyCode();
							}
						}
						items[i].setFocused(false);
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Page 0 hides CG, BGM, memory, Start3, Start4 and Return. Page 1 hides Start, Continue,
	 * Config, Site, End, Extra, Start1 and Start2. Any other page allows every button.
	 */
	private boolean checkButton(int n) {
		if (page == 0) {
			if (n == MenuCGMode) return false;
			if (n == MenuBGMMode) return false;
			if (n == MenuMemoryMode) return false;
			if (n == MenuStart3) return false;
			if (n == MenuStart4) return false;
			if (n == MenuReturn) return false;
		} else if (page == 1) {
			if (n == MenuStart) return false;
			if (n == MenuContinue) return false;
			if (n == MenuConfig) return false;
			if (n == MenuSite) return false;
			if (n == MenuEnd) return false;
			if (n == MenuExtra) return false;
			if (n == MenuStart1) return false;
			if (n == MenuStart2) return false;
		}
		return true;
	}

	/**
	 * Draws the background or black, then the trial image for an unbought game, then in index
	 * order each button enabled by its flag and page.
	 */
	public void render(Canvas canvas) {
		if(tview.visible){
			if(bg != null){
				TF.DrawBitmap(canvas, bg, 0, 0);
			}else{
				canvas.drawRGB(0x00, 0x00, 0x00);
			}
			if(trial != null && !((Avg)context).tAuthentication.bought){
				TF.DrawBitmap(canvas, trial, ((Avg)context).settings.trialLogoX, ((Avg)context).settings.trialLogoY);
			}
			for(int i = 0; i < items.length; i++){
				if(items[i] != null){
					if(((Avg)context).globaldata.flags.getTitleMenuFlag(i) && checkButton(i)) {
						items[i].render(canvas);
					}
				}
			}
		}
	}

	public void showPurchaseDialog() {
		((Avg)context).tAuthentication.showPurchaseDialog();
	}
	
	/**
	 * Creates the help object once. It enters PTitleHelpMode with a new frame only when
	 * checkAvailable is true; otherwise phase keeps the value the caller set.
	 */
	private void initTitleHelp(){
		if(tthelp == null){
			tthelp = new TTitleHelp(context);
		}
		if(tthelp.checkAvailable()){
			phase = PTitleHelpMode;
			tthelp.createFrame();
		}
	}

	/**
	 * Shows the Site button only while the game is not bought, and requests a wipe so the change
	 * is drawn.
	 */
	public void siteButtonhide() {
		((Avg)context).globaldata.flags.setTitleMenuFlag(MenuSite, !((Avg)context).tAuthentication.bought);
		((Avg)context).tcanvas.setWipe(1, null, 0);
	}
	
	public int getMode() {
		return mode ;
	}
}
