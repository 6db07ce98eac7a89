/*
 * Holds data shared across all plays: the environment settings and the global flags. The whole
 * object is loaded and saved through TStorage. Nonzero global flags unlock entries in TCGMode and
 * TMemoryMode, and Settings names some flag numbers for title sounds. The setters do not check
 * ranges.
 */
package net.torrario.avg.koisuruotome_gp;

import java.io.Serializable;

/**
 * 全プレイ共通のデータ (設定とグローバルフラグ). TStorage が保存・読み込みを行う.
 */
public class GlobalData implements Serializable
{
    /**
     * A fixed ID keeps saved data readable after edits that leave the fields compatible.
     */
    private static final long serialVersionUID = 1L;

    public Environment environment = new Environment();
    public Flags flags = new Flags();

    /**
     * 環境設定.
     */
    public static class Environment implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Used as an index into TConfig's Speeds. TConfig cycles it with (n + 1) % 3, so 2 wraps
         * to 0. A value outside 0..2 would make TConfig.show throw.
         */
        private int messageSpeed = 1; // 0..2
        private int autoSpeed = 1; // 0..2
        private boolean voiceCut = true;
        /**
         * Written by TDownloadFiles2 after a download completes: 2 if the product was bought, 1
         * otherwise.
         */
        private int downloadedFiles = 0; // 0 なし, 1 体験版, 2 製品版
        private boolean helpSeen = false;

        public int getMessageSpeed() { return messageSpeed; }
        public void setMessageSpeed(int speed) { messageSpeed = speed; }
        public int getAutoSpeed() { return autoSpeed; }
        public void setAutoSpeed(int speed) { autoSpeed = speed; }
        public boolean getVoiceCut() { return voiceCut; }
        public void setVoiceCut(boolean cut) { voiceCut = cut; }
        public int getDownloadedFiles() { return downloadedFiles; }
        public void setDownloadedFiles(int n) { downloadedFiles = n; }
        public boolean getHelpSeen() { return helpSeen; }
        public void setHelpSeen(boolean seen) { helpSeen = seen; }
    } // end Environment

    /**
     * グローバルフラグとタイトルメニューの表示フラグ.
     */
    public static class Flags implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Valid indexes are 0..99; any other index throws ArrayIndexOutOfBoundsException.
         */
        private final int[] globalFlags = new int[100];
        /**
         * A deserialized array keeps the length it had when it was saved, whatever MenuBufferCount
         * is now.
         */
        private final boolean[] titleMenuFlags = new boolean[TTitleMenu.MenuBufferCount];

        public int getGlobalFlag(int n) { return globalFlags[n]; }
        public void setGlobalFlag(int n, int value) { globalFlags[n] = value; }
        public boolean getTitleMenuFlag(int n) { return titleMenuFlags[n]; }
        public void setTitleMenuFlag(int n, boolean b) { titleMenuFlags[n] = b; }
    } // end Flags
} // end GlobalData
