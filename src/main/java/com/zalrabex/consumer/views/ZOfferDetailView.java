/*
 * Offer detail panel: setup inflates layout_offer_detail, applies the application's regular
 * typeface to its texts and prepares a vertical package list, and setDataToView then fills the
 * panel from one ZOffer. The service image and provider logo load through the shared ImageLoader,
 * the description and highlight sections are hidden when empty, and a new ZOfferPackagesAdapter
 * lists the packages. A package tap travels from the adapter through PackageEventListener to the
 * OfferEventListener stored by setOfferEventListener, so that listener must be set before the user
 * can tap a package.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZOfferDetailActivity;
import com.zalrabex.consumer.adapter.ZOfferPackagesAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZOffer;

public class ZOfferDetailView extends FrameLayout {
    LinearLayout descriptionLinearLayout;
    LinearLayout highlightLinearLayout;
    ImageView imgService;
    ImageView imgProviderLogo;
    TextView txtServiceTitle;
    TextView txtDescription;
    ZHighlightListView highlightListView;
    RecyclerView offerPackagesRecyclerView;
    ZOffer offer;

    /**
     * Stores the activity-side listener for tapped package positions; it is read at tap time, not
     * when data is bound, so setting it after setDataToView also works.
     */
    public void setOfferEventListener(ZOfferDetailActivity.OfferEventListener offerEventListener) {
        this.offerEventListener = offerEventListener;
    }

    ZOfferDetailActivity.OfferEventListener offerEventListener;

    public ZOfferDetailView(Context context) {
        super(context);

        setup();
    }

    public ZOfferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        View parentView = inflate(getContext(), R.layout.layout_offer_detail, this);
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();
        imgService = (ImageView) parentView.findViewById(R.id.img_offer_detail);
        imgProviderLogo = (ImageView) parentView.findViewById(R.id.img_offer_detail_provider_logo);

        txtServiceTitle = (TextView) parentView.findViewById(R.id.txt_offer_detail_service_title);
        txtDescription = (TextView) parentView.findViewById(R.id.txt_offer_detail_description);

        txtServiceTitle.setTypeface(typeface);
        txtDescription.setTypeface(typeface);
        ((TextView) parentView.findViewById(R.id.txt_offer_detail_description_title)).setTypeface(typeface);

        descriptionLinearLayout = (LinearLayout) parentView.findViewById(R.id.linear_offer_detail_description);
        highlightLinearLayout = (LinearLayout) parentView.findViewById(R.id.linear_offer_detail_highlight);
        highlightListView = (ZHighlightListView) parentView.findViewById(R.id.view_highlight_list);

        //Setup offer packages view
        offerPackagesRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_offers_detail_packages);

        // ZLinearLayoutManager takes the RecyclerView itself in its constructor; setHasFixedSize
        // tells the RecyclerView that adapter changes do not change its own dimensions.
        ZLinearLayoutManager layoutManager = new ZLinearLayoutManager(offerPackagesRecyclerView, ZLinearLayoutManager.VERTICAL, false);
        layoutManager.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        offerPackagesRecyclerView.setLayoutManager(layoutManager);
        offerPackagesRecyclerView.setHasFixedSize(true);
        offerPackagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setDataToView(ZOffer offer, String serviceImgUrl) {
        this.offer = offer;

        // A shared-element transition can only match this image if the screen that starts it uses
        // exactly the same transition name.
        ViewCompat.setTransitionName(imgService, "ZOfferDetailActivity:image");

        // Init Image Loader framework
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = ZApplication.getInstance().getDisplayImageOptions();
        imageLoader.displayImage(serviceImgUrl, imgService, defaultOptions);

        String providerLogoImgUrl = null;
        // A missing provider leaves the logo URL null, and displayImage is still called with that
        // null URL.
        if (offer.getProvider()!=null)
            providerLogoImgUrl=offer.getProvider().getProviderLogoUrl();
        imageLoader.displayImage(providerLogoImgUrl, imgProviderLogo, defaultOptions);

        // Appending "" turns a null provider name into the text "null", while a missing provider
        // gives an empty title.
        txtServiceTitle.setText((offer.getProvider() != null ? offer.getProvider().getProviderName() : "") + "");

        String description = offer.getDescription();
        // Sections are only ever hidden, never shown again, so binding a second offer keeps the
        // first offer's hidden sections and appends its highlights after the earlier ones.
        if (description != null && !"".equals(description)) {
            txtDescription.setText(description + "");
        } else {
            descriptionLinearLayout.setVisibility(View.GONE);
        }
        String[] arrayHighLights = offer.getHighlights();
        if (arrayHighLights != null && arrayHighLights.length > 0) {
            highlightListView.setHighlights(arrayHighLights);
        } else {
            highlightLinearLayout.setVisibility(View.GONE);
        }

        // Each call creates a new adapter that replaces the old one in setAdapter; its callback
        // forwards the position unchanged and throws a NullPointerException if no
        // OfferEventListener has been set.
        ZOfferPackagesAdapter offerPackagesAdapter = new ZOfferPackagesAdapter();
        offerPackagesAdapter.setPackageArrayList(offer.getPackageArrayList());
        offerPackagesAdapter.setPackageEventListener(new PackageEventListener() {
            @Override
            public void packageEventListener(int packagePosition) {
                offerEventListener.offerEventListener(packagePosition);

            }
        });

        offerPackagesRecyclerView.setAdapter(offerPackagesAdapter);
}

    /**
     * Callback from the package adapter that carries the position of the tapped package.
     */
    public interface PackageEventListener {
        public void packageEventListener(int packagePosition);
    }
}
