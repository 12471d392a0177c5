package torvito.adapter.model;

import torvito.adapter.holder.HistoryViewHolder;
import torvito.backend.model.Cashback;

import com.moo.joy.cronus.R;

/**
 * A cashback that is still pending. A highlighted row is drawn on the border background.
 */
public class HistoryPendingCashback {
    private final Cashback cashback;
    private final boolean highlight;

    public HistoryPendingCashback(Cashback cashback, boolean highlight) {
        this.cashback = cashback;
        this.highlight = highlight;
    }

    public Cashback getCashback() {
        return cashback;
    }

    public void bind(HistoryViewHolder.CashbackHolder holder, int position) {
        if (holder.name != null) {
            holder.name.setText(cashback.title);
        }
        if (holder.date != null) {
            holder.date.setText(HistoryCompletedCashback.formatDate(cashback.timestamp));
        }
        if (holder.amount != null) {
            holder.amount.setText(holder.view.getContext().getString(R.string.cashback_coins, cashback.coins));
        }
        if (holder.status != null) {
            holder.status.setText(R.string.cashback_status_pending);
        }
        if (highlight) {
            holder.view.setBackgroundResource(R.drawable.background_border);
        }
    }
}
