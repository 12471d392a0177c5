package torvito.adapter.model;

import torvito.adapter.holder.InviteViewHolder;
import torvito.backend.model.ProfileResponse;

/**
 * The share block at the top of the invite tab, showing the member's invite code.
 */
public class InviteShare {
    private final ProfileResponse profile;

    public InviteShare(ProfileResponse profile) {
        this.profile = profile;
    }

    public void bind(InviteViewHolder.ShareHolder holder, int position) {
        if (holder.code != null && profile != null && profile.profile != null) {
            holder.code.setText(profile.profile.invite_code);
        }
        if (holder.share != null) {
            holder.share.setTag(position);
        }
    }
}
