package torvito.adapter.model;

import android.view.View;

import torvito.adapter.holder.InviteViewHolder;

/**
 * Placeholder row shown under a header while its section is still loading.
 */
public class InviteLoading {

    public void bind(InviteViewHolder.LoadingHolder holder, int position) {
        if (holder.progress != null) {
            holder.progress.setVisibility(View.VISIBLE);
        }
    }
}
