/*
 * Gives offer and affiliate items 4 spans and gig category items 3 spans, so three or four of them
 * add up to the 12 spans taken by every other item, including a null lookup result.
 */
package common.EarnTab.ui;

import android.support.v7.widget.GridLayoutManager;

public class EarnSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  private OfferFeedAdapter adapter;
  public EarnSpanSizeLookup(OfferFeedAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public int getSpanSize(int position) {
    Object bean = adapter.getItem(position);
    if (bean != null) {
      if (bean instanceof OfferAdItem) {
        return 4;
      } else if (bean instanceof AffiliateRenderer) {
        return 4;
      } else if (bean instanceof GigCatItem) {
        return 3;
      }
    }

    return 12;
  }
}
