/*
 * Binds one offer-wall tile in the earn feed. Built-in types 1 to 3 get a fixed logo, and an
 * Affiliate gets its own square image. A coin estimate from the cached notice can be shown on
 * either. Each instance holds either a type or an Affiliate, depending on the constructor used,
 * and bind checks both to choose a branch. AffiliateHolder looks up the tile's views once so that
 * bind can reuse them.
 */
package common.EarnTab.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.NoticeBackend;
import torvito.backend.model.NoticeResponse;
import torvito.core.App;

import com.moo.joy.cronus.R;

import common.EarnTab.backend.Affiliate;

public class AffiliateRenderer {
  private int type;
  private Affiliate affiliate;

  /**
   * Leaves affiliate null, so bind uses only the fixed-type branches.
   */
  public AffiliateRenderer(int type) {
    this.type = type;
  }

  /**
   * Leaves type at 0, which matches none of the fixed branches, so bind falls through to the
   * affiliate branches.
   */
  public AffiliateRenderer(Affiliate affiliate) {
    this.affiliate = affiliate;
  }

  public void bind(AffiliateHolder holder, int position) {
    if (holder.card != null) {
      holder.card.setTag(position);
    }
    if (holder.logo != null) {
      // The logo view is the default. Only the affiliate branch below swaps these two visibilities
      // to show the square icon.
      holder.logo.setVisibility(View.VISIBLE);
      holder.squareIcon.setVisibility(View.GONE);
      // 1: TrialPay, 2: Peanut Labs, 3: AdscendMedia
      if (type == 1) {
        App.getImageLoader().load(R.drawable.pt_trialpay).into(holder.logo);
      } else if (type == 2) {
        App.getImageLoader().load(R.drawable.pt_peanutlabs).into(holder.logo);
      } else if (type == 3) {
        App.getImageLoader().load(R.drawable.pt_adscend).into(holder.logo);
      } else if (affiliate != null) {
        holder.squareIcon.setVisibility(View.VISIBLE);
        holder.logo.setVisibility(View.GONE);
        App.getImageLoader().load(affiliate.image).into(holder.squareIcon);
      }
    }
    NoticeResponse notice = NoticeBackend.getCachedNotice();
    if (notice != null && holder.coinText != null) {
      holder.coinContainer.setVisibility(View.VISIBLE);
      // coins stays 0 when the estimate for this type is zero or negative. In that case the text
      // is left as it was, but the container stays visible. For an Affiliate (type 0) the
      // container is hidden instead. Example: type 2 with an estimate of 150 sets the text to
      // "150".
      int coins = 0;
      if (type == 1 && notice.trialpay.coin_estimate > 0) {
        coins = notice.trialpay.coin_estimate;
      } else if (type == 2 && notice.peanutlab.coin_estimate > 0) {
        coins = notice.peanutlab.coin_estimate;
      } else if (type == 3 && notice.adscendmedia.coin_estimate > 0) {
        coins = notice.adscendmedia.coin_estimate;
      } else if (affiliate != null) {
        holder.coinContainer.setVisibility(View.GONE);
      }
      if (coins > 0) {
        holder.coinText.setText(String.valueOf(coins));
      }
    }
  }

  public int getType() {
    return type;
  }

  public Affiliate getAffiliate() {
    return affiliate;
  }

  public static class AffiliateHolder {
    public ImageView logo;
    public ImageView squareIcon;
    public TextView coinText;
    public View coinContainer;
    public CardView card;

    public AffiliateHolder(View view) {
      card = (android.support.v7.widget.CardView) view.findViewById(R.id.card);
      logo = (ImageView) view.findViewById(R.id.icon);
      squareIcon = (ImageView) view.findViewById(R.id.icon_square);
      coinText = (TextView) view.findViewById(R.id.coin);
      coinContainer = view.findViewById(R.id.coin_container);
    }
  }
}
