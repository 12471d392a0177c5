/*
 * Builds the rows of an invite screen from a profile and a referral history: an optional share
 * block, then a pending section and a completed section, each with a header or a loading
 * placeholder while data is missing. setProfile and setHistory each store their value and call
 * rebuildItems. rebuildItems reads both fields together with the cached notice, builds a new list
 * and posts it to the main looper to replace items and notify the view. View types tie each row
 * class to a layout and a sub-holder. onClick routes claim, header and share taps to the listener,
 * using the row found at the view's tag position.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torvito.adapter.holder.InviteViewHolder;
import torvito.adapter.model.InviteCompleted;
import torvito.adapter.model.InviteHeader;
import torvito.adapter.model.InviteLoading;
import torvito.adapter.model.InvitePending;
import torvito.adapter.model.InviteShare;
import torvito.backend.NoticeBackend;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Referrer;

import com.moo.joy.cronus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter is registered as the click listener on header tap, share and claim views, and tells
 * them apart by view id.
 */
public class InviteAdapter extends RecyclerView.Adapter<InviteViewHolder> implements View.OnClickListener {
    public interface Listener {
        /**
         * Gets the header's own type: 1 for the pending section, 2 for the completed section.
         */
        public void onHeaderTap(int type);

        /**
         * Receives the adapter's current profile, not anything taken from the tapped row.
         */
        public void onShare(ProfileResponse profile);

        /**
         * Receives the referrer of the pending row whose claim view was tapped.
         */
        public void onClaim(Referrer referrer);
    }

    private final Context context;
    private final Listener listener;
    /**
     * When 1, rebuildItems lists only pending referrers, with no headers or share block; other
     * values show the full screen.
     */
    private final int type;

    private List<Object> items = new ArrayList<Object>();
    private ProfileResponse profile;
    private HistoryResponse history;

    public InviteAdapter(Context context, Listener listener, int type) {
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    /**
     * The profile is also handed to each pending row, so a new profile rebuilds those rows as well
     * as the share block.
     */
    public void setProfile(ProfileResponse profile) {
        this.profile = profile;
        rebuildItems();
    }

    public void setHistory(HistoryResponse history) {
        this.history = history;
        rebuildItems();
    }


    /**
     * Reads profile, history and the cached notice at call time, so the list reflects whichever
     * values are current when it runs.
     */
    public void rebuildItems() {
        // Built apart from the shown list, which only the main thread replaces.
        final List<Object> items = new ArrayList<Object>();

        // Pending-only tab: all pending referrers, without headers
        if (type == 1) {
            // A null or empty pending array leaves this tab with an empty list, and entries that
            // are not Referrer are skipped.
            if (history != null && history.pending != null && history.pending.length > 0) {
                List<Referrer> pendingList = new ArrayList<Referrer>();
                for (Object item : history.pending) {
                    if (item instanceof Referrer) {
                        pendingList.add((Referrer) item);
                    }
                }

                // Sorts newest first by the referrer's int timestamp, so 300 comes before 120.
                Collections.sort(pendingList, new Comparator<Referrer>() {
                    @Override
                    public int compare(Referrer dataA, Referrer dataB) {
                        return dataB.timestamp - dataA.timestamp;
                    }
                });

                for (Referrer item : pendingList) {
                    items.add(new InvitePending(item, profile));
                }
            }
        } else {
            // The notice is read once per rebuild, and a null notice hides the share block.
            NoticeResponse notice = NoticeBackend.getCachedNotice();
            // Share `invite` block
            if (profile != null) {
                if (notice != null && notice.allow_invite) {
                    items.add(new InviteShare(profile));
                }
            }

            // A null pending array means still loading and gets a header plus a loading row. An
            // empty array adds no pending section at all.
            if (history != null && history.pending != null) {
                if (history.pending.length > 0) {
                    List<Object> pendingList = new ArrayList<Object>();
                    for (Object item : history.pending) {
                        if (item instanceof Referrer) {
                            pendingList.add(new InvitePending(
                                    (Referrer) item, profile));
                        }
                    }

                    if (!pendingList.isEmpty()) {
                        // Sort pending list
                        Collections.sort(pendingList, new Comparator<Object>() {
                            @Override
                            public int compare(Object dataA, Object dataB) {
                                // Compare date
                                int tsA = 0;
                                if (dataA instanceof InvitePending) {
                                    tsA = ((InvitePending) dataA).getReferrer().timestamp;
                                }

                                int tsB = 0;
                                if (dataB instanceof InvitePending) {
                                    tsB = ((InvitePending) dataB).getReferrer().timestamp;
                                }

                                return tsB - tsA;
                            }
                        });
                        // At most five pending rows are shown, and the header's flag tells it more
                        // exist. With 7 pending referrers, canExpand is true and only the five
                        // newest rows remain.
                        boolean canExpand = pendingList.size() > 5;
                        if (canExpand) {
                            pendingList = pendingList.subList(0, 5);
                        }

                        if (!pendingList.isEmpty()) {
                            items.add(new InviteHeader(
                                    1, canExpand));
                            items.addAll(pendingList);
                        }
                    }
                }
            } else {
                items.add(new InviteHeader(
                        1, false));
                items.add(new InviteLoading());
            }

            // Completed rows are not capped. A completed header is added only when at least one
            // Referrer entry produced a row.
            if (history != null && history.completed != null) {
                if (history.completed.length > 0) {
                    List<Object> completedList = new ArrayList<Object>();
                    for (Object item : history.completed) {
                        if (item instanceof Referrer) {
                            completedList.add(new InviteCompleted(
                                    (Referrer) item));
                        }
                    }

                    if (!completedList.isEmpty()) {
                        // Sort completed list
                        Collections.sort(completedList, new Comparator<Object>() {
                            @Override
                            public int compare(Object dataA, Object dataB) {
                                // Compare date
                                int tsA = 0;
                                if (dataA instanceof InviteCompleted) {
                                    tsA = ((InviteCompleted) dataA).getReferrer().timestamp;
                                }

                                int tsB = 0;
                                if (dataB instanceof InviteCompleted) {
                                    tsB = ((InviteCompleted) dataB).getReferrer().timestamp;
                                }

                                return tsB - tsA;
                            }
                        });

                        if (!completedList.isEmpty()) {
                            items.add(new InviteHeader(
                                    2, false));
                            items.addAll(completedList);
                        }
                    }
                }
            } else {
                // While history or its completed array is absent, the completed section shows its
                // header and a loading row.
                items.add(new InviteHeader(
                        2, false));
                items.add(new InviteLoading());
            }
        }

        // The new list is shown and the adapter notified together on the main looper, because a
        // rebuild can start from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // Swapping the list and calling notifyDataSetChanged in one main-thread task keeps the
        // item count and the data in step. When several rebuilds are queued, the last list posted
        // is the one shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InviteAdapter.this.items = items;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null for a position at or past the end, so taps tagged with a stale position find no
     * row.
     */
    public Object getItem(int position) {
        int size = items.size();
        if (size > 0 && position < size) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Empties the current list in place and notifies the view. A rebuild already posted still
     * replaces the list afterwards.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Works like clear but without notifying, so the caller must notify before the RecyclerView
     * next reads the count.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Type numbers must match getItemViewType: 1 header, 2 completed, 3 pending, 4 loading, 5
     * share.
     */
    public InviteViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        int layoutId = 0;

        switch (type) {
            case 1:
                layoutId = R.layout.layout_invite_header;
                break;
            case 3:
                layoutId = R.layout.layout_invite_pending;
                break;
            case 2:
                layoutId = R.layout.layout_invite_complete;
                break;
            case 4:
                layoutId = R.layout.layout_loading;
                break;
            case 5:
                layoutId = R.layout.layout_invite_share;
                break;
            default:
                break;
        }

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        InviteViewHolder holder = new InviteViewHolder(v);
        // Listeners go only on the clickable views the holder found. onClick expects each of them
        // to carry its row position as an Integer tag.
        if (holder.headerHolder.tap != null) {
            holder.headerHolder.tap.setOnClickListener(this);
        }

        if (holder.shareHolder.share != null) {
            holder.shareHolder.share.setOnClickListener(this);
        }

        if (holder.pendingHolder.claim != null) {
            holder.pendingHolder.claim.setOnClickListener(this);
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(InviteViewHolder viewHolder, int position) {
        bindItemViewHolder(viewHolder, position);
    }

    @Override
    public InviteViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    /**
     * Each branch casts the row to the class getItemViewType matched, so the two methods must
     * change together when a row class is added.
     */
    public void bindItemViewHolder(InviteViewHolder holder, int position) {
        final Object item = items.get(position);

        int type = getItemViewType(position);
        if (type == 1) {
            ((InviteHeader) item).bind(holder.headerHolder, position);
        } else if (type == 2) {
            ((InviteCompleted) item).bind(holder.completedHolder, position);
        } else if (type == 3) {
            ((InvitePending) item).bind(holder.pendingHolder, position);
        } else if (type == 5) {
            ((InviteShare) item).bind(holder.shareHolder, position);
        }

        else if (type == 4) {
            ((InviteLoading) item).bind(holder.loadingHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row of any other class falls back to the base view type, which no branch of
        // bindItemViewHolder handles.
        Object item = items.get(position);
        if (item instanceof InviteHeader) {
            return 1;
        }

        if (item instanceof InviteCompleted) {
            return 2;
        }

        if (item instanceof InvitePending) {
            return 3;
        }

        if (item instanceof InviteShare) {
            return 5;
        }

        if (item instanceof InviteLoading) {
            return 4;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // The listener is final, so a null passed to the constructor disables every tap.
        if (listener == null) {
            return;
        }

        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        // The position comes from the tapped view's tag and may be out of range, in which case
        // getItem returns null.
        int position = (Integer) tag;
        Object item = getItem(position);

        int id = v.getId();
        // This branch casts the row to InvitePending, so a claim view's tag must point at a
        // pending row.
        if (id == R.id.claim) {
            listener.onClaim(
                    ((InvitePending) item).getReferrer());
        } else if (id == R.id.tap) {
            if (item instanceof InviteHeader) {
                listener.onHeaderTap(
                        ((InviteHeader) item).getType());
            }
        } else if (id == R.id.share) {
            // Share passes the stored profile, which is still null if setProfile was never called.
            listener.onShare(profile);
        }
    }
}
