/*
 * Shows an offer's packages as RecyclerView rows, each with a title, description, struck-through
 * original price and offer price. Tapping a row reports its position to one of two listeners. The
 * ZOfferDetailView listener is used when set; otherwise the ZProviderOfferDetailView listener is
 * used. Unlike the offer adapters, the list starts null, so setPackageArrayList must be called
 * before the adapter counts rows or addItem is used.
 */
package com.zalrabex.consumer.adapter;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZPackage;
import com.zalrabex.consumer.views.ZOfferDetailView;
import com.zalrabex.consumer.views.ZProviderOfferDetailView;

import java.util.ArrayList;

public class ZOfferPackagesAdapter extends RecyclerView.Adapter<ZOfferPackagesAdapter.ViewHolder> {

    /**
     * Null until setPackageArrayList stores the caller's list object.
     */
    private  ArrayList<ZPackage> packageArrayList;
    private ZOfferDetailView.PackageEventListener packageEventListener;
    /**
     * Used only when packageEventListener is null, so at least one of the two listeners must be
     * set before a row is tapped.
     */
    private ZProviderOfferDetailView.PackageEventListener providerEventListener;

    public ArrayList<ZPackage> getPackageArrayList() {
        return packageArrayList;
    }

    public void setPackageArrayList(ArrayList<ZPackage> packageArrayList) {
        this.packageArrayList = packageArrayList;
    }

    public void setPackageEventListener(ZOfferDetailView.PackageEventListener packageEventListener) {
        this.packageEventListener = packageEventListener;
    }

    public void setProviderPackageEventListener(ZProviderOfferDetailView.PackageEventListener packageEventListener) {
        this.providerEventListener = packageEventListener;
    }

    @Override
    public int getItemCount() {
        // Fails if no list has been set yet.
        return packageArrayList.size();
    }

    public void addItem(ZPackage item){
        packageArrayList.add(item);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ZPackage getItem(int position){return packageArrayList.get(position);}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPackage;
        public TextView txtPackageDescription;
        public TextView txtPackageOriginalPrice;
        public TextView txtPackageOfferPrice;
        public LinearLayout packageLinearLayout;


        public ViewHolder(View v) {
            super(v);
            final Typeface typeface = ZApplication.getInstance().getRegularTypeface();
            packageLinearLayout = (LinearLayout) v.findViewById(R.id.linear_offer_detail_package_list_item);
            txtPackage = (TextView)v.findViewById(R.id.txt_offer_detail_package_title);
            txtPackageDescription = (TextView)v.findViewById(R.id.txt_offer_detail_package_description);
            txtPackageOriginalPrice = (TextView)v.findViewById(R.id.txt_offer_detail_package_original_price);
            txtPackageOfferPrice = (TextView)v.findViewById(R.id.txt_offer_detail_package_offer_price);
            txtPackage.setTypeface(typeface);
            txtPackageDescription.setTypeface(typeface);
            txtPackageOriginalPrice.setTypeface(typeface);
            txtPackageOfferPrice.setTypeface(typeface);
            // The strike-through flag is added to the existing paint flags once per holder. Each
            // bind then only changes the text.
            txtPackageOriginalPrice.setPaintFlags(txtPackageOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_offer_detail_package_item, parent, false);
        // create ViewHolder

        final ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ZPackage zPackage = getItem(position);

        // Null title or description text becomes "null" through concatenation. Prices get a "Rs. "
        // prefix, so an original price of 500 shows as "Rs. 500".
        holder.txtPackage.setText(""+ zPackage.getPackageTitle());
        holder.txtPackageDescription.setText(""+ zPackage.getPackageDescription());
        holder.txtPackageOriginalPrice.setText("Rs. " + zPackage.getPackageOriginalPrice());
        holder.txtPackageOfferPrice.setText("Rs. " + zPackage.getPackageOfferPrice());
        // The listener is replaced on every bind, so a recycled row reports the position it was
        // last bound to, not an earlier one.
        holder.packageLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // When both listeners are set, only the ZOfferDetailView one is called.
                if(packageEventListener != null) {
                    packageEventListener.packageEventListener(position);
                } else {
                    providerEventListener.packageEventListener(position);
                }
            }
        });
    }
}
