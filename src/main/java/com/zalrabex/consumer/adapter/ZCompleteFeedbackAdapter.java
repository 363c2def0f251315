/*
 * Backs a list of feedback questions where each row shows the question text and a yes image and a
 * no image that act as a two-way toggle. getView inflates or reuses a row, binds the text and both
 * selection states from the item's feedback status, and installs click listeners. Those listeners
 * write the status back to the ZFeedback item and record its id in feedbackArrayList. The holder
 * field is shared by all rows and is reassigned on every getView and click, so it only refers to
 * the row bound most recently.
 */
package com.zalrabex.consumer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZFeedbackActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZFeedback;

import java.util.ArrayList;

public class ZCompleteFeedbackAdapter extends ArrayAdapter<ZFeedback> {

    Context context;
    Typeface typeface = null;

    /**
     * Ids of the items the user has answered, kept as strings. Each id is added at most once
     * because both click handlers check contains first.
     */
    ArrayList<String> feedbackArrayList = null;

    public ZCompleteFeedbackAdapter(ZFeedbackActivity feedbackActivity, int resourceId, ArrayList<ZFeedback> objects) {
        super(feedbackActivity, resourceId, objects);
        context = feedbackActivity.getApplicationContext();
        typeface = ZApplication.getInstance().getRegularTypeface();
        clearFeedback();
    }

    /**
     * Replaces the list rather than emptying it, so any reference taken to the earlier list keeps
     * its entries.
     */
    public void clearFeedback() {
        feedbackArrayList = new ArrayList<String>();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ZFeedback zFeedback = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.layout_feedback_list_item, null);
            holder = new ViewHolder();
            holder.imageNo = (ImageView) convertView.findViewById(R.id.img_feedback_list_item_no);
            holder.imageYes = (ImageView) convertView.findViewById(R.id.img_feedback_list_item_yes);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.img_feedback_list_item_feedback);
            holder.txtTitle.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final View view = convertView;

        holder.imageYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Status 1 marks yes. The row is then rebound by calling getView with its own
                // view, which takes the reuse branch and refreshes the text and both selected
                // states from the new status before the explicit selection calls below.
                ZFeedback feedback = getItem(position);
                feedback.setFeedbackStatus(1);
                View rowView = getView(position, view, parent);
                holder = (ViewHolder) rowView.getTag();
                v.setSelected(true);
                holder.imageNo.setSelected(false);
                if (!feedbackArrayList.contains(feedback.getFeedbackId() + "")) {
                    feedbackArrayList.add(feedback.getFeedbackId());
                }

            }
        });

        holder.imageNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZFeedback feedback = getItem(position);
                // Status 2 marks no. The same rebinding path then leaves imageNo selected and
                // imageYes cleared.
                feedback.setFeedbackStatus(2);
                v.setSelected(true);
                View rowView = getView(position, view, parent);
                holder = (ViewHolder) rowView.getTag();
                v.setSelected(true);
                holder.imageYes.setSelected(false);
                if (!feedbackArrayList.contains(feedback.getFeedbackId() + "")) {
                    feedbackArrayList.add(feedback.getFeedbackId());
                }
            }
        });

        if (holder.txtTitle != null) {
            holder.txtTitle.setText(zFeedback.getFeedback());
        }
        // Any status other than 1 or 2 leaves both images unselected, so an item with status 0
        // shows no choice.
        holder.imageYes.setSelected(zFeedback.getFeedbackStatus() == 1);
        holder.imageNo.setSelected(zFeedback.getFeedbackStatus() == 2);

        return convertView;

    }

    private class ViewHolder {
        ImageView imageYes;
        ImageView imageNo;
        TextView txtTitle;
    }

    ViewHolder holder = null;
}
