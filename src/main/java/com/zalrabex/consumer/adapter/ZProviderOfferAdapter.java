/*
 * Fills RecyclerView rows with one provider's offers for one service, reusing the offer list item
 * layout. Each bind hides the provider logo area and clears the image padding. The constructor
 * fixes the consumer service id, service and provider ids and names, and whether a ticket is
 * already booked. These values are used when a row image is tapped. If isTicketBooked is set, the
 * tap shows a message. Otherwise an offer with a non-empty ticket id opens ZUpcomingActivity, and
 * any other offer gets consumerServiceId written into it before ZProviderOfferDetailActivity is
 * launched.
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
import com.zalrabex.consumer.ZProviderOfferDetailActivity;
import com.zalrabex.consumer.ZUpcomingActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZPackage;

import java.util.ArrayList;

public class ZProviderOfferAdapter extends RecyclerView.Adapter<ZProviderOfferAdapter.ViewHolder> {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<ZOffer> offerArrayList;
    /**
     * These values are set only by the constructor and forwarded unchanged to the detail screen.
     */
    private String serviceId;
    private String providerId;
    private String consumerServiceId;
    private String providerName;
    private String serviceName;
    /**
     * When true, every tap only shows a message, whatever the row's own ticket state.
     */
    private boolean isTicketBooked;

    public ArrayList<ZOffer> getOfferArrayList() {
        return offerArrayList;
    }

    public void setOfferArrayList(ArrayList<ZOffer> offerArrayList) {
        this.offerArrayList = offerArrayList;
    }

    @Override
    public int getItemCount() {
        // The list is created in the constructor; setOfferArrayList must not be given null.
        return offerArrayList.size();
    }

    /**
     * Parameter order matters: consumerServiceId comes first, then serviceId, then providerId, and
     * all are Strings, so swapped arguments still compile.
     */
    public ZProviderOfferAdapter(String consumerServiceId, final String serviceId, final String providerId, String providerName, String serviceName, boolean isTicketBooked){
        this.serviceId = serviceId;
        this.providerId = providerId;
        this.consumerServiceId = consumerServiceId;
        this.providerName = providerName;
        this.serviceName = serviceName;
        this.isTicketBooked = isTicketBooked;
        imageLoader = ImageLoader.getInstance();
        options = ZApplication.getInstance().getServiceDisplayImageOptions();
        offerArrayList = new ArrayList<ZOffer>();
    }

    public void addItem(ZOffer item){
        offerArrayList.add(item);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ZOffer getItem(int position){return offerArrayList.get(position);}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtViewOfferTitle;
        public TextView txtViewOriginalPrice;
        public TextView txtViewOfferPrice, txtBooked;
        public ImageView imgOffer, imgProviderLogo;
        public ProgressBar progressBar;
        public RelativeLayout relativeProviderLogo;


        public ViewHolder(View v) {
            super(v);
            final Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            relativeProviderLogo = (RelativeLayout) v.findViewById(R.id.relative_provider_logo);
            imgOffer = (ImageView)v.findViewById(R.id.img_offer_list_item);
            progressBar = (ProgressBar)v.findViewById(R.id.progress_loading);
            imgProviderLogo = (ImageView)v.findViewById(R.id.img_offer_list_item_provider_logo);
            txtBooked = (TextView)v.findViewById(R.id.txt_offer_list_item_booked);
            txtViewOfferTitle = (TextView)v.findViewById(R.id.txt_offer_list_item_service_name);
            txtViewOriginalPrice = (TextView)v.findViewById(R.id.txt_offer_list_item_original_price);
            txtViewOfferPrice = (TextView)v.findViewById(R.id.txt_offer_list_item_offer_price);
            txtViewOfferTitle.setTypeface(typeface);
            txtViewOriginalPrice.setTypeface(typeface);
            txtViewOfferPrice.setTypeface(typeface);
            // The strike-through flag is added once per holder to the existing paint flags.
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

        // The title and both prices are set only when the offer has at least one package.
        // Otherwise they are cleared, so a reused row does not keep another offer's texts.
        if (offer.getPackageArrayList() != null && offer.getPackageArrayList().size() > 0) {
            final ZPackage zPackage = offer.getPackageArrayList().get(0);
            holder.txtViewOfferTitle.setText(""+ offer.getOfferTitle());
            holder.txtViewOriginalPrice.setText("Rs. " + zPackage.getPackageOriginalPrice());
            holder.txtViewOfferPrice.setText("Rs. " + zPackage.getPackageOfferPrice());
        } else {
            holder.txtViewOfferTitle.setText("");
            holder.txtViewOriginalPrice.setText("");
            holder.txtViewOfferPrice.setText("");
        }

        // This test checks for null only, unlike the tap handler, so an empty ticket id still
        // shows the booked label.
        if (offer.getTicketId() != null) {
            holder.txtBooked.setVisibility(View.VISIBLE);
        } else {
            holder.txtBooked.setVisibility(View.GONE);
        }

        String offerImgUrl = getImageUrl(offer);

        // The spinner is visible while the image loads and hidden on failure or completion.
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
        // The logo area is hidden on every bind because the provider is fixed for the whole
        // adapter. The padding goes to 0, where ZOfferAdapter uses 30 on the same layout.
        holder.relativeProviderLogo.setVisibility(View.GONE);
        holder.imgOffer.setPadding(0, 0, 0, 0);
        holder.imgOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Read at tap time, using the flag given at construction.
                if (isTicketBooked) {
                    ZApplication.getInstance()
                            .showMessage("Please cancel the earlier ticket and then book a ticket from offer.");
                } else {
                    // This assumes the host is an AppCompatActivity.
                    final AppCompatActivity activity = (AppCompatActivity) view.getContext();
                    String ticketId = offer.getTicketId();
                    // An empty ticket id counts as unbooked here.
                    if (ticketId != null && !"".equals(ticketId)) {
                        Intent intent = new Intent(activity, ZUpcomingActivity.class);
                        intent.putExtra("TicketId", ticketId);
                        intent.putExtra("IsMyService", true);
                        intent.putExtra("ServiceImgUrl", getImageUrl(offer));
                        // Sends the adapter's consumerServiceId, not the offer's own value.
                        intent.putExtra("ConsumerServiceId", consumerServiceId);
                        // Reads the provider name from the offer, so this path needs getProvider()
                        // to be non-null.
                        intent.putExtra("ProviderName", offer.getProvider().getProviderName());
                        intent.putExtra("isPreferredProvider", offer.isPreferredProvider());
                        activity.startActivity(intent);
                    } else {
                        // Writes into the ZOffer held in the list, so the id stays on that object
                        // after the detail screen opens.
                        offer.setConsumerServiceId(consumerServiceId);
                        ZProviderOfferDetailActivity.launch(activity, offer, holder.imgOffer, serviceId, providerId, providerName, serviceName);
                    }
                }
            }
        });
    }

    /**
     * Same choice as in ZOfferAdapter: the first offer image URL, else the service image when the
     * array is null or empty or its first element is null.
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
