/*
 * Shows each search result as a two-line list row, with the section title on the first line and
 * the chapter title on the second, read from the public fields of SearchFragment.
 */
package com.sylanix.apps.tamil.kalki.s13.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.s13.data.SearchFragment;

import java.util.List;

/**
 * Adapter for the search result grid: one cell a result, with its section and chapter titles.
 */
public class SearchResultGridViewAdapter extends ArrayAdapter<SearchFragment> {

    public SearchResultGridViewAdapter(Context context, List<SearchFragment> searchResults) {
        super(context, android.R.layout.simple_list_item_2, searchResults);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed; otherwise it inflates the same two-line layout
        // given to the superclass.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // getItem reads from the list passed to the constructor, by position.
        SearchFragment searchResult = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(searchResult.sectionTitle);
        ((TextView) view.findViewById(android.R.id.text2)).setText(searchResult.chapterTitle);
        return view;
    }
}
