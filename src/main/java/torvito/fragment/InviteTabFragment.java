/*
 * Shows one tab of referral history and keeps it current. onActivityCreated takes a ProfileBackend
 * and an InviteAdapter from the worker's store, or creates and stores them. Each onResume then
 * shows the list with the stored profile and runs the "profile_backend.history_invite" key.
 * runTask does the fetch for that key, and onTaskFinished turns its Result into either a filled
 * list or an empty message. Adapter callbacks drive the rest: a claim runs
 * "profile_backend.update_gem" with the referrer's gem_url, and a successful claim fetches the
 * history again. The retry button is forwarded to the host, which onAttach requires to implement
 * OnHistoryListener.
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
import torvito.adapter.InviteAdapter;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Referrer;
import torvito.backend.model.Response;
import torvito.core.BackgroundWorker;
import torvito.core.Logger;
import torvito.core.Result;
import torvito.listener.OnHistoryListener;
import torvito.util.ResourcesUtil;
import torvito.util.Utils;

import com.moo.joy.cronus.R;

/**
 * Referral history tab. Its backend and adapter live in the BackgroundWorker store under fixed
 * keys, so a recreated view of the same instance reuses them. Each instance removes them in
 * onDestroy.
 */
public class InviteTabFragment extends Fragment implements View.OnClickListener, InviteAdapter.Listener, BackgroundWorker.Callbacks {
    /**
     * Created anew in every onActivityCreated, so onResume and the adapter callbacks rely on that
     * having run first. onDestroy checks it for null because the view may never have been made.
     */
    private BackgroundWorker worker;
    private OnHistoryListener historyListener;
    private RecyclerView recyclerView;

    private View loadingView, errorView;
    private ProgressBar loadingIndicator;
    private Button retryButton;
    private TextView errorLabel;

    private ProfileResponse profile;
    private InviteAdapter adapter;
    private ProfileBackend profileBackend;

    /**
     * Read once in onCreate. It reaches the adapter only when this instance creates the adapter,
     * so a reused stored adapter keeps the type it was built with.
     */
    private int tabType;
    /**
     * Only onResume reads and clears this flag; while it is false, resume never clears the
     * adapter.
     */
    private boolean pendingRefresh;

    /**
     * A null args is replaced by an empty Bundle, so getArguments in onCreate is non-null and,
     * without a "type" key, tabType stays -1.
     */
    public static InviteTabFragment newInstance(Bundle args) {
        if (args == null) args = new Bundle();
        InviteTabFragment fragment = new InviteTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // -1 means no "type" argument was given. It is the only value for which onResume clears
        // the adapter on a pending refresh.
        tabType = -1;
        if (args != null && args.containsKey("type")) {
            tabType = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // New rows animate in over 1000 ms.
        animator.setAddDuration(1000);
        recyclerView.setItemAnimator(animator);

        loadingView = rootView.findViewById(R.id.loading);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
        errorView = rootView.findViewById(R.id.error);
        errorLabel = (TextView) rootView.findViewById(R.id.error_label);
        retryButton = (Button) rootView.findViewById(R.id.retry);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The worker is new, but the lookups below go by key, so an adapter and backend that this
        // instance stored before its view was recreated are found again and reattached.
        worker = new BackgroundWorker(getActivity());

        // Get-or-create: a null lookup means nothing is stored under the key yet, so a new backend
        // is made and stored for later lookups and for runTask.
        profileBackend = (ProfileBackend) worker.getBackend("profile_backend.invite");
        if (profileBackend == null) {
            profileBackend = new ProfileBackend(getContext());
            worker.putBackend("profile_backend.invite", profileBackend);
        }
        adapter = (InviteAdapter) worker.getBackend("invite_adapter");
        if (adapter == null) {
            adapter = new InviteAdapter(getContext(), this, tabType);
            worker.putBackend("invite_adapter", adapter);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop, so retry taps reach onClick only while the
        // fragment is started.
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh && tabType == -1) {
            pendingRefresh = false;
            adapter.clear();
        }
        // showHistory(null) shows the list with the stored profile and hides the loading and error
        // views without replacing history. The execute then fetches fresh history, which arrives
        // in onTaskFinished.
        showHistory(null);
        worker.execute("profile_backend.history_invite", null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnHistoryListener fails here with a ClassCastException
        // naming the activity, instead of failing later at the retry tap.
        try {
            historyListener = (OnHistoryListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnHistoryListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        retryButton.setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every instance releases the stored adapter and backend: the adapter calls back this
        // fragment, so a later instance must not reuse it.
        if (worker != null) {
            worker.removeBackend("invite_adapter");
            worker.removeBackend("profile_backend.invite");
        }
        if (adapter != null) {
            // clearItems runs before the field is nulled; with adapter null, a later showHistory
            // call returns at once.
            adapter.clearItems();
            adapter = null;
        }
        if (profileBackend != null) {
            // The backend's info request is cancelled before it is dropped. runTask recreates a
            // backend if a task still runs after this.
            profileBackend.cancelInfoRequest();
            profileBackend = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry id is handled; the reload itself is left to the host through
        // refreshHistory.
        switch (view.getId()) {
            case R.id.retry:
                if (historyListener != null) {
                    historyListener.refreshHistory();
                }
                break;
        }
    }

    @Override
    public Result runTask(String key, Bundle args) {
        switch (key) {
            case "profile_backend.history_invite":
                if (profileBackend == null) {
                    profileBackend = new ProfileBackend(getContext());
                    worker.putBackend("profile_backend.invite", profileBackend);
                }
                return profileBackend.fetchHistory("referrer");
            case "profile_backend.update_gem":
                if (profileBackend == null) {
                    profileBackend = new ProfileBackend(getContext());
                    worker.putBackend("profile_backend.invite", profileBackend);
                }
                // gem_url is null when the key is absent; onClaim only executes this key with a
                // non-null url.
                String url = args.getString("gem_url", null);
                return profileBackend.submitRequest(url);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onTaskFinished(String key, Result result) {
        switch (key) {
            case "profile_backend.history_invite":
                // A null or failed result changes nothing on screen, so the list stays as
                // onResume's showHistory(null) left it.
                if (result != null && result.isSuccess()) {
                    HistoryResponse history = (HistoryResponse) result.getData();
                    // empty stays true only if neither list holds a Referrer. For example,
                    // completed with none and pending with one Referrer gives false and shows the
                    // history; both lists without one and no cached notice gives the empty
                    // message.
                    boolean empty = true;
                    for (Object object : history.completed) {
                        if (object instanceof Referrer) {
                            empty = false;
                        }
                    }
                    for (Object object : history.pending) {
                        if (object instanceof Referrer) {
                            empty = false;
                        }
                    }
                    // When invites are allowed the history is always shown
                    NoticeResponse notice = NoticeBackend.getCachedNotice();
                    if (notice != null && notice.allow_invite) {
                        empty = false;
                    }
                    if (empty) {
                        showEmpty();
                    } else {
                        showHistory(history);
                    }
                }
                break;
            case "profile_backend.update_gem":
                // On success the history is fetched again so the claimed entry is reloaded; a
                // failed claim only shows the failure snackbar.
                if (result.isSuccess()) {
                    Response response = (Response) result.getData();
                    Logger.log("Update gem:" + response.success);
                    if (response.success) {
                        Utils.showSnackbar(ResourcesUtil.getString(R.string.success_claim_gem), getActivity());
                        worker.execute("profile_backend.history_invite", null, this);
                    } else {
                        Utils.showSnackbar(ResourcesUtil.getString(R.string.fail_claim_gem), getActivity());
                    }
                }
                break;
        }
    }

    /**
     * Returns early while adapter is null, for example after onDestroy released it.
     * history is applied only when non-null.
     */
    public void showHistory(HistoryResponse history) {
        Logger.log("startLoading:");
        if (adapter == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
        }
        // The profile is reloaded on each call; when loadProfile returns null, the adapter keeps
        // whatever profile it had.
        profile = ProfileBackend.loadProfile();
        if (profile != null) {
            if (adapter != null) {
                loadingIndicator.setVisibility(View.GONE);
                adapter.setProfile(profile);
            }
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.GONE);
        }
        if (history != null) {
            adapter.setHistory(history);
        }
    }

    /**
     * Reuses the error layout as the empty state: the label shows the empty-tab text, and the
     * retry button and the list are hidden. showHistory reverses the list and error visibility.
     */
    public void showEmpty() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        if (errorLabel != null) {
            errorLabel.setText(R.string.invite_tab_empty);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    // Listener
    @Override
    public void onHeaderTap(int type) {
        // The header's type is passed on unchanged as the "type" extra of PendingActivity.
        Intent intent = new Intent(getContext(), PendingActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onClaim(Referrer referrer) {
        // No request is made when referrer or its gem_url is null. Only a non-null url is passed
        // on, in the "gem_url" argument that runTask reads.
        String url = null;
        Logger.log("referrer != null:" + (referrer != null));
        if (referrer != null) {
            Logger.log("referrer gem_url:" + referrer.gem_url);
            url = referrer.gem_url;
        }
        if (url != null) {
            Bundle args = new Bundle();
            args.putString("gem_url", url);
            worker.execute("profile_backend.update_gem", args, this);
        }
    }

    @Override
    public void onShare(ProfileResponse profile) {
        Utils.shareProfile(getContext(), profile);
    }
}
