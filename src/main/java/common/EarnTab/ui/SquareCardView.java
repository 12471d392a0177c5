/*
 * A CardView that measures its height from the width it is given, so the card is always square and
 * takes its size from the parent's width constraint.
 */
package common.EarnTab.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class SquareCardView extends CardView {
    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a square layout, pass the width as the height parameter
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
