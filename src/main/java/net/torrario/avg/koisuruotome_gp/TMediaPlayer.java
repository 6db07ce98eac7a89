/*
 * Manages three channels, each with one MediaPlayer and its file name. play stops the channel
 * first, then opens the file from the download directory if it is there, otherwise from the
 * assets. Any exception releases the new player and leaves the channel empty, so a missing sound
 * is simply not heard.
 */
package net.torrario.avg.koisuruotome_gp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;

/**
 * 音の再生. チャンネル 0 BGM, 1 SE, 2 ボイス. 開けないファイルは鳴らさない.
 */
public class TMediaPlayer
{
    private Context context;
    /**
     * Indexed by channel 0..2; any other channel throws.
     */
    private final MediaPlayer[] players = new MediaPlayer[3];
    private final String[] files = new String[3];

    TMediaPlayer(final Context context)
    {
        this.context = context;
    } // end TMediaPlayer

    public void play(final int ch, final String file, final boolean loop, final int n)
    {
        // Because the channel is stopped first, calling play with a null file just silences it.
        stop(ch, false);
        if (file == null) return;
        TStorage storage = ((Avg)context).tstorage;
        MediaPlayer player = new MediaPlayer();
        try {
            // A downloaded copy takes precedence over an asset with the same name.
            if (storage.checkFile(file)) {
                player.setDataSource(new File(storage.downloadDir, file).getPath());
            } else {
                try (AssetFileDescriptor fd = context.getAssets().openFd(file)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } // end try
            } // end if
            player.setLooping(loop);
            // prepare is synchronous, so the calling thread blocks until the player is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            return;
        } // end try
        // The player and file are stored only after start succeeds.
        players[ch] = player;
        files[ch] = file;
    } // end play

    public void stop(final int ch, final boolean b)
    {
        if (players[ch] != null) {
            players[ch].release();
            players[ch] = null;
            files[ch] = null;
        } // end if
    } // end stop

    public void stopall(final boolean b)
    {
        for (int ch = 0; ch < players.length; ch++)
            stop(ch, b);
    } // end stopall

    /**
     * 再生中のファイル名 (なければ null).
     */
    public String getPlaying(final int ch)
    {
        // A non-looping sound that has finished returns null here even though its player is still
        // held.
        return players[ch] != null && players[ch].isPlaying() ? files[ch] : null;
    } // end getPlaying

    public boolean isPlayingVoice()
    {
        return getPlaying(2) != null;
    } // end isPlayingVoice

    public void stopVoice(final boolean b)
    {
        stop(2, b);
    } // end stopVoice
} // end TMediaPlayer

