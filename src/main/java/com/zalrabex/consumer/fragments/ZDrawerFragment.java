/*
 * Builds the drawer list from the name and mobile number saved in the "CSP" preferences plus three
 * fixed rows, and turns plain taps on the RecyclerView into row selections. onCreateView must run
 * before setUp, and setUp stores the DrawerLayout and container view that the tap handler closes.
 * The listener must also be set before the first tap. setSelectedDrawerItem and updateUserProfile
 * change the adapter's highlight and the profile row after the list exists.
 */
package com.zalrabex.consumer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.adapter.ZDrawerAdapter;
import com.zalrabex.consumer.model.ZDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation drawer of the home screen. Row 0 is the user profile, then Offers, Help and Call
 * support. A tapped row is passed to the FragmentDrawerListener and the drawer closes.
 */
public class ZDrawerFragment extends Fragment {

    private RecyclerView drawerRecyclerView;
    private ZDrawerAdapter drawerAdapter;
    private List<ZDrawerItem> drawerItemList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    /**
     * Implemented by the host to act on a row. position is the adapter position, with 0 the
     * profile row.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_zdrawer, container, false);
        drawerRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_drawer_list);

        // The list is kept in a field so that updateUserProfile can later change row 0 in place.
        drawerItemList = getDrawerItems();
        drawerAdapter = new ZDrawerAdapter(getActivity(), drawerItemList);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerRecyclerView.setAdapter(drawerAdapter);

        // ZDrawerAdapter has no click listener, so taps are caught on the list.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True only here, so the detector returns true just on the up event of a plain
                // tap; drags, flings and long presses never select a row.
                return true;
            }
        });
        drawerRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // Null when the touch falls outside every row, for example below the last item.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION can occur while a row is being removed or laid out; in that case
                    // no item is reported, but the drawer still closes.
                    if (position != RecyclerView.NO_POSITION) {
                        drawerListener.onDrawerItemSelected(child, position);
                    }
                    // drawerLayout and containerView are assigned in setUp, so a tap before setUp
                    // has run would find them null.
                    drawerLayout.closeDrawer(containerView);
                }
                // Always returning false means the list never takes over the touch stream, so it
                // still scrolls and shows its own feedback.
                return false;
            }
        });
        return layout;
    }

    private List<ZDrawerItem> getDrawerItems() {
        // Missing keys give empty strings, so the profile row exists even before any name or
        // number has been saved.
        SharedPreferences preferences = getActivity().getSharedPreferences("CSP", Context.MODE_PRIVATE);
        List<ZDrawerItem> items = new ArrayList<ZDrawerItem>();
        // The non-null mobile number marks row 0 as the profile row in ZDrawerAdapter.
        items.add(new ZDrawerItem(preferences.getString("userName", ""), preferences.getString("mobileNumber", "")));
        items.add(new ZDrawerItem("Offers", null));
        items.add(new ZDrawerItem("Help", null));
        items.add(new ZDrawerItem("Call support", null));
        return items;
    }

    /**
     * Called by the home screen after setContentView, so onCreateView has already run for this
     * layout fragment.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // 0 as description keeps the toolbar's own navigation description.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        // Posting defers syncState until the DrawerLayout has been laid out, so the toggle icon
        // matches the drawer's actual open or closed state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Needs onCreateView to have run, since drawerAdapter is created there. The adapter's
     * selection is cleared before toggleSelection is applied to position.
     */
    public void setSelectedDrawerItem(int position) {
        drawerAdapter.clearSelection();
        drawerAdapter.toggleSelection(position);
    }

    public void updateUserProfile() {
        SharedPreferences preferences = getActivity().getSharedPreferences("CSP", Context.MODE_PRIVATE);
        // getDrawerItems always puts the profile at index 0, so that item is edited in place and
        // only row 0 is rebound.
        ZDrawerItem profileItem = drawerItemList.get(0);
        profileItem.setTitle(preferences.getString("userName", ""));
        profileItem.setMobileNumber(preferences.getString("mobileNumber", ""));
        drawerAdapter.notifyItemChanged(0);
    }
}
