/*
 * Wraps one Ad for display in a list row: bind copies the ad's icon, title, coin text, coin image
 * and double-bonus flag into an AdHolder and tags the card and options button with the row
 * position. The holder passed to the latest bind is kept, so setLoadingVisible later toggles the
 * loading view of that row. AdHolder looks up its views once per row. Any view the inflated layout
 * lacks stays null, and each step of bind and setLoadingVisible skips null views.
 */
package common.EarnTab.ui;

import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.backend.model.Ad;
import torvito.core.App;

import com.moo.joy.cronus.R;

import moo.locker.util.ResourceUtils;

public class OfferAdItem {

    private Ad ad;

    private boolean visible = true;
    /**
     * Set by bind and replaced on each rebind. Before the first bind it is null, so
     * setLoadingVisible does nothing.
     */
    private AdHolder holder;

    public OfferAdItem(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }

    public void setLoadingVisible(boolean show) {
        if (holder != null && holder.loadingView != null) {
            holder.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void bind(AdHolder holder, int position) {
        // Remembered so setLoadingVisible acts on the row this ad was last drawn into.
        this.holder = holder;
        if (holder.card != null) {
            // The position tag lets a shared click handler map the card back to its list item.
            holder.card.setTag(position);
        }
        if (holder.icon != null) {
            // A null or empty icon skips loading and clears the image a recycled view still shows.
            if (ad.icon != null && !ad.icon.isEmpty()) {
                App.getImageLoader().load(ad.icon).into(holder.icon);
            } else {
                App.getImageLoader().cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
        }
        if (holder.title != null) {
            holder.title.setText(ad.title);
        }
        if (holder.coin != null) {
            holder.coin.setText(ad.coin);
        }
        if (holder.coinImage != null) {
            // low_performance picks the unknown-coin image; otherwise the add-coin image is shown.
            if (ad.low_performance) {
                App.getImageLoader().load(R.drawable.img_coin_unknown).into(holder.coinImage);
            } else {
                App.getImageLoader().load(R.drawable.img_coin_add).into(holder.coinImage);
            }
        }
        if (holder.optionsButton != null) {
            holder.optionsButton.setColorFilter(ResourceUtils.getColor(R.color.text_grey), PorterDuff.Mode.SRC_ATOP);
            // Tagged with the same position as the card, so the options click resolves to this
            // item too.
            holder.optionsButton.setTag(position);
        }
        if (holder.doubleBonusIndicator != null) {
            // check double bonus
            if (ad.double_bonus) {
                holder.doubleBonusIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.doubleBonusIndicator.setVisibility(View.GONE);
            }
        }
    }

    public static class AdHolder {

        public TextView doubleBonusIndicator;
        public View loadingView;
        public CardView card;
        public ImageView icon;
        public ImageView coinImage;
        public TextView title;
        public TextView coin;
        public ImageView optionsButton;

        /**
         * findViewById returns null for ids the layout does not contain, which is why bind checks
         * every field before use.
         */
        public AdHolder(View itemView) {
            card = (CardView) itemView.findViewById(R.id.card);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            coinImage = (ImageView) itemView.findViewById(R.id.coin_image);
            title = (TextView) itemView.findViewById(R.id.title);
            coin = (TextView) itemView.findViewById(R.id.coin);
            optionsButton = (ImageView) itemView.findViewById(R.id.offer_ad_options);
            loadingView = itemView.findViewById(R.id.offer_ad_loading);
            doubleBonusIndicator = (TextView) itemView.findViewById(R.id.doble_bonus_indicator);
        }
    }
}
