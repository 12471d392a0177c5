package moo.locker.adapter.layout;

import android.support.v7.widget.GridLayoutManager;

import moo.locker.adapter.SuggestionAdapter;

/**
 * The search page's grid: apps and stores (suggestions with a Search JSON) two to a row, web
 * searches and history text across the whole row.
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private static final int SPAN_COUNT = 2;

    private final SuggestionAdapter adapter;

    public SpanSizeLookup(SuggestionAdapter adapter) {
        this.adapter = adapter;
    }

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.getItem(position).getJson() != null ? 1 : SPAN_COUNT;
    }
}
