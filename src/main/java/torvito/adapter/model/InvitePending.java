package torvito.adapter.model;

import android.view.View;

import torvito.adapter.holder.InviteViewHolder;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Referrer;

import com.moo.joy.cronus.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A referred friend whose gems are pending. The claim button shows only when the referrer has a
 * gem_url to claim; the gem figure is the profile's referral_gem.
 */
public class InvitePending {
    private final Referrer referrer;
    private final ProfileResponse profile;

    public InvitePending(Referrer referrer, ProfileResponse profile) {
        this.referrer = referrer;
        this.profile = profile;
    }

    public Referrer getReferrer() {
        return referrer;
    }

    public void bind(InviteViewHolder.PendingHolder holder, int position) {
        if (holder.name != null) {
            holder.name.setText(referrer.name);
        }
        if (holder.date != null) {
            holder.date.setText(DateFormat.getDateInstance().format(new Date(referrer.timestamp * 1000L)));
        }
        if (holder.gem != null && profile != null && profile.profile != null) {
            holder.gem.setText(holder.view.getContext().getString(R.string.invite_pending_gem, profile.profile.referral_gem));
        }
        if (holder.claim != null) {
            holder.claim.setTag(position);
            boolean claimable = referrer.gem_url != null && !referrer.gem_url.isEmpty();
            holder.claim.setEnabled(claimable);
            holder.claim.setText(claimable ? R.string.invite_claim : R.string.invite_waiting);
        }
    }
}
