/*
 * Binds the user's services into a RecyclerView, where each row shows the service image and name,
 * an optional provider block and action buttons. onCreateViewHolder inflates rows and keeps the
 * parent's context, which onBindViewHolder then uses for dimensions. Binding loads images through
 * the shared ImageLoader with application-wide display options. Taps are reported to the
 * MyServiceEventListener as an action code plus the row position, except the provider logo, which
 * opens ZProviderDetailActivity directly. The list can be replaced or appended to, and neither
 * call notifies the RecyclerView, so the caller has to trigger the refresh.
 */
package com.zalrabex.consumer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.zalrabex.consumer.ZMyServicesActivity;
import com.zalrabex.consumer.ZProviderDetailActivity;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZMyService;
import com.zalrabex.consumer.model.ZProvider;

import java.util.ArrayList;
import java.util.List;

public class ZMyServiceAdapter extends RecyclerView.Adapter<ZMyServiceAdapter.MyServiceHolder> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Both option sets are read from ZApplication once, when the adapter is created.
     */
    private DisplayImageOptions displayImageOptions = ZApplication.getInstance().getServiceDisplayImageOptions();
    private DisplayImageOptions providerImageOptions = ZApplication.getInstance().getProviderDisplayImageOptions();
    private ZMyServicesActivity.MyServiceEventListener serviceEventListener;
    /**
     * Starts empty so getItemCount returns 0 before any list is set.
     */
    private List<ZMyService> myServiceList = new ArrayList<ZMyService>();
    private Context context;

    /**
     * <p> Set MyServiceEventListener </p>
     *
     * @param eventListener Call back of type {@link ZMyServicesActivity.MyServiceEventListener}
     */
    public void setServiceEventListener(ZMyServicesActivity.MyServiceEventListener eventListener) {
        this.serviceEventListener = eventListener;
    }

    /**
     * <p> Set Service List </p>
     *
     * @param myServiceList list of {@link ZMyService}
     */
    public void setMyServiceList(List<ZMyService> myServiceList) {
        // Stores the caller's list itself, so the caller's later edits and addItem both change
        // that same list.
        this.myServiceList = myServiceList;
    }

    public void addItem(ZMyService myService) {
        myServiceList.add(myService);
    }

    @Override
    public MyServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each created holder refreshes this field, and binding reads it. This works because
        // RecyclerView always creates a holder before binding it.
        context = parent.getContext();
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.layout_my_services_list_item, parent, false);
        MyServiceHolder myServiceHolder = new MyServiceHolder(itemLayoutView);
        return myServiceHolder;
    }

    @Override
    public void onBindViewHolder(final MyServiceHolder holder, final int position) {
        final ZMyService myService = getItem(position);
        holder.txtServiceName.setText(myService.getServiceName() + "");
        // A ticket counts as present only when the id is non-null, non-empty and not the literal
        // text "null". The same check is repeated below for the status label and for the logo tap.
        final String ticketId = myService.getTicketId();

        // The progress bar shows while the image loads and is hidden on both failure and
        // completion, so it does not stay up after the load ends.
        imageLoader.displayImage(myService.getServiceImgUrl(), holder.imgService, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });

        // The provider block appears when there is a ticket or, failing that, a preferred
        // provider. Every branch sets all three views because rows are recycled and may still
        // carry the previous row's visibility.
        if (ticketId != null && !ticketId.equals("") && !ticketId.equals("null")) {
            holder.imgProviderLogo.setVisibility(View.VISIBLE);
            holder.txtProviderName.setVisibility(View.VISIBLE);
            holder.relativeLayout.setVisibility(View.VISIBLE);
            // getDimension returns pixels as a float, which the cast truncates: 40.5 becomes 40.
            holder.imgProviderLogo.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.dimen_my_service_provider_img_width);
            holder.imgProviderLogo.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.dimen_my_service_provider_img_height);
            ZProvider zProvider = myService.getProvider();
            if (zProvider != null) {
                holder.txtProviderName.setText(zProvider.getProviderName() + "");
                imageLoader.displayImage(zProvider.getProviderLogoUrl(), holder.imgProviderLogo, providerImageOptions);
            }
        } else {
            if (myService.hasPreferredProvider()) {
                holder.imgProviderLogo.setVisibility(View.VISIBLE);
                holder.txtProviderName.setVisibility(View.VISIBLE);
                holder.relativeLayout.setVisibility(View.VISIBLE);
                holder.imgProviderLogo.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.dimen_my_service_provider_img_width);
                holder.imgProviderLogo.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.dimen_my_service_provider_img_height);
                ZProvider zProvider = myService.getProvider();
                if (zProvider != null) {
                    holder.txtProviderName.setText(zProvider.getProviderName() + "");
                    imageLoader.displayImage(zProvider.getProviderLogoUrl(), holder.imgProviderLogo, providerImageOptions);
                }
            } else {
                holder.imgProviderLogo.setVisibility(View.GONE);
                holder.txtProviderName.setVisibility(View.GONE);
                holder.relativeLayout.setVisibility(View.GONE);
            }
        }

        // Enabled state follows isHasBrand and is set in both cases, so a recycled row does not
        // keep the previous item's state.
        if (myService.isHasBrand()) {
            holder.imgAddBrand.setEnabled(true);
        } else {
            holder.imgAddBrand.setEnabled(false);
        }

        if (ticketId != null && !ticketId.equals("") && !ticketId.equals("null")) {
            holder.txtTicketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.txtTicketStatus.setVisibility(View.GONE);
        }

        // Action codes sent to the listener are 1 for the call button, 2 for the service image and
        // for vendor selection, and 3 for add brand, each with the position captured at bind time.
        // The listener must be set beforehand because it is used without a null check.
        holder.imgService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceEventListener.providerEventListener(2, position);
            }
        });

        holder.imgAddBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceEventListener.providerEventListener(3, position);
            }
        });

        holder.imgVendorSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceEventListener.providerEventListener(2, position);
            }
        });

        holder.imgProviderCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceEventListener.providerEventListener(1, position);
            }
        });

        holder.imgProviderLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to AppCompatActivity, so the list must be hosted by
                // one. The boolean passed to launch is true exactly when the row has a ticket, and
                // the holder's service image is passed along with the service.
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                if (ticketId != null && !"".equals(ticketId) && !"null".equals(ticketId)) {
                    ZProviderDetailActivity.launch(activity, myService, holder.imgService, true);
                } else {
                    ZProviderDetailActivity.launch(activity, myService, holder.imgService, false);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return myServiceList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public ZMyService getItem(int location) {
        return myServiceList.get(location);
    }

    static class MyServiceHolder extends RecyclerView.ViewHolder {
        private ImageView imgService;
        private ProgressBar progressBar;
        private ImageView imgProviderLogo;
        private RelativeLayout relativeLayout;
        private TextView txtServiceName;
        private TextView txtProviderName;
        private TextView txtTicketStatus;
        private ImageView imgAddBrand;
        private ImageView imgProviderCall;
        private ImageView imgVendorSelection;

        public MyServiceHolder(View itemLayoutView) {
            super(itemLayoutView);
            imgService = (ImageView) itemLayoutView.findViewById(R.id.img_my_services_list_item);
            progressBar = (ProgressBar) itemLayoutView.findViewById(R.id.progress_loading);
            imgProviderLogo = (ImageView) itemLayoutView.findViewById(R.id.img_my_services_list_item_provider_logo);
            relativeLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.relative_provider_logo);
            txtServiceName = (TextView) itemLayoutView.findViewById(R.id.txt_my_services_list_item_title);
            txtProviderName = (TextView) itemLayoutView.findViewById(R.id.txt_my_services_list_item_provider_name);
            txtTicketStatus = (TextView) itemLayoutView.findViewById(R.id.txt_my_services_booked_list_item);
            imgAddBrand = (ImageView) itemLayoutView.findViewById(R.id.img_my_services_add_brand);
            imgProviderCall = (ImageView) itemLayoutView.findViewById(R.id.img_my_services_provider_call);
            imgVendorSelection = (ImageView) itemLayoutView.findViewById(R.id.img_my_services_vendor_selection);

            // The typeface is fetched from ZApplication once per holder and applied to the three
            // labels.
            Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            txtServiceName.setTypeface(typeface);
            txtProviderName.setTypeface(typeface);
            txtTicketStatus.setTypeface(typeface);
        }
    }
}
