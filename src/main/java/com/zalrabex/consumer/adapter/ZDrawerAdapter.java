/*
 * Feeds the navigation drawer's RecyclerView from a list of ZDrawerItem. Items with a mobile
 * number are drawn as profile-style rows, and the one at position 0 becomes a header with the
 * number, the arrow and a colored background. Items without a number get the plain selector
 * background, a black title and no arrow. Icons are picked by position, not by item. A
 * SparseBooleanArray keyed by position tracks multi-selection: toggleSelection and clearSelection
 * update it and notify the affected rows, and onBindViewHolder shows it through the row's
 * activated state.
 */
package com.zalrabex.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZDrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZDrawerAdapter extends RecyclerView.Adapter<ZDrawerAdapter.ViewHolder> {

    private List<ZDrawerItem> data = Collections.emptyList(); // initialize value
    private Context context = null;
    private LayoutInflater inflater;
    private Typeface typeface;
    /**
     * Holds only selected positions as keys. Unselected positions are removed rather than stored
     * as false, so size() is the selection count.
     */
    private SparseBooleanArray selectedItems;

    public ZDrawerAdapter(Context context, List<ZDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        typeface = ZApplication.getInstance().getRegularTypeface();
        selectedItems = new SparseBooleanArray();
    }

    // delete an item and notify about the item remove
    public void delete(int position) {
        // The list passed to the constructor must support removal. Later positions shift down by
        // one, and notifyItemRemoved tells RecyclerView that just that row went away.
        data.remove(position);
        notifyItemRemoved(position);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout root's parameters without
        // adding the view, since RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.layout_drawer_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ZDrawerAdapter.ViewHolder holder, final int position) {

        ZDrawerItem drawerItem = data.get(position);
        if (drawerItem.getMobileNumber() != null) {
            holder.txtTitle.setText(drawerItem.getTitle() + "");
            holder.txtMobile.setText(drawerItem.getMobileNumber() + "");
            holder.icon.setImageDrawable(getIconDrawable(position));

            // Only the first row gets the header look, with the number visible and a white title
            // over the drawer color.
            if (position == 0) {
                holder.imgArrow.setVisibility(View.VISIBLE);
                holder.txtMobile.setVisibility(View.VISIBLE);
                holder.txtTitle.setTextColor(Color.WHITE);
                holder.linearLayout.setBackgroundColor(context.getResources().getColor(R.color.color_drawer_color));
            } else {
                holder.txtMobile.setVisibility(View.GONE);
            }

        } else {
            // The theme-aware getDrawable overload exists from Lollipop on. Older versions use the
            // single-argument form and setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Drawable itemBackground = context.getResources().getDrawable(R.drawable.selector_drawer_item, context.getTheme());
                holder.linearLayout.setBackground(itemBackground);
            } else {
                final Drawable itemBackground = context.getResources().getDrawable(R.drawable.selector_drawer_item);
                holder.linearLayout.setBackgroundDrawable(itemBackground);
            }
            holder.txtTitle.setText(drawerItem.getTitle() + "");
            holder.txtMobile.setVisibility(View.GONE);
            holder.txtTitle.setTextColor(Color.BLACK);
            holder.imgArrow.setVisibility(View.GONE);
            holder.icon.setImageDrawable(getIconDrawable(position));
        }

        // The activated state lets the row's background reflect whether this position is in
        // selectedItems.
        holder.itemView.setActivated(selectedItems.get(position, false));

    }

    public boolean isSelected(int position) {
        // Builds the full key list on every call, so the cost grows with the number of selected
        // rows.
        return getSelectedItems().contains(position);
    }

    public void toggleSelection(int pos) {
        // Example: toggling 2 twice first stores 2 -> true and then deletes key 2. Each call
        // redraws row 2.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelection() {
        // The keys are copied before clearing so the rows that were selected can still be notified
        // afterwards.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView txtMobile;
        TextView txtTitle;
        ImageView imgArrow;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_drawer_icon);
            txtMobile = (TextView) itemView.findViewById(R.id.txt_drawer_mobile_number);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_drawer_title);
            imgArrow = (ImageView) itemView.findViewById(R.id.img_drawer_arrow);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_drawer_list_item);
            txtTitle.setTypeface(typeface);
            txtMobile.setTypeface(typeface);
        }
    }

    private Drawable getIconDrawable(int position) {
        Drawable drawable = null;
        // Positions 0 to 3 map to fixed icons. Any other position returns null, which clears the
        // row's image.
        switch (position) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.profile);
                break;

            case 1:
                drawable = context.getResources().getDrawable(R.drawable.offer);
                break;

            case 2:
                drawable = context.getResources().getDrawable(R.drawable.help);
                break;

            case 3:
                drawable = context.getResources().getDrawable(R.drawable.call);
                break;
        }
        return drawable;
    }
}
