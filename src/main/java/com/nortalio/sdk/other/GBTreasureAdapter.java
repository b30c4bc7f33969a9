/*
 * Turns three parallel string arrays into list rows, each an inflated gb_treasure_list layout
 * showing the title, date and treasure text at the same index.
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

public class GBTreasureAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] titleText;
    private final String[] dateText;
    private final String[] treasureText;

    /**
     * Arguments come in title, date, treasure order; GBTreasureFragment passes event names, period
     * labels and award labels in that order.
     */
    public GBTreasureAdapter(Activity context, String[] titleText, String[] dateText, String[] treasureText) {
        // The row count follows titleText's length, so dateText and treasureText need at least
        // that many entries or getView throws ArrayIndexOutOfBoundsException.
        super(context, ResourceUtil.getLayoutId(context, "gb_treasure_list"), titleText);
        this.context = context;
        this.titleText = titleText;

        this.dateText = dateText;
        this.treasureText = treasureText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d("CH_log", "position : " + position);
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view argument is ignored.
        View rowView = inflater.inflate(ResourceUtil.getLayoutId(context, "gb_treasure_list"), null, true);
        TextView titleTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "titleTextView"));
        TextView dateTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "dateTextView"));
        TextView treasureTextView = (TextView) rowView.findViewById(ResourceUtil.getId(context, "treasureTextView"));
        titleTextView.setText(titleText[position]);
        dateTextView.setText(dateText[position]);
        treasureTextView.setText(treasureText[position]);
        return rowView;
    }
}
