/*
 * Turns a cashback history response into a flat list of rows for a RecyclerView: section headers,
 * loading placeholders, pending rows and completed rows. setHistory stores the response and calls
 * rebuildItems, which builds a fresh list on the caller's thread and posts it to the main looper.
 * There it replaces items and notifies the view. getItemViewType maps each row's class to a view
 * type, createItemViewHolder inflates the layout for that type, and bindItemViewHolder casts the
 * row back and binds it. Header taps come back through onClick, which finds the row by the view's
 * tag and reports the header's type to the listener.
 */
package torvito.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import torvito.adapter.holder.HistoryViewHolder;
import torvito.adapter.model.HistoryCompletedCashback;
import torvito.adapter.model.HistoryPendingCashback;
import torvito.adapter.model.InviteHeader;
import torvito.adapter.model.InviteLoading;
import torvito.backend.model.Cashback;
import torvito.backend.model.HistoryResponse;

import com.moo.joy.cronus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter is the single click handler for every header tap view, and registers itself on those
 * views when holders are created.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> implements View.OnClickListener {
    /**
     * Receives the type stored in the tapped header, which rebuildItems sets to 3 for the pending
     * section and 2 for the completed section.
     */
    public interface Listener {
        public void onHeaderTap(int type);
    }

    private Context context;
    private Listener listener;
    private HistoryResponse history;
    /**
     * rebuildItems replaces this list as a whole on the main thread rather than editing it, while
     * release and clear empty it in place.
     */
    private List<Object> items = new ArrayList<Object>();

    /**
     * When 3, rebuildItems shows only pending rows with no headers; any other value shows both
     * sections.
     */
    private int tabType;

    public HistoryAdapter(Context context, Listener listener, int tabType) {
        this.context = context;
        this.listener = listener;
        this.tabType = tabType;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, int position) {
        bindItemViewHolder(viewHolder, position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    /**
     * Null is accepted. With a tab type other than 3 it shows both headers with loading rows; with
     * tab type 3 it shows nothing.
     */
    public void setHistory(HistoryResponse history) {
        this.history = history;
        rebuildItems();
    }

    /**
     * Each rebuild starts a new list, so the list reflects only the current history. The pending
     * section is always placed before the completed one.
     */
    private void rebuildItems() {
        // Built apart from the shown list, which only the main thread replaces.
        final List<Object> items = new ArrayList<Object>();
        // Pending-only tab: all pending cashbacks, without headers
        if (tabType == 3) {
            // A null or empty pending array leaves this tab with an empty list.
            if (history != null && history.pending != null && history.pending.length > 0) {
                List<Cashback> pendingList = new ArrayList<Cashback>();
                // Entries that are not Cashback are skipped.
                for (Object item : history.pending) {
                    if (item instanceof Cashback) {
                        pendingList.add((Cashback) item);
                    }
                }

                // Sorts newest first, so a larger timestamp comes earlier: "200" sorts before
                // "150". Timestamp strings are parsed as ints, and one that does not parse counts
                // as 0.
                Collections.sort(pendingList, new Comparator<Cashback>() {
                    @Override
                    public int compare(Cashback object, Cashback another) {
                        // Compare timestamps
                        int tsA = 0;
                        try {
                            tsA = Integer.valueOf(object.timestamp);
                        } catch (NumberFormatException e) {
                        }

                        int tsB = 0;
                        try {
                            tsB = Integer.valueOf(another.timestamp);
                        } catch (NumberFormatException e) {
                        }

                        return tsB - tsA;
                    }
                });

                for (Cashback item : pendingList) {
                    items.add(new HistoryPendingCashback(item, false));
                }
            }
        } else {
            // A null pending array means the data is still loading and gets placeholders. An empty
            // one means there is nothing to show, so the pending section is left out entirely.
            if (history != null && history.pending != null) {
                if (history.pending.length > 0) {
                    List<Cashback> pendingList = new ArrayList<Cashback>();
                    for (Object item : history.pending) {
                        if (item instanceof Cashback) {
                            pendingList.add((Cashback) item);
                        }
                    }

                    if (!pendingList.isEmpty()) {
                        Collections.sort(pendingList, new Comparator<Cashback>() {
                            @Override
                            public int compare(Cashback object, Cashback another) {
                                // Compare timestamps
                                int tsA = 0;
                                try {
                                    tsA = Integer.valueOf(object.timestamp);
                                } catch (NumberFormatException e) {
                                }

                                int tsB = 0;
                                try {
                                    tsB = Integer.valueOf(another.timestamp);
                                } catch (NumberFormatException e) {
                                }

                                return tsB - tsA;
                            }
                        });
                        // Only the five newest pending rows are listed, and the header's flag
                        // records that more exist. With 8 pending cashbacks, canExpand is true and
                        // the three oldest are dropped here.
                        boolean canExpand = pendingList.size() > 5;
                        if (canExpand) {
                            pendingList = pendingList.subList(0, 5);
                        }

                        if (!pendingList.isEmpty()) {
                            items.add(new InviteHeader(
                                    3, canExpand));

                            for (Cashback item : pendingList) {
                                items.add(new HistoryPendingCashback(item, false));
                            }
                        }
                    }
                }
            } else {
                // While history or its pending array is absent, the pending section shows its
                // header followed by a loading row.
                items.add(new InviteHeader(
                        3, false));
                items.add(new InviteLoading());
            }

            // All completed rows are kept, with no five-row limit, and only Cashback entries
            // produce rows.
            if (history != null && history.completed != null) {
                if (history.completed.length > 0) {
                    List<Object> completedList = new ArrayList<Object>();
                    for (Object item : history.completed) {
                        if (item instanceof Cashback) {
                            Cashback cashback = (Cashback) item;
                            completedList.add(new HistoryCompletedCashback(cashback));
                        }
                    }

                    if (!completedList.isEmpty()) {
                        // Sort completed list
                        Collections.sort(completedList, new Comparator<Object>() {
                            @Override
                            public int compare(Object object, Object another) {
                                // Compare timestamps
                                int tsA = 0;
                                if (object instanceof HistoryCompletedCashback) {
                                    try {
                                        tsA = Integer.valueOf(
                                                ((HistoryCompletedCashback) object).getCashback().timestamp);
                                    } catch (NumberFormatException e) {
                                    }
                                }

                                int tsB = 0;
                                if (another instanceof HistoryCompletedCashback) {
                                    try {
                                        tsB = Integer.valueOf(
                                                ((HistoryCompletedCashback) another).getCashback().timestamp);
                                    } catch (NumberFormatException e) {
                                    }
                                }

                                return tsB - tsA;
                            }
                        });

                        // This header is added only once at least one completed row exists, so an
                        // empty completed array produces no section.
                        items.add(new InviteHeader(
                                2));
                        items.addAll(completedList);
                    }
                }
            } else {
                // Same placeholder pair as the pending section, here for the completed section.
                items.add(new InviteHeader(
                        2, false));
                items.add(new InviteLoading());
            }
        }

        // The rebuild may run off the main thread, so the new list is shown and the adapter
        // notified together on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        // The fresh list is swapped in and notifyDataSetChanged runs in the same main-thread task,
        // so the RecyclerView never reads a count that disagrees with the list. Each rebuild posts
        // its own task, so when several are queued the last one posted is what stays shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HistoryAdapter.this.items = items;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null for a position at or beyond the end, which lets onClick ignore taps carrying a
     * stale position after the list shrank.
     */
    public Object getItem(int position) {
        int size = items.size();
        if (size > 0 && position < size) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Empties the list without notifying and drops the listener, after which onClick returns early
     * on every tap. A rebuild already posted still replaces the list when it runs.
     */
    public void release() {
        items.clear();
        listener = null;
    }

    /**
     * Empties the current list in place and tells the view. A rebuild posted earlier still
     * installs its own list afterwards.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Type numbers must match getItemViewType: 1 header, 2 loading, 3 pending, 4 completed.
     */
    public HistoryViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        int layoutId = 0;

        switch (type) {
            case 1:
                layoutId = R.layout.layout_invite_header;
                break;
            case 3:
                layoutId = R.layout.layout_history_cashback;
                break;
            case 4:
                layoutId = R.layout.layout_invite_complete;
                break;
            case 2:
                layoutId = R.layout.layout_loading;
                break;
            default:
                break;
        }

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        HistoryViewHolder holder = new HistoryViewHolder(v);
        // The listener is attached only when the holder found a tap view. onClick expects that
        // view's tag to hold the row position as an Integer.
        if (holder.headerHolder.tap != null) {
            holder.headerHolder.tap.setOnClickListener(this);
        }

        return holder;
    }

    /**
     * Each branch casts the row to the class that getItemViewType matched for this position, and
     * binds it with the sub-holder for that layout.
     */
    public void bindItemViewHolder(HistoryViewHolder holder, int position) {
        final Object item = items.get(position);

        int type = getItemViewType(position);
        if (type == 1) {
            ((InviteHeader) item).bind(holder.headerHolder, position);
        } else if (type == 2) {
            ((InviteLoading) item).bind(holder.loadingHolder, position);
        } else if (type == 3) {
            ((HistoryPendingCashback) item).bind(holder.pendingHolder, position);
        } else if (type == 4) {
            ((HistoryCompletedCashback) item).bind(holder.completedHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in a fixed order, and a row of any other class falls back to the base view
        // type.
        Object item = items.get(position);
        if (item instanceof InviteHeader) {
            return 1;
        }

        if (item instanceof HistoryPendingCashback) {
            return 3;
        }

        if (item instanceof HistoryCompletedCashback) {
            return 4;
        }

        if (item instanceof InviteLoading) {
            return 2;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        // The tag is read as the adapter position. getItem returns null if it is out of range, and
        // then no branch below runs.
        int position = (Integer) tag;
        Object item = getItem(position);

        int id = v.getId();
        // Only header tap views are handled; other tagged views are ignored.
        if (id == R.id.tap) {
            if (item instanceof InviteHeader) {
                listener.onHeaderTap(
                        ((InviteHeader) item).getType());
            }
        }
    }
}
