/*
 * Lists ZVendorAcceptance items as rows with a title and a checkbox, and keeps each item's
 * selected flag in step with its checkbox. Toggles are written straight into the list passed to
 * the constructor. getUserSelectedServices hands back that same list so the caller can read the
 * flags.
 */
package com.zalrabex.consumer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.model.ZVendorAcceptance;

import java.util.List;

public class ZVendorAcceptanceAdapter extends RecyclerView.Adapter<ZVendorAcceptanceAdapter.ViewHolder> {

    private List<ZVendorAcceptance> vendorAcceptanceList;

    @Override
    public int getItemCount() {
        return vendorAcceptanceList.size();
    }

    public ZVendorAcceptanceAdapter(List<ZVendorAcceptance> vendorAcceptances) {
        this.vendorAcceptanceList = vendorAcceptances;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vendor_acceptance_list_item, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.txtServiceTitle.setText("" + vendorAcceptanceList.get(position).getServiceName());

        // Each bind restores the checkbox state from the model and stores the item as the tag, so
        // the click handler can reach it.
        holder.checkServiceSelected.setChecked(vendorAcceptanceList.get(position).isUserSelected());
        holder.checkServiceSelected.setTag(vendorAcceptanceList.get(position));

        // This is a click listener, not a checked-change listener, so the setChecked call above
        // does not write back to the model when a recycled row is rebound. Only a user tap updates
        // the flag.
        holder.checkServiceSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                ZVendorAcceptance vendorAcceptance = (ZVendorAcceptance) cb.getTag();
                vendorAcceptance.setUserSelected(cb.isChecked());
                vendorAcceptanceList.get(position).setUserSelected(cb.isChecked());
            }
        });

    }

    public List<ZVendorAcceptance> getUserSelectedServices() {
        // Returns the whole list, selected and unselected alike; callers pick entries by
        // isUserSelected.
        return this.vendorAcceptanceList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtServiceTitle;
        public CheckBox checkServiceSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtServiceTitle = (TextView) itemLayoutView.findViewById(R.id.txt_vendor_acceptance_list_item_title);
            checkServiceSelected = (CheckBox) itemLayoutView.findViewById(R.id.check_vendor_acceptance_list_item);
        }
    }
}
