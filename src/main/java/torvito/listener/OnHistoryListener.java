package torvito.listener;

/**
 * Host of the history tabs (ProfileActivity): reloads the history and the profile on a retry.
 */
public interface OnHistoryListener {
    void refreshHistory();
}
