/*
 * Loads the user's cashback history into a list, or shows an empty message. onActivityCreated
 * creates a BackgroundWorker and looks up a ProfileBackend and a HistoryAdapter under string keys,
 * creating and registering each one only if absent. Every onResume and every retry tap runs the
 * "profile_backend.get_history" action; runTask answers it with fetchHistory("cashback"), and
 * onTaskFinished picks the list or the empty state. The host activity must implement
 * OnHistoryListener. Only an instance with type -1, the value used when no "type" argument is
 * given, clears the list on reload and releases the shared objects on destroy.
 */
package torvito.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.activity.PendingActivity;
import torvito.adapter.HistoryAdapter;
import torvito.backend.ProfileBackend;
import torvito.backend.model.Cashback;
import torvito.backend.model.HistoryResponse;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.listener.OnHistoryListener;

import com.moo.joy.cronus.R;

public class HistoryTabFragment extends Fragment implements View.OnClickListener, HistoryAdapter.Listener, BackgroundWorker.Callbacks {

    private TextView errorLabel;
    private View errorView;
    private View loadingView;
    private ProgressBar loadingIndicator;
    private Button retryButton;
    private RecyclerView recyclerView;

    private boolean reloadPending;

    /**
     * -1 when the arguments lack "type"; only that value clears the list on reload and triggers
     * the cleanup in onDestroy.
     */
    private int type;

    private HistoryAdapter historyAdapter;
    private BackgroundWorker backgroundWorker;
    private OnHistoryListener historyListener;
    /**
     * Stored with the worker under "profile_backend.history"; onDestroy cancels its request.
     */
    private ProfileBackend historyBackend;
    private ProfileBackend historyBackendSecondary;

    /**
     * Null arguments become an empty bundle, so type then stays -1.
     */
    public static HistoryTabFragment newInstance(Bundle arguments) {
        arguments = arguments == null ? new Bundle() : arguments;
        HistoryTabFragment fragment = new HistoryTabFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = -1;

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("type")) {
            type = arguments.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // New rows animate in over 1000 ms.
        itemAnimator.setAddDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);

        loadingView = view.findViewById(R.id.loading);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loading_indicator);

        errorView = view.findViewById(R.id.error);
        errorLabel = (TextView) view.findViewById(R.id.error_label);
        retryButton = (Button) view.findViewById(R.id.retry);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new worker is made each time the activity is created. Because each object is looked up
        // by key before it is created, one already registered under that key is reused rather than
        // replaced.
        backgroundWorker = new BackgroundWorker(getActivity());

        historyBackend = (ProfileBackend) backgroundWorker.getBackend("profile_backend.history");
        if (historyBackend == null) {
            historyBackend = new ProfileBackend(getContext());
            backgroundWorker.putBackend("profile_backend.history", historyBackend);
        }

        historyAdapter = (HistoryAdapter) backgroundWorker.getBackend("history_adapter");
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(getContext(), this, type);
            backgroundWorker.putBackend("history_adapter", historyAdapter);
        }

        recyclerView.setAdapter(historyAdapter);

        // Same key as above, so the backend that performs the fetches is the one cancelled and
        // removed in onDestroy.
        historyBackendSecondary = (ProfileBackend) backgroundWorker.getBackend("profile_backend.history");
        if (historyBackendSecondary == null) {
            historyBackendSecondary = new ProfileBackend(getContext());
            backgroundWorker.putBackend("profile_backend.history", historyBackendSecondary);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching fails with a ClassCastException naming the activity when it does not implement
        // OnHistoryListener.
        try {
            historyListener = (OnHistoryListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnHistoryListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending reload empties the list first, but only for type -1; the fetch below runs on
        // every resume either way.
        if (reloadPending && type == -1) {
            reloadPending = false;
            historyAdapter.clear();
        }

        backgroundWorker.execute("profile_backend.get_history", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so the retry button only responds while the fragment is started.
        retryButton.setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the type -1 instance removes the shared keys and releases the adapter and backend;
        // other types leave them registered.
        if (type == -1) {
            if (backgroundWorker != null) {
                backgroundWorker.removeBackend("history_adapter");
                backgroundWorker.removeBackend("profile_backend.history");
            }

            if (historyAdapter != null) {
                historyAdapter.release();
                historyAdapter = null;
            }

            if (historyBackend != null) {
                historyBackend.cancelInfoRequest();
                historyBackend = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the same fetch as onResume.
        if (v.getId() == R.id.retry) {
            backgroundWorker.execute("profile_backend.get_history", null, this);
        }
    }

    @Override
    public void onHeaderTap(int type) {
        // The tapped header's type, which shadows this fragment's field, is what goes to
        // PendingActivity.
        Logger.debug("onMoreButtonClick:" + type);

        Intent intent = new Intent(getContext(), PendingActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public Result runTask(String action, Bundle data) {
        // Answers the action names given to backgroundWorker.execute and returns null for unknown
        // ones. If the backend was cleared, it is recreated and registered again before fetching.
        switch (action) {
            case "profile_backend.get_history" : {
                if (historyBackendSecondary == null) {
                    historyBackendSecondary = new ProfileBackend(getContext());
                    backgroundWorker.putBackend("profile_backend.history", historyBackendSecondary);
                }
                return historyBackendSecondary.fetchHistory("cashback");
            }
        }
        return null;
    }

    @Override
    public void onTaskFinished(String action, Result result) {
        switch (action) {
            case "profile_backend.get_history" : {
                // A null or failed result leaves the views unchanged. On success, the list is
                // shown when completed or pending holds at least one Cashback. Entries of other
                // types do not count, so lists holding only such entries lead to the empty state.
                if (result != null && result.isSuccess()) {
                    HistoryResponse history = (HistoryResponse) result.getData();
                    boolean completedEmpty = true;

                    for (Object entry : history.completed) {
                        if (entry instanceof Cashback) {
                            completedEmpty = false;
                        }
                    }

                    boolean pendingEmpty = true;

                    for (Object entry : history.pending) {
                        if (entry instanceof Cashback) {
                            pendingEmpty = false;
                        }
                    }

                    if (!completedEmpty || !pendingEmpty) {
                        showHistory(history);
                    } else {
                        showEmptyState();
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing once the adapter has been released. Otherwise it hides the loading and error
     * views, shows the list and gives the response to the adapter.
     */
    public void showHistory(HistoryResponse history) {
        if (historyAdapter != null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                // Only loadingView is null-checked, so this relies on the indicator being present
                // whenever the loading view is.
                loadingIndicator.setVisibility(View.GONE);
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }

            historyAdapter.setHistory(history);
        }
    }

    /**
     * Reuses the error view as the empty message: the retry button is hidden and the label gets
     * R.string.history_tab_empty. The loading container stays visible with only its spinner
     * hidden.
     */
    public void showEmptyState() {
        if (loadingView != null) {
            loadingIndicator.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }

        if (errorLabel != null) {
            errorLabel.setText(R.string.history_tab_empty);
        }

        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
