package torvito.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.moo.joy.cronus.R;

/**
 * Holder for the cashback history rows. Headers, loading rows and completed rows share their
 * parts with InviteViewHolder; pending cashback rows have their own.
 */
public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final InviteViewHolder.HeaderHolder headerHolder;
    public final InviteViewHolder.LoadingHolder loadingHolder;
    public final CashbackHolder pendingHolder;
    public final InviteViewHolder.CompletedHolder completedHolder;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        headerHolder = new InviteViewHolder.HeaderHolder(itemView);
        loadingHolder = new InviteViewHolder.LoadingHolder(itemView);
        pendingHolder = new CashbackHolder(itemView);
        completedHolder = new InviteViewHolder.CompletedHolder(itemView);
    }

    public static class CashbackHolder {
        public final View view;
        public final TextView name;
        public final TextView date;
        public final TextView amount;
        public final TextView status;

        public CashbackHolder(View view) {
            this.view = view;
            name = (TextView) view.findViewById(R.id.row_name);
            date = (TextView) view.findViewById(R.id.row_date);
            amount = (TextView) view.findViewById(R.id.row_amount);
            status = (TextView) view.findViewById(R.id.row_status);
        }
    }
}
