/*
 * Binds a native ad from the ads library into a feed row: icon, title, subtitle, call-to-action
 * text and the AdChoices view. Only the call-to-action button is registered with the ad for
 * interaction. The renderer holds one NativeAd. It builds its AdChoicesView on the first bind that
 * finds a container, and later binds skip that step, so the view is added once.
 */
package common.EarnTab.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import torvito.util.ResourcesUtil;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.moo.joy.cronus.R;

public class NativeAdRenderer {
  private Context context;
  private NativeAd nativeAd;
  /**
   * Null until the first bind with a container. After that, the check in bind stops a second view
   * from being built and added.
   */
  private AdChoicesView adChoicesView;

  public NativeAdRenderer(Context context, NativeAd nativeAd) {
    this.context = context;
    this.nativeAd = nativeAd;
  }

  public void bind(NativeAdHolder nativeAdHolder, int position) {
    if (nativeAdHolder.icon != null) {
      NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdHolder.icon);
    }
    if (nativeAdHolder.title != null) {
      nativeAdHolder.title.setText(nativeAd.getAdTitle());
    }
    if (nativeAdHolder.subtitle != null) {
      nativeAdHolder.subtitle.setText(nativeAd.getAdSubtitle());
    }
    if (nativeAdHolder.ctaButton != null) {
      nativeAdHolder.ctaButton.setText(nativeAd.getAdCallToAction());
      // Registers only the button as the ad's interaction view.
      nativeAd.registerViewForInteraction(nativeAdHolder.ctaButton);
    }
    if (nativeAdHolder.adChoicesContainer != null && adChoicesView == null) {
      adChoicesView = new AdChoicesView(context, nativeAd, true);
      nativeAdHolder.adChoicesContainer.addView(adChoicesView);
    }
    if (nativeAdHolder.adContainer != null) {
      // Sets the container's background to the app's transparent color on every bind.
      nativeAdHolder.adContainer.setBackgroundColor(ResourcesUtil.getColor(R.color.transparent));
    }
  }

  public static class NativeAdHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public Button ctaButton;
    public RelativeLayout adChoicesContainer;
    public View adContainer;

    public NativeAdHolder(View view) {
      // The icon and title ids are the app's own ids, shared with the other feed rows.
      icon = (ImageView) view.findViewById(R.id.icon);
      title = (TextView) view.findViewById(R.id.title);
      subtitle = (TextView) view.findViewById(R.id.subtitle);
      ctaButton = (Button) view.findViewById(R.id.cta);
      adChoicesContainer = (RelativeLayout) view.findViewById(R.id.adchoices);
      adContainer = view.findViewById(R.id.fb_native_ad);
    }
  }
}
