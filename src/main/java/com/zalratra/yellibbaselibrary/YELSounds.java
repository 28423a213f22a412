/*
 * Keeps the asset name, repeat flag and volumes in fields so that each Play can build a new player
 * from them. getPlayer returns whatever player is current, which may be null. A completion
 * callback decides whether the finished player is torn down, and Stop and the volume setters do
 * nothing while no player exists.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays one sound from the app's assets through a MediaPlayer. Every stop or release is followed
 * by creating a fresh player, except the release when a sound finishes, which leaves no player
 * until the next Play.
 */
public class YELSounds {

    Context mContext;
    MediaPlayer mPlayer;

    String  mAssetFilename;
    boolean mRepeat;
    float   mLeftVolume;
    float   mRightVolume;

    OnCompletionResponse mListener;
    /**
     * Optional hook asked on each completion; returning true lets the stop-and-release run, false
     * keeps the finished player alive.
     */
    public interface OnCompletionResponse {
        public boolean OnCompletionListener(MediaPlayer mp);
    }

    /**
     * Builds an unprepared player for the current asset, so prepare must run before start; an
     * error such as a missing asset is printed and leaves mPlayer as a new player with no data
     * source, so the next prepare fails.
     */
    private void createMediaPlayer() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            final AssetFileDescriptor afd = mContext.getAssets().openFd(mAssetFilename);

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Callbacks from a player that has since been replaced are ignored by
                    // comparing with the current mPlayer.
                    if (mp == mPlayer) {
                        mPlayer.start();
                    }
                }
            });

            // The offset and length pick out just this asset's bytes within the app's packaged
            // asset file.
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            mPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // With looping on, MediaPlayer does not report completion, so this
                            // runs only for non-repeating sounds.
                            if (mListener != null) {
                                if (mListener.OnCompletionListener(mp)) {                // user can ovewrite mListener.OnCompletionListener and define his own behaviour
                                    mp.stop();
                                    mp.release();
                                    // Clearing the field makes Stop and the volume setters do
                                    // nothing until the next Play creates a player.
                                    mPlayer = null;
                                }
                            } else {
                                mp.stop();
                                mp.release();
                                mPlayer = null;
                            }
                        }
                    });

            // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext and mAssetFilename must be set before createMediaPlayer, which reads both.
     */
    public YELSounds(Context pContext, String pAssetFilename, boolean pRepeat) {
        mContext = pContext;
        mAssetFilename = pAssetFilename;
        createMediaPlayer();
        mRepeat = pRepeat;
        mListener = null;
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;
    }

    public YELSounds(Context pContext, String pAssetFilename, boolean pRepeat, OnCompletionResponse pListener) {
        mContext = pContext;
        mAssetFilename = pAssetFilename;
        // createMediaPlayer runs before mListener is set, but its completion callback reads
        // mListener only when it fires, so the listener given here still applies.
        createMediaPlayer();
        mRepeat = pRepeat;
        mListener = pListener;
        mLeftVolume = 1.0f;
        mRightVolume = 1.0f;
    }

    public void SetOnCompletionListener(OnCompletionResponse pListener) {
        mListener = pListener;
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Each call starts the sound from the beginning on a new player, prepared synchronously on the
     * calling thread, then applies the stored volumes and repeat flag.
     */
    public void Play() {
        try {
            // The old player, stopped first if it is playing, is released before it is replaced.
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
            }
            createMediaPlayer();
            mPlayer.prepare();

            SetLeftVolume(mLeftVolume);
            SetRightVolume(mRightVolume);
            mPlayer.setLooping(mRepeat);
            mPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while a sound is playing; a paused or finished player is left as it is.
     */
    public void Stop() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                // The replacement player is unprepared; Play replaces it again before starting.
                createMediaPlayer();
            }
        }
    }

    /**
     * Volumes are stored only when a player exists, so a call while mPlayer is null is dropped;
     * MediaPlayer takes values from 0.0 to 1.0.
     */
    public void SetVolume(float pVolume) {
        if (mPlayer != null) {
            mLeftVolume = pVolume;
            mRightVolume = pVolume;
            mPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    /**
     * Sets the left channel to pVolume and keeps the right at the stored mRightVolume.
     */
    public void SetLeftVolume(float pVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(pVolume, mRightVolume);
        }
    }

    public void SetRightVolume(float pVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(mLeftVolume, pVolume);
        }
    }
}
