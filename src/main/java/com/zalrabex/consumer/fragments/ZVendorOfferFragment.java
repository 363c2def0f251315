package com.zalrabex.consumer.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrabex.consumer.R;

/**
 * One slider page showing a single offer image by URL.
 */
public class ZVendorOfferFragment extends Fragment {
    String imgURL;

    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance

    /**
     * The URL travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static Fragment newInstance(String sliderURL) {
        Fragment fragment = new ZVendorOfferFragment();
        Bundle bundle = new Bundle();
        bundle.putString("IMG_URL", sliderURL);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or null URL becomes "". The loader treats that as an empty URI and shows
        // default_slider.
        imgURL = getArguments().getString("IMG_URL", "");

        // Built here, before onCreateView displays the image with them. The same default_slider
        // drawable is shown while loading, on failure and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_slider) // if image failed to load or can't be downloaded
                .showImageOnLoading(R.drawable.default_slider)
                .showImageForEmptyUri(R.drawable.default_slider)
                .cacheInMemory(true) // to improve image performance, we can specify both
                .imageScaleType(ImageScaleType.EXACTLY) // to fit entire image into imageView - meaning results be closer to actual imageViews size
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zvendor_offer, container, false);
        final ImageView img = (ImageView) view.findViewById(R.id.img_vendor_offer);
        final ProgressBar prgLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        // The progress bar is visible while the image loads and is hidden on both failure and
        // completion.
        imageLoader.displayImage(imgURL, img, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {

                prgLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                prgLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                prgLoading.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
