/*
 * Stand-in for FloatingSearchView: a suggestion row's model; getBody is its text.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
