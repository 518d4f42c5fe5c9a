/*
 * Wraps one MediaPlayer for a screen, preparing each source synchronously. While the player is
 * playing, a self-reposting Runnable on the main looper reports the position every 200 ms. The
 * prepared flag guards every player call: it is cleared before a source change and set only once
 * prepare() succeeds. After destory() releases the player, changePlaySource creates a new one.
 */
package com.privetia.senior.second;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.privetia.senior.common.Constant;

/**
 * Plays one audio file for a player screen. While playing it posts Constant.MSG_MEDIA_CUR with
 * the position in ms (an Integer) to the screen's handler, and MSG_MEDIA_COMPLETE at the end; a
 * file that cannot be opened is reported with 109 (the screens' "加载失败").
 */
public class PlayerHandler {
    private static final int MSG_LOAD_FAILED = 109;
    private static final int CUR_INTERVAL = 200;

    private final Handler mHandler;
    /**
     * Kept apart from the screen's handler so that removeCallbacks(tick) cancels only the position
     * ticks and never the screen's own messages.
     */
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean loop;

    /**
     * Reposts itself only while prepared and playing, so a pause, completion or failed load ends
     * the chain at the next tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                mHandler.obtainMessage(Constant.MSG_MEDIA_CUR, Integer.valueOf(mediaPlayer.getCurrentPosition()))
                        .sendToTarget();
                tickHandler.postDelayed(this, CUR_INTERVAL);
            }
        }
    };

    public PlayerHandler(Activity activity, Handler handler) {
        mHandler = handler;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void initData(String path, boolean loop) {
        this.loop = loop;
        changePlaySource(path);
    }

    public void changePlaySource(String path) {
        // Ticks stop and prepared is cleared first, so play(), seeks and getMediaPlayerDuration do
        // nothing while the new source loads or if it fails.
        tickHandler.removeCallbacks(tick);
        prepared = false;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The completion listener is attached only when the player is created; later sources
            // reuse the same player after reset().
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tickHandler.removeCallbacks(tick);
                    mHandler.sendEmptyMessage(Constant.MSG_MEDIA_COMPLETE);
                }
            });
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks the calling thread until the file is loaded. On any exception
            // prepared stays false and the screen gets MSG_LOAD_FAILED.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(loop);
            prepared = true;
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    public void play() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        // Removing before posting keeps repeated play() calls from starting two tick chains.
        tickHandler.removeCallbacks(tick);
        tickHandler.post(tick);
    }

    public void pause() {
        tickHandler.removeCallbacks(tick);
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Seeks to ms and plays from there. */
    public void clickItemPlay(int ms) {
        if (!prepared) {
            return;
        }
        mediaPlayer.seekTo(ms);
        play();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (prepared) {
            mediaPlayer.setLooping(loop);
        }
    }

    /** The length in ms, or -1 while nothing is loaded. */
    public int getMediaPlayerDuration() {
        // Returns -1 while nothing is prepared, including after destory() or a failed load.
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public void destory() {
        tickHandler.removeCallbacks(tick);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
