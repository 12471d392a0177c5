package torvito.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.moo.joy.cronus.R;

/**
 * One holder for every invite row layout. Each part looks up its views in the inflated row, so
 * the parts are never null while the views a layout lacks are. The header, loading and completed
 * parts are also used by HistoryViewHolder.
 */
public class InviteViewHolder extends RecyclerView.ViewHolder {
    public final HeaderHolder headerHolder;
    public final LoadingHolder loadingHolder;
    public final ShareHolder shareHolder;
    public final PendingHolder pendingHolder;
    public final CompletedHolder completedHolder;

    public InviteViewHolder(View itemView) {
        super(itemView);
        headerHolder = new HeaderHolder(itemView);
        loadingHolder = new LoadingHolder(itemView);
        shareHolder = new ShareHolder(itemView);
        pendingHolder = new PendingHolder(itemView);
        completedHolder = new CompletedHolder(itemView);
    }

    public static class HeaderHolder {
        public final View view;
        public final TextView title;
        public final View tap;

        public HeaderHolder(View view) {
            this.view = view;
            title = (TextView) view.findViewById(R.id.header_title);
            tap = view.findViewById(R.id.tap);
        }
    }

    public static class LoadingHolder {
        public final View view;
        public final View progress;

        public LoadingHolder(View view) {
            this.view = view;
            progress = view.findViewById(R.id.loading_progress);
        }
    }

    public static class ShareHolder {
        public final View view;
        public final TextView code;
        public final View share;

        public ShareHolder(View view) {
            this.view = view;
            code = (TextView) view.findViewById(R.id.invite_code);
            share = view.findViewById(R.id.share);
        }
    }

    public static class PendingHolder {
        public final View view;
        public final TextView name;
        public final TextView date;
        public final TextView gem;
        public final TextView claim;

        public PendingHolder(View view) {
            this.view = view;
            name = (TextView) view.findViewById(R.id.row_name);
            date = (TextView) view.findViewById(R.id.row_date);
            gem = (TextView) view.findViewById(R.id.row_amount);
            claim = (TextView) view.findViewById(R.id.claim);
        }
    }

    public static class CompletedHolder {
        public final View view;
        public final TextView name;
        public final TextView date;
        public final TextView amount;

        public CompletedHolder(View view) {
            this.view = view;
            name = (TextView) view.findViewById(R.id.row_name);
            date = (TextView) view.findViewById(R.id.row_date);
            amount = (TextView) view.findViewById(R.id.row_amount);
        }
    }
}
