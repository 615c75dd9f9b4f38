/*
 * Extends ArrayAdapter's default text rows, asking the FontManager for a typeface by each row's
 * name.
 */
package com.vallenia.photomontage.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallenia.photomontage.utils.FontManager;

import java.util.List;

/**
 * Lists font names, each written in its own font.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    private final FontManager fontManager;

    public FontListAdapter(Context context, List<String> fontNames, FontManager fontManager) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontManager = fontManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses a simple_list_item_1 TextView and sets the name on it.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Set on every call, since a reused row would otherwise keep the previous font.
        view.setTypeface(fontManager.getTypeface(getItem(position)));
        return view;
    }
}
