/*
 * Hands out a message one character at a time, with its pitch, pause and colour. A leading 【name】
 * is parsed once; it is skipped by default and returned, marked as name, only after
 * setDefaultStringIndex.
 */
package net.torrario.avg.koisuruotome_gp;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * 表示する文字列. 先頭の【名前】は話者として扱う.
 */
public class TString
{
    private static final String EXCHARACTERS = "\u2015\u2026\u25CB\u5916\uFF5E"; // 画像で描く文字

    private final String string;
    private final int color;
    private final int pitchAd;
    private final String name;
    private final int nameEnd; // 名前の次の位置
    private final float fullWidth; // 全角1文字の幅
    private int index;

    TString(final String str, final int fontSize, final int pitchAd, final Paint paint)
    {
        this(str, Color.WHITE, fontSize, pitchAd, paint);
    } // end TString

    TString(final String str, final int color, final int fontSize, final int pitchAd, final Paint paint)
    {
        this.string = str;
        this.color = color;
        this.pitchAd = pitchAd;
        // For "【AB】text", close is 3, name is "AB" and output starts at 't'. With no leading name,
        // close is -1, so nameEnd and index are 0.
        int close = str.startsWith("【") ? str.indexOf('】') : -1;
        name = close > 0 ? str.substring(1, close) : "";
        nameEnd = close + 1;
        index = nameEnd;
        fullWidth = paint.measureText("　");
    } // end TString

    public String getName()
    {
        return name;
    } // end getName

    /**
     * 名前の幅. padded なら名前ボックス (全角10文字分) に詰めた幅.
     */
    public int getNameWidth(final boolean padded)
    {
        if (name.length() == 0) return 0;
        // Units are full-width spaces: a 3-character name is 10 wide when padded and 3 when not.
        return (int)(fullWidth * (padded ? Math.max(10, name.length()) : name.length()));
    } // end getNameWidth

    /**
     * 次に返す文字を先頭 (名前を含む) に戻す.
     */
    public void setDefaultStringIndex()
    {
        index = 0;
    } // end setDefaultStringIndex

    /**
     * 次の文字. 終わりなら null.
     */
    public TCharacter getCharacter(final Paint paint)
    {
        if (index >= string.length()) return null;
        TCharacter c = new TCharacter();
        c.isName = index < nameEnd;
        c.character = string.charAt(index++);
        c.color = color;
        // Measured width plus the extra spacing, so a character 24 wide with pitchAd 2 advances
        // 26.
        c.pitch = (int)paint.measureText(String.valueOf(c.character)) + pitchAd;
        if (EXCHARACTERS.indexOf(c.character) >= 0)
            c.excharacter = "ex" + Integer.toHexString(c.character);
        // Other characters keep TCharacter's default wait.
        if (c.character == '、')
            c.wait = 3;
        else if ("。！？".indexOf(c.character) >= 0)
            c.wait = 6;
        return c;
    } // end getCharacter
} // end TString
