package moo.locker.keyboard;

/**
 * The PIN keyboard's keys: the digits and delete (-1).
 */
public enum KeyButton {
    BUTTON_0(0), BUTTON_1(1), BUTTON_2(2), BUTTON_3(3), BUTTON_4(4),
    BUTTON_5(5), BUTTON_6(6), BUTTON_7(7), BUTTON_8(8), BUTTON_9(9),
    BUTTON_DELETE(-1);

    private final int value;

    KeyButton(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
