/*
 * Plays one ad video at a time on a single reused MediaPlayer, keyed by a caller-supplied source
 * string, and reports how much of each run elapsed to AdManager through the inner PlaybackTracker.
 * play stops any previous source, starts a tracker run, configures the player and prepares
 * asynchronously. The completion handler either hands off to the caller's listener or, when
 * auto-replay is on and the app is not in the background, starts a new tracker run and seeks to
 * zero. The public methods are synchronized, but the listener callbacks do not take that lock
 * while reading the same tracker and flags.
 */
package com.torrobex.sdk.playback;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.torrobex.sdk.model.ADProfile;

public class AdVideoPlayer {
    private MediaPlayer player = null;
    private PlaybackTracker tracker = null;
    /**
     * Owner of the loaded video; null means idle, and isPlaying and stop act only when the given
     * source equals it.
     */
    private String currentSource = null;
    /**
     * Copied from autoReplay in play and read by the completion handler to choose between
     * replaying and passing completion on.
     */
    private boolean resumeOnComplete = false;
    /**
     * Reset to true by stop and by the error path in play; the replay branch reads it to decide
     * whether to mark the new run.
     */
    private boolean muted = true;
    private Context context = null;

    public AdVideoPlayer(Context cxt) {
        context = cxt;
        tracker = new PlaybackTracker();
        // This instance is reset, not released, between runs, so every play reuses it.
        player = new MediaPlayer();
    }

    public class PlaybackTracker {
        public int profileId = -1;
        public int duration = 0;
        public int slot = 0;
        public int adType = 0;
        public int adSubType = 0;
        public long startTime = 0;
        public boolean finished = false;

        /**
         * Any still-active run (profileId not -1) is reported before its fields are overwritten,
         * so switching ads directly still reports the old one.
         */
        public void start(ADProfile p, int slot) {
            reportElapsed();

            profileId = p.getId();
            this.slot = slot;
            adType = p.getAdType();
            adSubType = p.getAdSubType();
            duration = getVideoDuration(p);
            startTime = System.currentTimeMillis();
            finished = false;
        }

        public void stop() {
            // After this, profileId is -1, so a repeated stop reports nothing.
            reportElapsed();

            profileId = -1;
            duration = 0;
            startTime = 0;
        }

        public void markFinished()
        {
            finished = true;
        }

        private int getVideoDuration(ADProfile p) {
            // If the VIDEO creative is not a VideoCreative the cast throws; inside play that
            // exception lands in its catch block.
            ADProfile.VideoCreative creative = (ADProfile.VideoCreative) p.getCreative(ADProfile.SlotId.VIDEO);
            return creative.getDuration();
        }

        private void reportElapsed() {
            if (profileId != -1) {
                // Elapsed time is wall-clock time since start, not player position, clamped to the
                // duration. With duration 15000, 20000 ms gives 15000 and 100 percent; 7400 ms
                // gives 100*7400/15000 = 49.3, rounded up to 50.
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                elapsed = Math.min(elapsed, duration);
                int progress = (int) Math.ceil(100.0f * elapsed / duration);

                reportProgress(this, elapsed, progress);
            }
        }
    }

    private void reportProgress(PlaybackTracker tracker, int elapsedMillis,
            int progressInPercentage) {
        AdManager.getInstance(context).reportVideoProgress(tracker, elapsedMillis, progressInPercentage);
    }

    public synchronized boolean isPlaying(String source) {
        // Returns false when no source or a different source owns the player.
        if (currentSource != null && source.equals(currentSource) && player != null) {
            return player.isPlaying();
        }

        return false;
    }

    /**
     * No source check: this is the position of whichever video is loaded.
     */
    public synchronized int getPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    public synchronized void setMuted(boolean m) {
        // Only silence or full volume; unmuting marks the run, but muting never clears that mark.
        float v = m ? 0.0f : 1.0f;
        if (player != null) {
            player.setVolume(v, v);
            muted = m;
            if (v > 0.0f && tracker != null) {
                tracker.markFinished();
            }
        }
    }

    public synchronized void play(String source, final ADProfile profile, final int slot,
            Surface surf, float volume, String url, boolean autoReplay,
            final MediaPlayer.OnPreparedListener onPreparedListener,
            final MediaPlayer.OnCompletionListener onCompletionListener,
            final MediaPlayer.OnErrorListener onErrorListener) {
        try {
            // Stopping resets the player to idle, which setDataSource below requires.
            if (currentSource != null) {
                stop(currentSource);
            }

            tracker.start(profile, slot);
            // Any volume above zero counts as unmuted.
            if (volume > 0.0f) {
                tracker.markFinished();
                muted = false;
            } else {
                muted = true;
            }

            currentSource = source;
            resumeOnComplete = autoReplay;

            player.setSurface(surf);
            player.setVolume(volume, volume);
            // Looping stays off so the completion handler runs after each pass and can begin a
            // fresh tracker run for a replay.
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnErrorListener(onErrorListener);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    tracker.stop();

                    // A null state is treated like the foreground and leads to a replay.
                    AppStateTracker.TaskState state = AdManager.getInstance(context).getTaskState();

                    if (resumeOnComplete) {
                        // replay from the start unless the app has gone to the background
                        if (state != null && state.getMode() == AppStateTracker.TaskState.Mode.BACKGROUND) {
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(mp);
                            }
                        } else {
                            // Each replay is a separate run; the mute mark is carried over from
                            // the current mute state.
                            tracker.start(profile, slot);
                            if (!muted) {
                                tracker.markFinished();
                            }

                            mp.seekTo(0);
                            mp.start();
                        }
                    } else {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion(mp);
                        }
                    }
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts before the caller's listener sees the prepared player.
                    mp.start();

                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });

            player.setDataSource(url);
            // Playback begins only in onPrepared. Any exception here, including a bad url, clears
            // the current source and run and is passed to onErrorListener.
            player.prepareAsync();
        } catch (Exception e) {
            currentSource = null;
            // The tracker is cleared directly rather than through stop, so nothing is reported for
            // the failed run.
            tracker.profileId = -1;
            tracker.duration = 0;
            tracker.startTime = 0;
            muted = true;
            player.reset();
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public synchronized void stop(String source) {
        // A mismatched or null source leaves the current video playing.
        if (currentSource != null && currentSource.equals(source)) {
            currentSource = null;
            tracker.stop();
            muted = true;
            player.stop();
            player.reset();
        }
    }
}
