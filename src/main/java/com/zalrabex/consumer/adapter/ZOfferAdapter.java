/*
 * Fills RecyclerView rows from a list of offers. Each row shows the first package's struck-through
 * original price and its offer price, the service name, the title, a booked label, the offer image
 * with a loading spinner, and the provider logo. Callers fill offerArrayList through addItem or
 * setOfferArrayList, and onBindViewHolder reads it by position; the adapter itself never notifies
 * RecyclerView of changes. Tapping the image opens ZUpcomingActivity when the offer has a ticket
 * id. Otherwise it opens ZOfferDetailActivity with a flag from checkServiceBooked, which tells
 * whether another offer of the same service is already booked. getImageUrl picks the URL for both
 * the displayed image and the launch intent.
 */
package com.zalrabex.consumer.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZOfferDetailActivity;
import com.zalrabex.consumer.ZUpcomingActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZPackage;

import java.util.ArrayList;

public class ZOfferAdapter extends RecyclerView.Adapter<ZOfferAdapter.ViewHolder> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Backing list for every row. It starts empty, and setOfferArrayList replaces it with the
     * caller's own list object, so later changes to that list show up here.
     */
    private ArrayList<ZOffer> offerArrayList;

    public ArrayList<ZOffer> getOfferArrayList() {
        return offerArrayList;
    }

    public void setOfferArrayList(ArrayList<ZOffer> offerArrayList) {
        this.offerArrayList = offerArrayList;
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the list, so setOfferArrayList must not be given null.
        return offerArrayList.size();
    }

    public ZOfferAdapter(){
        imageLoader = ImageLoader.getInstance();
        // One set of display options is shared by the offer image and the provider logo loads.
        options = ZApplication.getInstance().getServiceDisplayImageOptions();
        offerArrayList = new ArrayList<ZOffer>();
    }

    public void addItem(ZOffer item){
        offerArrayList.add(item);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
     */
    public ZOffer getItem(int position){return offerArrayList.get(position);}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relativeProviderLogo;
        public TextView txtViewOfferTitle;
        public TextView txtViewOriginalPrice, txtBooked;
        public TextView txtViewOfferPrice, offerServiceName;
        public ImageView imgOffer, imgProviderLogo;
        public ProgressBar progressBar;


        public ViewHolder(View v) {
            super(v);
            // Only the title and the two prices get the regular typeface; the service name and
            // booked label keep the layout's font.
            final Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            relativeProviderLogo = (RelativeLayout) v.findViewById(R.id.relative_provider_logo);
            imgOffer = (ImageView)v.findViewById(R.id.img_offer_list_item);
            progressBar = (ProgressBar)v.findViewById(R.id.progress_loading);
            imgProviderLogo = (ImageView)v.findViewById(R.id.img_offer_list_item_provider_logo);
            txtBooked = (TextView)v.findViewById(R.id.txt_offer_list_item_booked);
            txtViewOfferTitle = (TextView)v.findViewById(R.id.txt_offer_list_item_service_name);
            txtViewOriginalPrice = (TextView)v.findViewById(R.id.txt_offer_list_item_original_price);
            txtViewOfferPrice = (TextView)v.findViewById(R.id.txt_offer_list_item_offer_price);
            offerServiceName = (TextView)v.findViewById(R.id.offer_service_title);
            txtViewOfferTitle.setTypeface(typeface);
            txtViewOriginalPrice.setTypeface(typeface);
            txtViewOfferPrice.setTypeface(typeface);
            // The strike-through flag is ORed into the existing paint flags, so the others are
            // kept. It is set once per holder because holders are reused across rows.
            txtViewOriginalPrice.setPaintFlags(txtViewOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offer_list_item, parent, false);
        // create ViewHolder

        final ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ZOffer offer = getItem(position);

        // Only the first package is priced in the row. With a null or empty package list the price
        // texts are cleared, so a reused row does not keep another offer's prices.
        if (offer.getPackageArrayList() != null && offer.getPackageArrayList().size() > 0) {
            final ZPackage zPackage = offer.getPackageArrayList().get(0);
            holder.txtViewOriginalPrice.setText("Rs. " + zPackage.getPackageOriginalPrice());
            holder.txtViewOfferPrice.setText("Rs. " + zPackage.getPackageOfferPrice());
        } else {
            holder.txtViewOriginalPrice.setText("");
            holder.txtViewOfferPrice.setText("");
        }

        // String concatenation turns a null name or title into the text "null" instead of failing,
        // but getService() itself must be non-null.
        holder.offerServiceName.setText(""+ offer.getService().getServiceName());
        holder.txtViewOfferTitle.setText(""+ offer.getOfferTitle());

        final String offerTicketId = offer.getOfferTicketId();
        // The label shows only for a non-null, non-empty offer ticket id. It is set to GONE
        // otherwise, so a recycled row does not keep it.
        if(offerTicketId != null && !"".equals(offerTicketId)){
            holder.txtBooked.setVisibility(View.VISIBLE);
        }else {
            holder.txtBooked.setVisibility(View.GONE);
        }


        String offerImgUrl = getImageUrl(offer);

        // The spinner is shown when loading starts and hidden on failure or completion. It lives
        // in the holder captured here, so it follows the row's current view.
        imageLoader.displayImage(offerImgUrl, holder.imgOffer, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(final String imageUri,final View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(final String imageUri,final View view,final FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(final String imageUri,final View view,final Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });

        // This stays null when the offer has no provider, and that null URL is then handed to the
        // loader.
        String providerLogoUrl = null;
        if(offer.getProvider() != null){
            providerLogoUrl = offer.getProvider().getProviderLogoUrl();
        }

        imageLoader.displayImage(providerLogoUrl, holder.imgProviderLogo, options);
        // Bottom padding of 30 px. ZProviderOfferAdapter sets 0 on the same layout, so the value
        // must be set on every bind.
        holder.imgOffer.setPadding(0, 0, 0, 30);
        holder.imgOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // This assumes the list is hosted in an AppCompatActivity; any other context would
                // fail the cast.
                final AppCompatActivity activity = (AppCompatActivity)view.getContext();
                // This is the same test that shows the booked label, so a row marked booked always
                // leads to its ticket screen.
                if(offerTicketId != null && !"".equals(offerTicketId)){
                    Intent intent = new Intent(activity, ZUpcomingActivity.class);
                    intent.putExtra("TicketId", offerTicketId);
                    intent.putExtra("IsMyService", true);
                    intent.putExtra("ServiceImgUrl", getImageUrl(offer));
                    intent.putExtra("ConsumerServiceId", offer.getConsumerServiceId());
                    intent.putExtra("ProviderName", offer.getProvider().getProviderName());
                    intent.putExtra("isPreferredProvider", offer.isPreferredProvider());
                    activity.startActivity(intent);
                }else {
                    // Uses the position captured at bind time to look up other booked offers of
                    // the same service.
                    boolean isOtherOfferBooked = checkServiceBooked(position);
                    ZOfferDetailActivity.launch(activity, offer, holder.imgOffer, isOtherOfferBooked);
                }
            }
        });
    }

    /**
     * Scans all offers, skipping any offer with this offer id and any of a different service. It
     * returns true at the first remaining offer with a non-empty offer ticket id or ticket id.
     * Example: A(S1, no ticket), B(S1, ticketId "t"), C(S2, offerTicketId "x"). For A, B matches,
     * so the result is true. For C, A and B are skipped by service, so the result is false. The
     * current offer's id and service id must be non-null.
     */
    private boolean checkServiceBooked(final int position) {
        final ZOffer currentOffer = offerArrayList.get(position);
        final String serviceId = currentOffer.getService().getServiceId();
        final String offerId = currentOffer.getOfferId();
        for (ZOffer offer:offerArrayList){
            if(offerId.equals(offer.getOfferId())){
                continue;
            }
            String service = offer.getService().getServiceId();
            if (!serviceId.equals(service)){
                continue;
            }

            String offerTicketId = offer.getOfferTicketId();
            if(offerTicketId != null && !"".equals(offerTicketId)){
                return true;
            }
            String ticketId = offer.getTicketId();
            if (ticketId != null && !"".equals(ticketId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first offer image URL. It falls back to the service image when the array is null
     * or empty or its first element is null; an empty string is kept as it is.
     */
    private String getImageUrl(ZOffer offer) {
        String offerImgUrl = null;
        if(offer.getOfferImgURLs() != null && offer.getOfferImgURLs().length > 0) {
            offerImgUrl = offer.getOfferImgURLs()[0];
        }
        if(offerImgUrl == null) {
            offerImgUrl = offer.getService().getServiceImgUrl();
        }
        return offerImgUrl;
    }
}
