/*
 * Backs an expandable list where each group is a section title and its children are that section's
 * chapter titles, looked up in chapters by 0-based group position. Both row kinds go through
 * bindTitle, which reuses a recycled row when given one and resets its font, style and background
 * each time. The marked row is found by adding one to the 0-based positions and comparing them
 * with the 1-based currentSection and currentChapter.
 */
package com.sylanix.apps.tamil.kalki.s13.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the navigation drawer: the sections as groups and their chapters as children. The
 * last-read section and chapter (1-based) are marked in bold on a highlighted background.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private static final int MARKED_COLOR = Color.argb(255, 255, 224, 130);
    private final Context context;
    private final List<String> sectionTitles;
    /**
     * Keyed by 0-based group position; each position below getGroupCount needs an entry, or
     * getChildrenCount and getChild fail.
     */
    private final HashMap<Integer, List<String>> chapters;
    private final Typeface fontFace;
    /**
     * When false, rows use the system default face instead of fontFace.
     */
    private final boolean applyTTFFont;
    private final int currentSection;
    private final int currentChapter;

    public ExpandableListAdapter(Context context, List<String> sectionTitles,
                                 HashMap<Integer, List<String>> chapters, Typeface fontFace,
                                 boolean applyTTFFont, int currentSection, int currentChapter) {
        this.context = context;
        this.sectionTitles = sectionTitles;
        this.chapters = chapters;
        this.fontFace = fontFace;
        this.applyTTFFont = applyTTFFont;
        this.currentSection = currentSection;
        this.currentChapter = currentChapter;
    }

    @Override
    public int getGroupCount() {
        return sectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare positions, unique only within a group, which hasStableIds reports by
        // returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With currentSection 3, only group position 2 is marked.
        return bindTitle(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                (String) getGroup(groupPosition), groupPosition + 1 == currentSection);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A chapter row is marked only inside the marked section: with section 3 and chapter 4,
        // that is child 3 of group 2.
        return bindTitle(convertView, parent, android.R.layout.simple_list_item_1,
                (String) getChild(groupPosition, childPosition),
                groupPosition + 1 == currentSection && childPosition + 1 == currentChapter);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Binds a title to its row, in the chosen font face, marked when it is the last-read one
    private View bindTitle(View convertView, ViewGroup parent, int layout, String title, boolean marked) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list adds the row to parent itself.
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(title);
        // Style and background are set on every bind, since a recycled row may still carry the
        // marking of the row it showed before.
        textView.setTypeface(applyTTFFont ? fontFace : Typeface.DEFAULT, marked ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundColor(marked ? MARKED_COLOR : Color.TRANSPARENT);
        return view;
    }
}
