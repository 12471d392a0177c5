package torvito.adapter.model;

import torvito.adapter.holder.InviteViewHolder;
import torvito.backend.model.Referrer;

import com.moo.joy.cronus.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A referred friend whose gems have been claimed.
 */
public class InviteCompleted {
    private final Referrer referrer;

    public InviteCompleted(Referrer referrer) {
        this.referrer = referrer;
    }

    public Referrer getReferrer() {
        return referrer;
    }

    public void bind(InviteViewHolder.CompletedHolder holder, int position) {
        if (holder.name != null) {
            holder.name.setText(referrer.name);
        }
        if (holder.date != null) {
            holder.date.setText(DateFormat.getDateInstance().format(new Date(referrer.timestamp * 1000L)));
        }
        if (holder.amount != null) {
            holder.amount.setText(R.string.invite_header_completed);
        }
    }
}
