/*
 * Shows ZProvider entries as RecyclerView rows with name, address, rating and logo, and loads the
 * logo through the shared image loader. Taps on a row's add icon and on its logo go to one
 * listener, which receives an action code first and the row position second. setEventListener must
 * therefore be called before rows can be tapped. The provider list is held by reference, and
 * removeVendor changes it in place.
 */
package com.zalrabex.consumer.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZVendorSelectionActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZProvider;

import java.util.ArrayList;

public class ZVendorSelectionAdapter extends RecyclerView.Adapter<ZVendorSelectionAdapter.ViewHolder> {

    private ArrayList<ZProvider> providerArrayList;
    private ZVendorSelectionActivity.VendorSelectionEventListener eventListener;

    private DisplayImageOptions displayImageOptions;

    @Override
    public int getItemCount() {
        return providerArrayList.size();
    }

    public ZVendorSelectionAdapter(ArrayList<ZProvider> providerList) {
        this.providerArrayList = providerList;
        // Provider options use the brand placeholder for empty, loading and failed logos, cache in
        // memory and on disk, and skip scaling.
        this.displayImageOptions = ZApplication.getInstance().getProviderDisplayImageOptions();
    }

    public ZProvider getItem(int position) {
        return providerArrayList.get(position);
    }

    public void removeVendor(int position) {
        // Providers after the removed one shift down one position; position must be in 0..size-1.
        providerArrayList.remove(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vendor_selection_list_item, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public void setEventListener(ZVendorSelectionActivity.VendorSelectionEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ZProvider provider = getItem(position);

        // A null name or address shows as the text null because of the string concatenation.
        holder.txtServiceTitle.setText("" + provider.getProviderName());
        holder.txtServiceDescription.setText("" + provider.getProviderAddress());


        // The provider rating is narrowed to float, the type RatingBar.setRating takes.
        holder.ratingVendor.setRating((float) provider.getProviderRating());

        // No loading listener is passed, so these rows have no progress indicator, unlike the
        // service rows; the options supply the placeholder instead.
        ImageLoader.getInstance().displayImage(provider.getProviderLogoUrl(), holder.imgServiceImg, displayImageOptions);

        holder.imgServiceAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Action code 1 marks a tap on the add icon; the position is the one captured at
                // bind time.
                eventListener.eventListener(1, position);
            }
        });

        holder.imgServiceImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Action code 0 marks a tap on the logo, which lets the listener tell the two
                // targets apart.
                eventListener.eventListener(0, position);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtServiceTitle, txtServiceDescription;
        public RatingBar ratingVendor;
        public ImageView imgServiceImg, imgServiceAdd;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtServiceTitle = (TextView) itemLayoutView.findViewById(R.id.txt_service_list_item_title);
            txtServiceDescription = (TextView) itemLayoutView.findViewById(R.id.txt_service_list_item_description);
            imgServiceImg = (ImageView) itemLayoutView.findViewById(R.id.img_service_list_item);
            imgServiceAdd = (ImageView) itemLayoutView.findViewById(R.id.img_service_list_item_add);
            ratingVendor = (RatingBar) itemLayoutView.findViewById(R.id.rating_service_list_item);

            Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            txtServiceTitle.setTypeface(typeface);
            txtServiceDescription.setTypeface(typeface);
        }
    }
}
