/*
 * Supplies the home screen grid cells, each a title and an image loaded asynchronously through
 * Universal Image Loader. getView reuses cells through a holder stored in the view's tag and
 * starts the image load with the shared display options. Taps on the image go to the listener set
 * by setGridEventListener, which receives only the position. The item list is held by reference,
 * so changes the caller makes show up on the next getCount and getView.
 */
package com.zalrabex.consumer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZHomeActivity;
import com.zalrabex.consumer.model.ZHomeGrid;

import java.util.ArrayList;

public class ZHomeGridAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context mContext;
    private ArrayList<ZHomeGrid> homeArrayList;
    /**
     * Points at the holder of the cell bound most recently and is overwritten on every getView.
     */
    private ViewHolder viewHolder;
    private ZHomeActivity.HomeGridEventListener gridEventListener;
    private ImageLoadingListener imageListener;

    /**
     * <p>Constructor to initialize the display options for {@link ImageLoader}</p>
     */
    public ZHomeGridAdapter(Context context, ArrayList<ZHomeGrid> homeArrayList) {
        this.mContext = context;
        this.homeArrayList = homeArrayList;
        // The same placeholder drawable is shown while loading, on failure and for an empty URL.
        // Loaded bitmaps are cached both in memory and on disk so scrolling back reuses them.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.add_service_default)
                .showImageOnLoading(R.drawable.add_service_default)
                .showImageForEmptyUri(R.drawable.add_service_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setGridEventListener(ZHomeActivity.HomeGridEventListener eventListener) {
        this.gridEventListener = eventListener;
    }

    @Override
    public int getCount() {
        return homeArrayList.size();
    }

    @Override
    public ZHomeGrid getItem(int position) {
        return homeArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater;

        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates against the parent without attaching, so the grid sizes the cell from the
            // layout's own parameters.
            view = inflater.inflate(R.layout.layout_home_grid_cell, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_home_grid_cell);
            viewHolder.txtLoading = (TextView) view.findViewById(R.id.txt_loading);
            viewHolder.imgHome = (ImageView) view.findViewById(R.id.img_home_grid_cell);
            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final ZHomeGrid home = getItem(position);
        viewHolder.txtTitle.setText(home.getTitle() + "");

        String imageURL = home.getImageURL();
        // The callbacks come later, so they keep this cell's holder rather than the shared field.
        final ViewHolder cellHolder = viewHolder;
        imageLoader.displayImage(imageURL, viewHolder.imgHome, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                cellHolder.txtLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // The start callback already hides the label, so it is gone as soon as a load
                // begins, whatever the outcome.
                cellHolder.txtLoading.setVisibility(View.GONE);
            }
        });


        viewHolder.imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setGridEventListener must have been called before any tap, since the listener is
                // used without a null check.
                gridEventListener.gridEventListener(position);
            }
        });
        return view;
    }


    static class ViewHolder {
        TextView txtTitle;
        TextView txtLoading;
        ImageView imgHome;
    }
}
