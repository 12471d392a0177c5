/*
 * Stand-in for android-youtube-player 8.x: a player listener with nothing to do by default.
 * States are the IFrame API's: 0 ended, 1 playing, 2 paused, 3 buffering, 5 cued.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }

    public void onStateChange(int state) {
    }

    public void onCurrentSecond(float second) {
    }

    public void onError(int error) {
    }
}
