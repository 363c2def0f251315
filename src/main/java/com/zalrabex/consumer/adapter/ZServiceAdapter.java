/*
 * Shows a list of ZService entries in a RecyclerView, one row per item with a title and an image
 * fetched through the shared Universal Image Loader. The adapter holds the caller's list by
 * reference, so getItem and removeService act on the same list the caller owns. Each bound row
 * reports taps on its image or its add icon to a single listener, along with the row's position.
 * setEventListener must therefore be called before the user can tap a row.
 */
package com.zalrabex.consumer.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZAddServiceActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZService;

import java.util.List;

public class ZServiceAdapter extends RecyclerView.Adapter<ZServiceAdapter.ViewHolder> {

    /**
     * Backing list held by reference, not copied; it must be non-null because getItemCount and
     * getItem read it directly.
     */
    private List<ZService> serviceList;
    private ZAddServiceActivity.AddServiceEventListener eventListener;

    /**
     * The loader is a process-wide instance that ZApplication.initImageLoader must configure
     * before the first row is bound.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayImageOptions;

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    public ZServiceAdapter(List<ZService> serviceList) {
        this.serviceList = serviceList;
        // The options come from ZApplication.getServiceImageOptions. They show the add-service
        // placeholder for empty or failed URLs, clear the view before loading and fade images in
        // over 300 ms.
        this.displayImageOptions = ZApplication.getInstance().getServiceImageOptions();
    }

    public ZService getItem(int position) {
        return serviceList.get(position);
    }

    public void removeService(int position) {
        // Removes the item from the backing list only, and items after it shift down one position;
        // position must be in 0..size-1.
        serviceList.remove(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_list_item, null);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    public void setEventListener(ZAddServiceActivity.AddServiceEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ZService service = getItem(position);

        // Concatenating with an empty string makes a null name appear as the text null instead of
        // throwing.
        holder.txtServiceTitle.setText("" + service.getServiceName());

        // The progress bar is visible from the start of a load until the load fails or completes,
        // so a row shows it only while its image is being fetched.
        imageLoader.displayImage(service.getServiceImgUrl(), holder.imgServiceImg, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });

        holder.imgServiceImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image and the add icon both send this same position to the same callback, so
                // the listener cannot tell which was tapped. The position is the one captured when
                // the row was bound, and it matches the tapped item only while the list is
                // unchanged since that bind.
                eventListener.eventListener(position);
            }
        });

        holder.imgServiceAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eventListener.eventListener(position);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtServiceTitle, txtServiceDescription;
        public ProgressBar progressBar;
        public RatingBar ratingVendor;
        public ImageView imgServiceImg, imgServiceAdd;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            txtServiceTitle = (TextView) itemLayoutView.findViewById(R.id.txt_service_list_item_title);
            txtServiceDescription = (TextView) itemLayoutView.findViewById(R.id.txt_service_list_item_description);
            progressBar = (ProgressBar) itemLayoutView.findViewById(R.id.loading);
            imgServiceImg = (ImageView) itemLayoutView.findViewById(R.id.img_service_list_item);
            imgServiceAdd = (ImageView) itemLayoutView.findViewById(R.id.img_service_list_item_add);
            ratingVendor = (RatingBar) itemLayoutView.findViewById(R.id.rating_service_list_item);
            // The rating bar is part of the row layout but is hidden for service rows; the
            // description view gets the typeface, but no text is set on it here.
            ratingVendor.setVisibility(View.GONE);

            Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            txtServiceTitle.setTypeface(typeface);
            txtServiceDescription.setTypeface(typeface);
        }
    }
}
