/*
 * Binds one gig category's title, icon and maximum coin reward to a GigCatHolder, and tags the
 * container with the item's position. OfferFeedAdapter reads that tag on click and asks getUrl()
 * for the page to open.
 */
package common.EarnTab.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import torvito.core.App;

import com.moo.joy.cronus.R;

import common.Gigs.backend.GigsCatResponse;

import java.text.NumberFormat;
import java.util.Locale;

public class GigCatItem {

    private final GigsCatResponse gigCat;

    public GigCatItem(GigsCatResponse gigCat) {
        this.gigCat = gigCat;
    }

    public void bind(GigCatHolder holder, int position) {
        if (holder.title != null) {
            holder.title.setText(gigCat.title);
        }
        if (holder.icon != null) {
            App.getImageLoader().load(gigCat.icon).into(holder.icon);
        }
        if (holder.container != null) {
            holder.container.setTag(position);
        }
        if (holder.maxCoin != null) {
            // Locale.US is pinned so the digit grouping is the same on every device, for example
            // 12500 shows as "12,500".
            holder.maxCoin.setText(NumberFormat.getNumberInstance(Locale.US).format(gigCat.max_coin));
        }
    }

    /**
     * Read by OfferFeedAdapter.onClick when the gig category container is tapped.
     */
    public String getUrl() {
        return gigCat.url;
    }

    public static class GigCatHolder {

        public View container;
        public TextView title;
        public ImageView icon;
        public TextView maxCoin;

        public GigCatHolder(View itemView) {
            container = itemView.findViewById(R.id.gig_cat_container);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            maxCoin = (TextView) itemView.findViewById(R.id.coin_max);
        }
    }
}
