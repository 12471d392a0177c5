package moo.locker.backend.model;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A suggestion in the search page's list: its text, and the server's Search JSON (null for a plain
 * web search on the text).
 */
public class AppSuggestion implements SearchSuggestion {
    private final String body;
    private final String json;

    public AppSuggestion(String body, String json) {
        this.body = body;
        this.json = json;
    }

    @Override
    public String getBody() {
        return body;
    }

    public String getJson() {
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(body);
        dest.writeString(json);
    }

    public static final Creator<AppSuggestion> CREATOR = new Creator<AppSuggestion>() {
        @Override
        public AppSuggestion createFromParcel(Parcel in) {
            return new AppSuggestion(in.readString(), in.readString());
        }

        @Override
        public AppSuggestion[] newArray(int size) {
            return new AppSuggestion[size];
        }
    };
}
