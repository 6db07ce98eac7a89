/*
 * Fixed per-game values read by other components: startup script names, the global flag numbers
 * that pick the title sounds, download options and the position of the trial logo. These plain
 * fields are never saved.
 */
package net.torrario.avg.koisuruotome_gp;

/**
 * ゲームごとの設定.
 */
public class Settings
{
    /**
     * The script Avg loads in PhaseNewGame.
     */
    public String startupScript = "start";
    public String startupScript01 = "start01";
    public String startupScript02 = "start02";
    public String startupScript03 = "start03";

    // タイトルの BGM と SE を選ぶグローバルフラグ
    public boolean TitleBgmFlagNumUse = true;
    /**
     * This is a global flag index, so it must stay within 0..99.
     */
    public int TitleBgmFlagNum = 30;
    public boolean TitleSeFlagNumUse = true;
    public int TitleSeFlagNum = 31;

    public boolean downloadDisabled = false;
    public int trialLogoX = 20;
    public int trialLogoY = 420;

    // ダウンロードサーバ (このマシンのサーバを指す; avg.download.url で変えられる)
    public String downloadUrl = System.getProperty("avg.download.url", "http://localhost:8765/");
} // end Settings
