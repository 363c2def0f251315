/*
 * Inflates the provider detail layout into itself and fills it in three independent steps:
 * setProviderData for the header, images and button actions, setProviderMedia for the about and
 * photo sections, and setProviderOffers for the offers list. setup looks up every child once and
 * keeps it in the fields that those methods then write to. Each section is hidden whenever its
 * data is absent and shown otherwise, so the view can be filled again with other data. The photo
 * strip, imgZoom's own tap listener and closeZoomImage share one piece of state: imgZoom's
 * visibility.
 */
package com.zalrabex.consumer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZProviderDetailActivity;
import com.zalrabex.consumer.adapter.ZProviderOfferAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZProvider;

import java.util.ArrayList;

/**
 * Provider detail: service image, provider logo, name, rating and address with call and book
 * buttons, then the about text, the photo strip and the provider's offers. A tapped photo is shown
 * zoomed over the whole view until closeZoomImage closes it or it is tapped.
 */
public class ZProviderDetailView extends FrameLayout {
    ImageView imgService;
    ImageView imgProviderLogo;
    ImageView imgProviderProfile;
    ImageView imgZoom;
    TextView txtProviderName;
    TextView txtProviderAddress;
    TextView txtAboutProvider;
    RatingBar ratingProvider;
    Button btnCall;
    Button btnBook;
    LinearLayout aboutLinearLayout;
    LinearLayout photosLinearLayout;
    LinearLayout offersLinearLayout;
    ZPhotosScrollContainer photosScrollContainer;
    RecyclerView providerOffersRecyclerView;

    public ZProviderDetailView(Context context) {
        super(context);

        setup();
    }

    public ZProviderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup() {
        // With this FrameLayout as root, inflate attaches the layout's views to it and returns it,
        // so every lookup below searches that tree.
        View parentView = inflate(getContext(), R.layout.layout_provider_detail, this);
        // One typeface object from ZApplication is applied to all the titles, texts and buttons
        // below.
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();
        imgService = (ImageView) parentView.findViewById(R.id.img_provider_detail_service);
        imgProviderLogo = (ImageView) parentView.findViewById(R.id.img_provider_detail_logo);
        imgProviderProfile = (ImageView) parentView.findViewById(R.id.img_provider_detail_profile);
        imgZoom = (ImageView) parentView.findViewById(R.id.img_provider_detail_zoom);
        txtProviderName = (TextView) parentView.findViewById(R.id.txt_provider_detail_name);
        txtProviderAddress = (TextView) parentView.findViewById(R.id.txt_provider_detail_address);
        txtAboutProvider = (TextView) parentView.findViewById(R.id.txt_provider_detail_about);
        ratingProvider = (RatingBar) parentView.findViewById(R.id.rating_provider_detail);
        btnCall = (Button) parentView.findViewById(R.id.btn_provider_detail_call);
        btnBook = (Button) parentView.findViewById(R.id.btn_provider_detail_book);
        aboutLinearLayout = (LinearLayout) parentView.findViewById(R.id.linear_provider_detail_about);
        photosLinearLayout = (LinearLayout) parentView.findViewById(R.id.linear_provider_detail_photos);
        offersLinearLayout = (LinearLayout) parentView.findViewById(R.id.linear_provider_detail_offers);
        // Each id must exist in layout_provider_detail as a view of the cast type, or setup throws
        // here.
        photosScrollContainer = (ZPhotosScrollContainer) parentView.findViewById(R.id.view_provider_detail_photos);

        txtProviderName.setTypeface(typeface);
        txtProviderAddress.setTypeface(typeface);
        txtAboutProvider.setTypeface(typeface);
        btnCall.setTypeface(typeface);
        btnBook.setTypeface(typeface);
        ((TextView) parentView.findViewById(R.id.txt_provider_detail_about_title)).setTypeface(typeface);
        ((TextView) parentView.findViewById(R.id.txt_provider_detail_photos_title)).setTypeface(typeface);
        ((TextView) parentView.findViewById(R.id.txt_provider_detail_offers_title)).setTypeface(typeface);

        // The tapped photo's URL is loaded into imgZoom with the app's default display options,
        // and imgZoom is made visible over the rest of the view.
        photosScrollContainer.setPhotoEventListener(new ZPhotosScrollContainer.PhotoEventListener() {
            @Override
            public void photoEventListener(String photoUrl) {
                ImageLoader.getInstance().displayImage(photoUrl, imgZoom, ZApplication.getInstance().getDisplayImageOptions());
                imgZoom.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the zoomed photo is the other way out besides closeZoomImage; both only set it
        // GONE.
        imgZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgZoom.setVisibility(View.GONE);
            }
        });

        //Setup provider offers view; the outer scroll view does the scrolling
        providerOffersRecyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_provider_detail_offers);
        // Vertical and not reversed. The manager keeps this RecyclerView, which its
        // setOverScrollMode writes to.
        ZLinearLayoutManager layoutManager = new ZLinearLayoutManager(providerOffersRecyclerView, ZLinearLayoutManager.VERTICAL, false);
        providerOffersRecyclerView.setLayoutManager(layoutManager);
        providerOffersRecyclerView.setNestedScrollingEnabled(false);
        providerOffersRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Closes the zoomed photo, if one is shown, and returns true when it was.
     */
    public boolean closeZoomImage() {
        if (imgZoom.getVisibility() == View.VISIBLE) {
            imgZoom.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The listeners capture activity and provider, so each call replaces both buttons' actions,
     * and the mobile number is read from the provider only when Call is tapped.
     */
    public void setProviderData(final ZProviderDetailActivity activity, final ZProvider provider, String serviceImgUrl) {
        // Same name as the launch's shared element (ZProviderDetailActivity.EXTRA_SERVICE_IMG_URL).
        ViewCompat.setTransitionName(imgService, "ZProviderDetailActivity:serviceImgUrl");

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = ZApplication.getInstance().getDisplayImageOptions();
        // The service image uses the app's default options; the logo uses the provider options,
        // the same ones setProviderMedia uses for the profile image.
        imageLoader.displayImage(serviceImgUrl, imgService, defaultOptions);
        imageLoader.displayImage(provider.getProviderLogoUrl(), imgProviderLogo, ZApplication.getInstance().getProviderDisplayImageOptions());

        txtProviderName.setText(provider.getProviderName());
        // setRating takes a float, hence the cast of the provider's rating.
        ratingProvider.setRating((float) provider.getProviderRating());
        txtProviderAddress.setText(provider.getProviderAddress());

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.callToProvider(provider.getProviderMobileNumber());
            }
        });
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.bookTicket();
            }
        });
    }

    /**
     * The parser gives "" for a missing field and "null" for a JSON null; both count as absent.
     */
    public void setProviderMedia(ZProvider provider) {
        String aboutProvider = provider.getAboutProvider();
        String profileUrl = provider.getProviderProfileUrl();
        // Example: about "null" and profile "a.png" give hasAbout false and hasProfile true, so
        // the about text is hidden while the section stays visible for the profile image.
        boolean hasAbout = aboutProvider != null && !"".equals(aboutProvider) && !"null".equals(aboutProvider);
        boolean hasProfile = profileUrl != null && !"".equals(profileUrl) && !"null".equals(profileUrl);
        // The text is only written when present, but its visibility is set every time, so stale
        // text from an earlier provider stays hidden.
        if (hasAbout) {
            txtAboutProvider.setText(aboutProvider);
        }
        txtAboutProvider.setVisibility(hasAbout ? View.VISIBLE : View.GONE);
        if (hasProfile) {
            ImageLoader.getInstance().displayImage(profileUrl, imgProviderProfile, ZApplication.getInstance().getProviderDisplayImageOptions());
        }
        imgProviderProfile.setVisibility(hasProfile ? View.VISIBLE : View.GONE);
        // The whole about section disappears only when both the text and the profile image are
        // absent.
        aboutLinearLayout.setVisibility(hasAbout || hasProfile ? View.VISIBLE : View.GONE);

        String[] photos = provider.getProviderPhotos();
        // A null or empty array hides the section without calling setPhotos, so the strip keeps
        // any earlier photos while it is hidden.
        if (photos != null && photos.length > 0) {
            photosScrollContainer.setPhotos(photos);
            photosLinearLayout.setVisibility(View.VISIBLE);
        } else {
            photosLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh ZProviderOfferAdapter on every call, passing the ids, names and booking flag
     * straight through, then adds the offers in list order.
     */
    public void setProviderOffers(ArrayList<ZOffer> offers, String consumerServiceId, String serviceId, String providerId,
                                  String providerName, String serviceName, boolean isTicketBooked) {
        if (offers != null && offers.size() > 0) {
            ZProviderOfferAdapter providerOfferAdapter = new ZProviderOfferAdapter(consumerServiceId, serviceId, providerId, providerName, serviceName, isTicketBooked);
            for (ZOffer offer : offers) {
                providerOfferAdapter.addItem(offer);
            }
            providerOffersRecyclerView.setAdapter(providerOfferAdapter);
            offersLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // With no offers the section is hidden, but any adapter set by an earlier call stays
            // on the RecyclerView.
            offersLinearLayout.setVisibility(View.GONE);
        }
    }
}
