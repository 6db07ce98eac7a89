/*
 * Runs a scenario script line by line from tick, applying commands until a message line needs the
 * player, and then returns; the next tick carries on from the following line. Most commands also
 * record their state in avg.localdata.script, so a save can rebuild the scene. When the lines run
 * out or @end is reached, control goes back to the title.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * シナリオスクリプトの実行. 1行に1つのコマンドかメッセージ; ";" はコメント, "*" はラベル.
 */
public class TScript
{
    private Avg avg;
    private List<String> lines = new ArrayList<String>();
    /**
     * Next line to run; it is advanced before a line is handled, so after a message it points past
     * that message.
     */
    private int index;

    TScript(final Context context)
    {
        avg = (Avg)context;
    } // end TScript

    public void loadScript(final String name)
    {
        List<String> text = avg.tstorage.loadText(name);
        // A missing script becomes empty, so the next tick goes straight back to the title.
        lines = text != null ? text : new ArrayList<String>();
        index = 0;
        avg.localdata.script.setFile(name);
    } // end loadScript

    /**
     * ラベルの次の行から実行するようにする.
     */
    public void jump(final String label)
    {
        // Lines are matched untrimmed, so the label line must have no spaces around it. A missing
        // label gives -1, which clamps to the first line.
        index = Math.max(0, lines.indexOf("*" + label));
    } // end jump

    /**
     * 指定の行から実行するようにする.
     */
    public void setLine(final int line)
    {
        index = line;
    } // end setLine

    /**
     * 待ちになる行まで実行する.
     */
    public void tick()
    {
        TMessage.Message meswin = avg.tmessage.meswin;
        LocalData.Script script = avg.localdata.script;
        while (index < lines.size()) {
            final int line = index++;
            final String text = lines.get(line).trim();
            if (text.length() == 0 || text.startsWith(";") || text.startsWith("*"))
                continue;
            if (!text.startsWith("@")) { // メッセージ
                final String message = text.replace("\\n", "\n");
                // The message's own line is saved, so a loaded save runs it again and redisplays
                // the message.
                script.setLine(line);
                script.setMessage(message);
                avg.tlog.add(message);
                meswin.setString(message);
                meswin.setKeyWait(true);
                avg.tmessage.startMessage(true);
                return;
            } // end if
            // The line is already trimmed, so args[0] is the command; unknown commands are passed
            // over.
            final String[] args = text.split("\\s+");
            final String command = args[0];
            if (command.equals("@bg")) {
                script.setBg(args[1]);
                avg.tcanvas.loadBG(args[1]);
            } else if (command.equals("@bgm")) {
                script.setBgm(args[1]);
                avg.tmediaplayer.play(0, args[1], true, 0);
            } else if (command.equals("@se")) {
                avg.tmediaplayer.play(1, args[1], false, 1);
            } else if (command.equals("@voice")) {
                script.setVoice(args[1]);
                avg.tmediaplayer.play(2, args[1], false, 1);
            } else if (command.equals("@face")) {
                if (args.length >= 4)
                    meswin.setFaceWindow(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                else
                    meswin.setFaceWindow(args[1]);
            } else if (command.equals("@mode")) {
                meswin.setMode(Integer.parseInt(args[1]));
            } else if (command.equals("@frame")) {
                // The four names after the command are kept, with their hash as the frame type,
                // and the current mode is applied again after the change.
                final String[] frame = Arrays.copyOfRange(args, 1, 5);
                script.setFrameImage(frame);
                script.setFrameType(Arrays.hashCode(frame));
                meswin.setMode(meswin.getMode());
            } else if (command.equals("@font")) {
                script.setFontSize(Integer.parseInt(args[1]));
            } else if (command.equals("@cr")) {
                meswin.setCR();
            } else if (command.equals("@center")) {
                meswin.setCenter();
            } else if (command.equals("@clear")) {
                meswin.clearString();
            } else if (command.equals("@gflag")) {
                avg.globaldata.flags.setGlobalFlag(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                // Global flags are written to storage at once, while @flag only changes local
                // data, which is kept by a save slot.
                avg.tstorage.saveGlobalData();
            } else if (command.equals("@flag")) {
                avg.localdata.flags.setFlag(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            } else if (command.equals("@end")) {
                break;
            } // end if
        } // end while
        // スクリプトの終わり: 回想シーンなら回想モードのタイトルへ
        avg.returnToTitle(avg.memoryScriptFile != null ? TTitleMenu.ModeMemoryMode : TTitleMenu.ModeNormal);
    } // end tick
} // end TScript
