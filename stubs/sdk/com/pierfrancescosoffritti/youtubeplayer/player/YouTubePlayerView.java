/*
 * Stand-in for android-youtube-player 8.x: YouTubePlayerView, a plain frame that holds the custom
 * player UI the app inflates into it. initialize hands the listener a player, then the player
 * reports ready; both on the main thread. getPlayer gives runs and tests the player to drive.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View inflateCustomPlayerUI(int layoutId) {
        removeAllViews();
        View ui = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(ui);
        return ui;
    }

    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        final YouTubePlayer newPlayer = new YouTubePlayer();
        player = newPlayer;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(newPlayer);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        newPlayer.reportReady();
                    }
                });
            }
        });
    }

    public YouTubePlayer getPlayer() {
        return player;
    }
}
