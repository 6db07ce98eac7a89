/*
 * One character of message text, together with its colour, the wait after it, the pitch to the
 * next character and a flag for name text.
 */
package net.torrario.avg.koisuruotome_gp;

/**
 * 描画する1文字.
 */
public class TCharacter
{
    public char character;
    public String excharacter = ""; // 外字の画像名 ("ex" + 16進コード), 外字でなければ ""
    public int color;
    public int wait; // この文字の後のウェイト
    public int pitch; // 次の文字までの幅
    public boolean isName; // 名前の文字
} // end TCharacter
