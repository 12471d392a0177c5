package moo.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;

import moo.locker.R;
import moo.locker.keyboard.KeyButton;
import moo.locker.listener.KeyboardListener;
import moo.locker.util.ResourceUtils;

/**
 * The PIN keyboard: digits 1-9, 0 and delete, each a RippleView; a tap tells the listener which
 * key, and the ripple's end tells it onRippleAnimationEnd.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener, RippleView.OnRippleCompleteListener {
    private static final KeyButton[][] ROWS = {
            {KeyButton.BUTTON_1, KeyButton.BUTTON_2, KeyButton.BUTTON_3},
            {KeyButton.BUTTON_4, KeyButton.BUTTON_5, KeyButton.BUTTON_6},
            {KeyButton.BUTTON_7, KeyButton.BUTTON_8, KeyButton.BUTTON_9},
            {null, KeyButton.BUTTON_0, KeyButton.BUTTON_DELETE}};

    private KeyboardListener listener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        for (KeyButton[] row : ROWS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            for (KeyButton key : row) {
                View keyView = key == null ? new View(context) : makeKey(context, key);
                LayoutParams params = new LayoutParams(0, keyHeight, 1);
                params.setMargins(2, 2, 2, 2);
                rowView.addView(keyView, params);
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View makeKey(Context context, KeyButton key) {
        RippleView ripple = new RippleView(context);
        ripple.setTag(key);
        ripple.setBackgroundColor(ResourceUtils.getColor(R.color.pin_key));
        ripple.setOnClickListener(this);
        ripple.setOnRippleCompleteListener(this);

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(ResourceUtils.getColor(R.color.text_black));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, key == KeyButton.BUTTON_DELETE ? 16 : 24);
        label.setText(key == KeyButton.BUTTON_DELETE ? ResourceUtils.getString(R.string.pin_code_delete) : String.valueOf(key.getValue()));
        ripple.addView(label, new RippleView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return ripple;
    }

    public void setKeyboardButtonClickedListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onKeyboardClick((KeyButton) v.getTag());
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        if (listener != null) {
            listener.onRippleAnimationEnd();
        }
    }
}
