// Stand-in for ExoPlayer's SimpleExoPlayer, written for this project; only the members the app calls.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToIntFunction;

/**
 * Plays through android.media.MediaPlayer. Like ExoPlayer, it is to be used on the thread that
 * built it, the main one here: a call from another thread throws IllegalStateException.
 */
public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private volatile boolean prepared = false;
    private volatile boolean playWhenReady = false;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        final Uri uri = mediaSource instanceof ExtractorMediaSource
                ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        verifyApplicationThread();
        MediaPlayer player = ensurePlayer();
        prepared = false;
        try {
            player.reset();
            if (uri == null) {
                throw new IllegalArgumentException("media source has no Uri");
            }
            player.setDataSource(uri.toString());
            player.prepareAsync();
        } catch (Exception e) {
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        }
    }

    public void setPlayWhenReady(final boolean play) {
        verifyApplicationThread();
        boolean changed = playWhenReady != play;
        playWhenReady = play;
        if (!prepared) {
            // Remembered; onPrepared starts playback.
            return;
        }
        try {
            if (play && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!play && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (changed) {
            notifyState(Player.STATE_READY);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(final long positionMs) {
        verifyApplicationThread();
        if (prepared) {
            try {
                mediaPlayer.seekTo((int) positionMs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public long getCurrentPosition() {
        return readPlayer(MediaPlayer::getCurrentPosition);
    }

    public long getDuration() {
        return readPlayer(MediaPlayer::getDuration);
    }

    /** A value of the prepared MediaPlayer, or 0 while none is prepared. */
    private long readPlayer(ToIntFunction<MediaPlayer> getter) {
        MediaPlayer player = mediaPlayer;
        if (!prepared || player == null) {
            return 0;
        }
        try {
            return Math.max(0, getter.applyAsInt(player));
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getContentDuration() {
        return getDuration();
    }

    public void stop() {
        verifyApplicationThread();
        if (mediaPlayer != null && prepared) {
            prepared = false;
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        verifyApplicationThread();
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private MediaPlayer ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                    }
                    notifyState(Player.STATE_READY);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    notifyState(Player.STATE_ENDED);
                }
            });
        }
        return mediaPlayer;
    }

    private void notifyState(int state) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void verifyApplicationThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }
}
