/*
 * Gathers the holders of all the earn feed's item renderers around one item view, so the adapter
 * uses a single ViewHolder class and binds whichever sub-holder an item's type needs.
 */
package common.EarnTab.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EarnTabViewHolder extends RecyclerView.ViewHolder {
    public EarnHeaderRenderer.HeaderHolder headerHolder;
    public EarnCountdownRenderer.CountdownHolder countdownHolder;
    public GemRewardRenderer.GemHolder gemHolder;
    public NativeAdRenderer.NativeAdHolder nativeAdHolder;
    public AffiliateRenderer.AffiliateHolder affiliateHolder;
    public LinkTitleRenderer.LoadingHolder loadingHolder;
    public GigCatItem.GigCatHolder gigsHolder;
    public OfferAdItem.AdHolder offerAdHolder;
    public VipRoamingPanel.VipViewHolder vipHolder;
    public QuestRenderer.QuestHolder questHolder;

    /**
     * All ten sub-holders are built from the same itemView for every item, whatever layout that
     * view was inflated from.
     */
    public EarnTabViewHolder(View itemView) {
        super(itemView);
        headerHolder = new EarnHeaderRenderer.HeaderHolder(itemView);
        countdownHolder = new EarnCountdownRenderer.CountdownHolder(itemView);
        gemHolder = new GemRewardRenderer.GemHolder(itemView);
        nativeAdHolder = new NativeAdRenderer.NativeAdHolder(itemView);
        affiliateHolder = new AffiliateRenderer.AffiliateHolder(itemView);
        loadingHolder = new LinkTitleRenderer.LoadingHolder(itemView);
        gigsHolder = new GigCatItem.GigCatHolder(itemView);
        offerAdHolder = new OfferAdItem.AdHolder(itemView);
        vipHolder = new VipRoamingPanel.VipViewHolder(itemView);
        questHolder = new QuestRenderer.QuestHolder(itemView);
    }
}
