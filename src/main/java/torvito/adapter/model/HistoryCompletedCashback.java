package torvito.adapter.model;

import torvito.adapter.holder.InviteViewHolder;
import torvito.backend.model.Cashback;

import com.moo.joy.cronus.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A paid cashback, shown in the completed row layout.
 */
public class HistoryCompletedCashback {
    private final Cashback cashback;

    public HistoryCompletedCashback(Cashback cashback) {
        this.cashback = cashback;
    }

    public Cashback getCashback() {
        return cashback;
    }

    public void bind(InviteViewHolder.CompletedHolder holder, int position) {
        if (holder.name != null) {
            holder.name.setText(cashback.title);
        }
        if (holder.date != null) {
            holder.date.setText(formatDate(cashback.timestamp));
        }
        if (holder.amount != null) {
            holder.amount.setText(holder.view.getContext().getString(R.string.cashback_coins, cashback.coins));
        }
    }

    /**
     * The timestamp is in epoch seconds as text; one that does not parse is shown as it is.
     */
    static String formatDate(String timestamp) {
        try {
            return DateFormat.getDateInstance().format(new Date(Long.parseLong(timestamp) * 1000L));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }
}
