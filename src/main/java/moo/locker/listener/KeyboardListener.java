package moo.locker.listener;

import moo.locker.keyboard.KeyButton;

/**
 * The PIN keyboard's keys (KeyboardView).
 */
public interface KeyboardListener {
    void onKeyboardClick(KeyButton button);

    /**
     * A key's ripple has finished; nothing to do unless the listener waits for it.
     */
    default void onRippleAnimationEnd() {
    }
}
