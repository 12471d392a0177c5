/*
 * Stand-in for android-youtube-player 8.x: the player. It plays nothing: it keeps the loaded
 * video id and whether it should be playing, and a run or test drives what a real player would
 * report to the listeners with reportState, reportSecond and reportError.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private String videoId;
    private boolean playing;

    YouTubePlayer() {
    }

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
        playing = true;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    void reportReady() {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }

    /** For runs and tests: the player's state changes (0 ended, 1 playing, 2 paused, 3 buffering, 5 cued). */
    public void reportState(int state) {
        playing = state == 1 || state == 3;
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(state);
        }
    }

    /** For runs and tests: playback has reached this second. */
    public void reportSecond(float second) {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentSecond(second);
        }
    }

    /** For runs and tests: the player fails with this IFrame error code. */
    public void reportError(int error) {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onError(error);
        }
    }
}
