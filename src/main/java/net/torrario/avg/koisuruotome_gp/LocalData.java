/*
 * Holds the state of one play: the script position, the message and window appearance, and the
 * per-play flags. It is Serializable so that a save slot can hold it. Avg.cleanScript resets both
 * parts through their initialize methods.
 */
package net.torrario.avg.koisuruotome_gp;

import java.io.Serializable;

/**
 * 1回のプレイのデータ. セーブスロットにはこれが保存される.
 */
public class LocalData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Script script = new Script();
    public Flags flags = new Flags();
    public long savedTime; // セーブした日時

    /**
     * スクリプトの実行状態.
     */
    public static class Script implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String file;
        private int line;
        private String message;
        private String voice;
        private int fontSize;
        private int fontSizeDefault;
        private int messageMode;
        private String[] frameImage;
        private int frameType;
        private String faceFileName;
        private int faceX, faceY;
        private String bg;
        private String bgm;

        /**
         * Resets every field except fontSizeDefault, and sets fontSize from it. A new default
         * therefore only takes effect at the next initialize. When called from the constructor,
         * fontSizeDefault is still 0, so fontSize starts at 0.
         */
        public void initialize()
        {
            file = null;
            line = 0;
            message = null;
            voice = null;
            fontSize = fontSizeDefault;
            messageMode = TMessage.Message.ModeWindow;
            // A fresh array is built each time, so a change to one play's frame list never carries
            // into the next play.
            frameImage = new String[] {"meswin", "name_l", "name_c", "name_r"};
            frameType = 0;
            // This is the same face name that Avg.cleanScript passes to setFaceWindow.
            faceFileName = "clear";
            faceX = faceY = 0;
            bg = null;
            bgm = null;
        } // end initialize

        public Script() { initialize(); }

        public String getFile() { return file; }
        public void setFile(String file) { this.file = file; }
        public int getLine() { return line; }
        public void setLine(int line) { this.line = line; }
        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }
        public void setVoice(String voice) { this.voice = voice; }
        public int getFontSize() { return fontSize; }
        public void setFontSize(int size) { fontSize = size; }
        public void setFontSizeDefault(int size) { fontSizeDefault = size; }
        public int getMessageMode() { return messageMode; }
        public void setMessageMode(int mode) { messageMode = mode; }
        /**
         * Returns the stored array itself, so a caller that changes an element changes the state
         * that gets saved.
         */
        public String[] getFrameImage() { return frameImage; }
        public void setFrameImage(String[] images) { frameImage = images; }
        public int getFrameType() { return frameType; }
        public void setFrameType(int type) { frameType = type; }
        public String getFaceFileName() { return faceFileName; }
        public void setFaceFileName(String name) { faceFileName = name; }
        public int getFaceX() { return faceX; }
        public void setFaceX(int x) { faceX = x; }
        public int getFaceY() { return faceY; }
        public void setFaceY(int y) { faceY = y; }
        public String getBg() { return bg; }
        public void setBg(String bg) { this.bg = bg; }
        public String getBgm() { return bgm; }
        public void setBgm(String bgm) { this.bgm = bgm; }
    } // end Script

    /**
     * プレイ中のフラグ.
     */
    public static class Flags implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Holds 100 per-play flags with indexes 0..99.
         */
        private int[] flags = new int[100];

        /**
         * Replaces the array with a new zero-filled one instead of clearing the old one in place.
         */
        public void initialize() { flags = new int[100]; }
        public int getFlag(int n) { return flags[n]; }
        public void setFlag(int n, int value) { flags[n] = value; }
    } // end Flags
} // end LocalData
