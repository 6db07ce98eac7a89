/*
 * Keeps the messages in the order they were added. The list is emptied only by clear, which
 * Avg.cleanScript calls.
 */
package net.torrario.avg.koisuruotome_gp;

import java.util.ArrayList;
import java.util.List;

/**
 * このプレイで表示したメッセージの記録.
 */
public class TLog
{
    public final List<String> messages = new ArrayList<String>();

    public void add(final String message) { messages.add(message); }
    public void clear() { messages.clear(); }
} // end TLog
