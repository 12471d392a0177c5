/*
 * Stand-in for Facebook Audience Network: a native ad. A run or test makes one with the public
 * constructor and hands it to NativeAdsManager.setTestAds; the app binds its texts and icon, and
 * a click on the view registered for interaction opens the ad's click URL.
 */
package com.facebook.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class NativeAd {

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String title;
    private final String subtitle;
    private final String callToAction;
    private final Image icon;
    private final String clickUrl;

    public NativeAd(String id, String title, String subtitle, String callToAction, String iconUrl, String clickUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.callToAction = callToAction;
        this.icon = new Image(iconUrl);
        this.clickUrl = clickUrl;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdSubtitle() {
        return subtitle;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && image.getUrl() != null && imageView != null) {
            Picasso.with(imageView.getContext()).load(image.getUrl()).into(imageView);
        }
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }
}
