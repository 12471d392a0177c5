package common.EarnTab.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EarnTabViewHolder extends RecyclerView.ViewHolder {
    public EarnHeaderRenderer.HeaderHolder promoHolder;
    public EarnCountdownRenderer.CountdownHolder videoHolder;
    public GemRewardRenderer.GemHolder gemHolder;
    public NativeAdRenderer.NativeAdHolder cashbackHolder;
    public AffiliateRenderer.AffiliateHolder adsHolder;
    public LinkTitleRenderer.LoadingHolder trialPayHolder;
    public GigCatItem.GigCatHolder gigsHolder;
    public OfferAdItem.AdHolder ticketHolder;
    public VipRoamingPanel.VipViewHolder offerwallHolder;
    public QuestRenderer.QuestHolder affiliateHolder;

    public EarnTabViewHolder(View itemView) {
        super(itemView);
        promoHolder = new EarnHeaderRenderer.HeaderHolder(itemView);
        videoHolder = new EarnCountdownRenderer.CountdownHolder(itemView);
        gemHolder = new GemRewardRenderer.GemHolder(itemView);
        cashbackHolder = new NativeAdRenderer.NativeAdHolder(itemView);
        adsHolder = new AffiliateRenderer.AffiliateHolder(itemView);
        trialPayHolder = new LinkTitleRenderer.LoadingHolder(itemView);
        gigsHolder = new GigCatItem.GigCatHolder(itemView);
        ticketHolder = new OfferAdItem.AdHolder(itemView);
        offerwallHolder = new VipRoamingPanel.VipViewHolder(itemView);
        affiliateHolder = new QuestRenderer.QuestHolder(itemView);
    }
}
