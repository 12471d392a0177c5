/*
 * Stand-in for FloatingSearchView: a search bar that is one query field. Typing fires the
 * query-change listener (old and new text), the keyboard's search key fires the search listener
 * with the query, and focusing the field (setSearchFocused(true) or a tap) or clearing it
 * (clearSearchFocus) fires the focus listener. It shows no suggestion list of its own.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class FloatingSearchView extends FrameLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    private final EditText queryField;
    private String oldQuery = "";
    private boolean focused;
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnFocusChangeListener focusChangeListener;
    private OnHomeActionClickListener homeActionClickListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setHint("Search");
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                String previous = oldQuery;
                oldQuery = newQuery;
                if (queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(previous, newQuery);
                }
            }
        });
        queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
        });
        queryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setSearchFocused(true);
                }
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public String getQuery() {
        return queryField.getText().toString();
    }

    public void setSearchFocused(boolean focus) {
        if (focus == focused) {
            return;
        }
        focused = focus;
        if (focus) {
            queryField.requestFocus();
            if (focusChangeListener != null) {
                focusChangeListener.onFocus();
            }
        } else {
            queryField.clearFocus();
            if (focusChangeListener != null) {
                focusChangeListener.onFocusCleared();
            }
        }
    }

    public void clearSearchFocus() {
        setSearchFocused(false);
    }

    public boolean isSearchBarFocused() {
        return focused;
    }
}
