package torvito.core;

/**
 * Why a backend call failed: no connection, a failed request, an unreadable answer, or a message
 * the server sent back.
 */
public enum Error {
    OFFLINE,
    NETWORK,
    DATA,
    CUSTOM
}
