package moo.locker.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import moo.locker.R;
import moo.locker.backend.model.AppSuggestion;
import moo.locker.util.ResourceUtils;

/**
 * The search page's list: the server's suggestions for the text (the text in bold where it
 * appears), or the search history.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {
    private final List<AppSuggestion> items = new ArrayList<>();
    private String query = "";
    private OnSuggestionClickListener listener;

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setSuggestions(List<AppSuggestion> suggestions, String query) {
        items.clear();
        items.addAll(suggestions);
        this.query = query;
        notifyDataSetChanged();
    }

    public void setHistory(List<AppSuggestion> history) {
        setSuggestions(history, "");
    }

    public AppSuggestion getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(ResourceUtils.getColor(R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppSuggestion item = items.get(position);
        String body = item.getBody() != null ? item.getBody() : "";
        SpannableString text = new SpannableString(body);
        int start = query.isEmpty() ? -1 : body.toLowerCase().indexOf(query.toLowerCase());
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.text.setText(text);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSuggestionClicked(item);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }

    public interface OnSuggestionClickListener {
        void onSuggestionClicked(SearchSuggestion suggestion);
    }
}
