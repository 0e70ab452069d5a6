/*
 * Same row binding as WorkshopAdapter but for WorkshopItem objects: each position inflates
 * workshops_row and shows the item's text field in textItem.
 */
package com.alnolia.soldano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WorkshopAdapter2 extends ArrayAdapter<WorkshopItem> {
    private final Context context;
    private final ArrayList<WorkshopItem> values;

    public WorkshopAdapter2(Context context, ArrayList<WorkshopItem> values) {
        // The -1 layout id goes unused, since getView supplies its own rows.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated per call; convertView is never reused.
        View rowView = inflater.inflate(R.layout.workshops_row, parent, false);
        TextView textView = rowView.findViewById(R.id.textItem);
        // Only the item's text field is displayed; a null text leaves the row empty.
        textView.setText(values.get(position).text);

        return rowView;
    }
}
