/*
 * setup hides the scroll bar and adds one horizontal LinearLayout as the scroll view's only child;
 * setPhotos clears that row and adds one ImageView per URL, each loaded through the shared
 * ImageLoader.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.components.ZApplication;

/**
 * Horizontal strip of square photo thumbnails, each as high as the strip, so the strip needs a
 * fixed layout height. A tap on a photo passes its URL to the PhotoEventListener.
 */
public class ZPhotosScrollContainer extends HorizontalScrollView {
    LinearLayout photosLinearLayout;
    PhotoEventListener photoEventListener;

    public ZPhotosScrollContainer(Context context) {
        super(context);

        setup();
    }

    public ZPhotosScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        setHorizontalScrollBarEnabled(false);
        photosLinearLayout = new LinearLayout(getContext());
        photosLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(photosLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPhotoEventListener(PhotoEventListener photoEventListener) {
        this.photoEventListener = photoEventListener;
    }

    /**
     * Replaces any earlier photos; an empty array leaves the strip empty and a null array throws.
     */
    public void setPhotos(String[] photoUrls) {
        photosLinearLayout.removeAllViews();
        // The thumbnail side is taken from this view's layout height, so MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) would be used as every thumbnail's width and height instead of a
        // square size, and getLayoutParams is null until the view has layout params.
        int photoSize = getLayoutParams().height;
        // 4 dp converted to pixels: at density 2.0 this is 8 px on each side, so neighbouring
        // photos sit 16 px apart.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = ZApplication.getInstance().getDisplayImageOptions();
        for (final String photoUrl : photoUrls) {
            ImageView imgPhoto = new ImageView(getContext());
            imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSize, photoSize);
            params.setMargins(margin, 0, margin, 0);
            photosLinearLayout.addView(imgPhoto, params);
            // The listener is read at tap time, so it may be set after setPhotos, but a tap while
            // none is set throws.
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoEventListener.photoEventListener(photoUrl);
                }
            });
            imageLoader.displayImage(photoUrl, imgPhoto, options);
        }
    }

    public interface PhotoEventListener {
        public void photoEventListener(String photoUrl);
    }
}
