/*
 * Turns three parallel string arrays into list rows, each an inflated gb_have_treasure_list layout
 * showing the title, date and content at the same index, with position 0 painted gb_green as a
 * header.
 */
package com.nortalio.sdk.other;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortalio.sdk.util.ResourceUtil;

public class GBHaveTreasureAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] titleText;
    private final String[] dateText;
    private final String[] contentText;

    /**
     * Arguments come in title, content, date order, which differs from the field order and from
     * GBTreasureAdapter's constructor.
     */
    public GBHaveTreasureAdapter(Activity context, String[] titleText, String[] contentText, String[] dateText) {
        // Passing titleText makes the row count equal to its length, so dateText and contentText
        // need at least that many entries or getView throws ArrayIndexOutOfBoundsException.
        super(context, ResourceUtil.getLayoutId(context, "gb_treasure_list"), titleText);
        this.context = context;
        this.titleText = titleText;

        this.dateText = dateText;
        this.contentText = contentText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d("CH_log", "position : " + position);
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored, so only the row
        // built for position 0 carries the green background.
        View rowView = inflater.inflate(ResourceUtil.getLayoutId(context, "gb_have_treasure_list"), null, true);
        if (position == 0) {
            rowView.setBackgroundResource(ResourceUtil.getColorId(context, "gb_green"));
        }
        TextView titleTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "titleTextView"));
        TextView dateTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "dateTextView"));
        TextView contentTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "contentTextView"));
        titleTextView.setText(titleText[position]);
        dateTextView.setText(dateText[position]);
        contentTextView.setText(contentText[position]);
        return rowView;
    }
}
