/*
 * Reuses ZOfferDetailView's filling, then sets its shared image's transition name and its title,
 * and puts in a packages adapter whose taps go to the ProviderOfferEventListener given by
 * setOfferEventListener, with the tapped package's position passed on unchanged.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.zalrabex.consumer.ZProviderOfferDetailActivity;
import com.zalrabex.consumer.adapter.ZOfferPackagesAdapter;
import com.zalrabex.consumer.model.ZOffer;

/**
 * The offer detail view of the provider offer screen. It shows the offer as ZOfferDetailView does,
 * but with the given provider name as title, and passes package taps to the
 * ProviderOfferEventListener.
 */
public class ZProviderOfferDetailView extends ZOfferDetailView {
    /**
     * Null until setOfferEventListener is called, and the package callback calls it without a
     * check, so it must be set before a package can be tapped.
     */
    ZProviderOfferDetailActivity.ProviderOfferEventListener providerOfferEventListener;

    public ZProviderOfferDetailView(Context context) {
        super(context);
    }

    public ZProviderOfferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOfferEventListener(ZProviderOfferDetailActivity.ProviderOfferEventListener providerOfferEventListener) {
        this.providerOfferEventListener = providerOfferEventListener;
    }

    public void setDataToView(ZOffer offer, String imgUrl, String providerName) {
        // The superclass fills the view first; the lines below then set the transition name, title
        // and packages adapter, replacing any the superclass set.
        super.setDataToView(offer, imgUrl);

        // Same name as the launch's shared element (ZProviderOfferDetailActivity.EXTRA_IMAGE).
        ViewCompat.setTransitionName(imgService, "ZOfferDetailActivity:image");
        // Concatenating with "" turns a null providerName into the text "null".
        txtServiceTitle.setText(providerName + "");

        // Replaces the adapter set by ZOfferDetailView, whose listener goes to the unused
        // OfferEventListener.
        ZOfferPackagesAdapter offerPackagesAdapter = new ZOfferPackagesAdapter();
        offerPackagesAdapter.setPackageArrayList(offer.getPackageArrayList());
        offerPackagesAdapter.setProviderPackageEventListener(new PackageEventListener() {
            @Override
            public void packageEventListener(int packagePosition) {
                providerOfferEventListener.offerEventListener(packagePosition);
            }
        });
        offerPackagesRecyclerView.setAdapter(offerPackagesAdapter);
    }

    /**
     * Callback type the packages adapter takes; the position is forwarded as is.
     */
    public interface PackageEventListener {
        public void packageEventListener(int packagePosition);
    }
}
