/*
 * A GridLayoutManager whose only change is turning off predictive item animations. Its three
 * constructors pass their arguments straight to the superclass.
 */
package torvito.common;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false tells RecyclerView not to run predictive animations for items that move in
     * from or out to off-screen positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
