/*
 * Shows each decline reason's text in the regular typeface and keeps a single chosen index in
 * selectedPosition. A row tap stores that index and refreshes every visible row, so only the new
 * row is activated. The tap is then forwarded to the ListView so its item click listener fires as
 * usual.
 */
package com.zalrabex.consumer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZFeedback;

import java.util.ArrayList;

/**
 * Lists the decline reasons for a single choice. The list sets no choice mode, so the adapter
 * marks the tapped row itself and then passes the tap on to the ListView's item click listener.
 */
public class ZDeclineFeedbackAdapter extends ArrayAdapter<ZFeedback> {

    private int resourceId;
    private Typeface typeface;
    /**
     * -1 means nothing is chosen yet, so no row is activated on first display.
     */
    private int selectedPosition = -1;

    public ZDeclineFeedbackAdapter(Context context, int resourceId, ArrayList<ZFeedback> objects) {
        super(context, resourceId, objects);
        this.resourceId = resourceId;
        typeface = ZApplication.getInstance().getRegularTypeface();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so the text, activated state and click listener are all set again
        // below; a reused view keeps nothing from its earlier position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        TextView txtFeedback = (TextView) convertView.findViewById(R.id.txt_decline_feedback);
        txtFeedback.setTypeface(typeface);
        txtFeedback.setText(getItem(position).getFeedback());

        // The row layout's background shows the activated state.
        convertView.setActivated(position == selectedPosition);

        // Each listener captures its own row's position. The parent must be a ListView, because
        // the tap is forwarded through performItemClick.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // notifyDataSetChanged reruns getView for visible rows, which clears the activated
                // state of the previously chosen row.
                notifyDataSetChanged();
                ((ListView) parent).performItemClick(v, position, getItemId(position));
            }
        });
        return convertView;
    }
}
