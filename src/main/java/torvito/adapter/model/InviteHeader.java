package torvito.adapter.model;

import android.view.View;

import torvito.adapter.holder.InviteViewHolder;

import com.moo.joy.cronus.R;

/**
 * Section header. Type 1 is the pending referrers, 2 the completed rows, 3 the pending
 * cashbacks. The "see all" tap shows only when the section holds more rows than it lists.
 */
public class InviteHeader {
    private final int type;
    private final boolean canExpand;

    public InviteHeader(int type, boolean canExpand) {
        this.type = type;
        this.canExpand = canExpand;
    }

    public InviteHeader(int type) {
        this(type, false);
    }

    public int getType() {
        return type;
    }

    public void bind(InviteViewHolder.HeaderHolder holder, int position) {
        if (holder.title != null) {
            holder.title.setText(type == 2 ? R.string.invite_header_completed : R.string.invite_header_pending);
        }
        if (holder.tap != null) {
            holder.tap.setTag(position);
            holder.tap.setVisibility(canExpand ? View.VISIBLE : View.GONE);
        }
    }
}
