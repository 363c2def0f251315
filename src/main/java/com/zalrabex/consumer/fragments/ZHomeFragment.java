/*
 * Builds the home dashboard: a ViewPager carousel of slider entries with a page indicator above a
 * grid of cells. onCreateView binds the views and installs a ten-entry local slider list, then
 * requests the grid cells over the network. serviceNotifier routes each successful response by its
 * request id to either the slider setter or the grid setter. While the fragment is resumed, a
 * Handler runs a runnable every five seconds that moves the pager to the next page and wraps to
 * the first. onPause cancels that chain, and the runnable reads sliderArrayList and pageIndex,
 * which the setters also write.
 */
package com.zalrabex.consumer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.R;
import com.zalrabex.consumer.ZAddServiceActivity;
import com.zalrabex.consumer.ZMyServicesActivity;
import com.zalrabex.consumer.adapter.ZHomeGridAdapter;
import com.zalrabex.consumer.adapter.ZVendorOfferAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZHomeGrid;
import com.zalrabex.consumer.model.ZSlider;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZGridCellParser;
import com.zalrabex.consumer.parser.ZSliderParser;
import com.zalrabex.consumer.views.ZCirclePageIndicator;
import com.zalrabex.consumer.views.ZPageIndicator;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZHomeFragment extends Fragment implements ZServiceNotifier {
    private ViewPager mViewPager;
    private ZPageIndicator mIndicator;

    private GridView gridView;

    private TextView txtTitleFirst;
    private TextView txtTitleSecond;
    private TextView txtTitleThird;
    private TextView txtTitleFourth;

    private ImageView imgFirst;
    private ImageView imgSecond;
    private ImageView imgThird;
    private ImageView imgFourth;

    private ArrayList<ZSlider> sliderArrayList;

    private Handler handler;
    /**
     * Index of the page the rotation last selected; it starts at 0 to match the first page that
     * the slider setup shows.
     */
    private int pageIndex = 0;
    String[] imgURLs;


    public interface GridEventListener {
        void gridEventListener(int position);
    }

    /**
     * One rotation tick. When the list is null or empty, it returns without posting again, so
     * rotation stays stopped until a pause and resume create a new handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (sliderArrayList != null && sliderArrayList.size() > 0) {
                showVendorAds();
            }
       }
    };

    public static Fragment newInstance() {
        return new ZHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: findViewById must run first, because setDataToSliderAdapter uses
        // mViewPager and mIndicator right away.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findViewById(view);
        setData();
        setDataToGrid();
        setDataToSliderAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeThread();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The pending tick is removed and the handler dropped, so onResume starts the rotation
        // again with a fresh one.
        handler.removeCallbacks(runnable);
        handler = null;
    }

    /**
     * The casts expect these exact view types in fragment_home; a different widget under one of
     * these ids fails with ClassCastException while the view is being created.
     */
    private void findViewById(View view) {
        mViewPager = (ViewPager)view.findViewById(R.id.pager_vendor_offer);
        mIndicator = (ZCirclePageIndicator)view.findViewById(R.id.indicator_vendor_offers);
        gridView = (GridView)view.findViewById(R.id.grid_home_dashboard);

        txtTitleFirst = (TextView)view.findViewById(R.id.txt_home_grid_cell_first);
        txtTitleSecond = (TextView)view.findViewById(R.id.txt_home_grid_cell_second);
        txtTitleThird = (TextView)view.findViewById(R.id.txt_home_grid_cell_third);
        txtTitleFourth = (TextView)view.findViewById(R.id.txt_home_grid_cell_fourth);

        imgFirst = (ImageView)view.findViewById(R.id.img_home_grid_cell_first);
        imgSecond = (ImageView)view.findViewById(R.id.img_home_grid_cell_second);
        imgThird = (ImageView)view.findViewById(R.id.img_home_grid_cell_third);
        imgFourth = (ImageView)view.findViewById(R.id.img_home_grid_cell_fourth);

    }

    private void setData() {

        imgURLs = new String[] {
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg",
                "http://images-dev.example/sample-image.jpg"};
    }

    private void setDataToGrid() {
    }

    private void initializeThread() {
        // The handler is null on the first resume and after each pause, so one rotation chain
        // runs at a time.
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(runnable, 5000L); // 5 sec
        }
    }

    /**
     * Maps a grid position to a screen: 0 opens ZMyServicesActivity and 2 opens
     * ZAddServiceActivity. Any other id leaves intent null, so nothing is started.
     */
    private void showActivities(int id) {
        Intent intent = null;
        switch (id) {
            case 0:
                intent = new Intent(getActivity(), ZMyServicesActivity.class);
                break;
            case 1:
                break;
            case 2:
                intent = new Intent(getActivity(), ZAddServiceActivity.class);
                break;
            case 3:
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Each tick advances one page and wraps at the end. For example, with 10 entries and pageIndex
     * 9, the increment gives 10, which equals the size, so the pager goes back to page 0. The tick
     * then reposts itself for five seconds later, and onPause is what ends the chain.
     */
    private void showVendorAds() {
        pageIndex = pageIndex + 1;
        if (pageIndex == sliderArrayList.size()) {
            pageIndex = 0;
            mViewPager.setCurrentItem(pageIndex);

        } else {
            mViewPager.setCurrentItem(pageIndex);

        }
        handler.postDelayed(runnable, 5000L); // 5 sec

    }

    /**
     * Fills the carousel with ten local entries that alternate between two image URLs by index
     * parity (even gives plumber, odd gives electrician), all with id "id" and order 1. It
     * attaches the adapter through the activity's fragment manager, links the indicator to the
     * pager, then fetches the grid.
     */
    private void setDataToSliderAdapter() {
        sliderArrayList = new ArrayList<>();
        for (int i = 0; i < 10; i = i + 1) {
            ZSlider sliderObject = new ZSlider();
            sliderObject.setId("id");

            if (i%2 == 0) {
                sliderObject.setSliderURL("http://images-prod.example/plumber_offer.jpg");
            } else {
                sliderObject.setSliderURL("http://images-prod.example/electrician_offer.jpg");
            }
            sliderObject.setOrder(1);

            sliderArrayList.add(sliderObject);
        }

        ZVendorOfferAdapter adapter = new ZVendorOfferAdapter(this.getActivity().getSupportFragmentManager(), sliderArrayList);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        getDashboard();
    }

    /**
     * Replaces the slider list with the parsed response and rebuilds the adapter and indicator.
     * The runnable reads the new size at its next tick. This setter also requests the grid again.
     */
    private void setDataToSliderAdapter(String jsonString) {
        sliderArrayList = ZSliderParser.getSliderArrayList(jsonString);
        ZVendorOfferAdapter adapter = new ZVendorOfferAdapter(this.getActivity().getSupportFragmentManager(), sliderArrayList);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        getDashboard();
    }

    /**
     * Parses the grid-cell response into ZHomeGrid items and gives them to a new adapter, which
     * replaces any grid shown before.
     */
    private void setDataToGridAdapter(String jsonString) {
        ArrayList<ZHomeGrid> gridCellArrayList = ZGridCellParser.getGridCellArrayList(jsonString);
        ZHomeGridAdapter gridAdapter = new ZHomeGridAdapter(getContext(), gridCellArrayList);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Shows the progress dialog before sending the slider request. Its Z_API_SLIDER_SLIDERS id
     * sends the success response to setDataToSliderAdapter(String). That branch does not hide the
     * dialog; the grid response that follows from getDashboard does.
     */
    private void getVendorAds() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(getActivity());

            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_SLIDER_SLIDERS);
            serviceTask.execute("slider/getSliders");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Sends the grid request without showing a dialog of its own. When it is offline, it only
     * shows the connection message, so the grid stays empty.
     */
    private void getDashboard() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_HOME_GRID_CELL);
            serviceTask.execute("homescreengridcell/list");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Service notifier override method
     *
     * @param requestType
     * @param responseCode
     * @param response
     */
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestType, int responseCode, String response) {
        // Anything other than 200 only hides the dialog. A 200 response is first checked for an
        // error object, and the parsed data is applied only when none is found.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            JSONObject errorJSONObject = ZErrorParser.getErrorJsonObject(response);
            if (errorJSONObject == null) {
                if (requestType == ZConstants.Z_API_REQUEST_ID.Z_API_SLIDER_SLIDERS) {

                    setDataToSliderAdapter(response);
                } else if(requestType == ZConstants.Z_API_REQUEST_ID.Z_API_HOME_GRID_CELL) {
                    setDataToGridAdapter(response);
                    ZProgressHandler.hideProgressDialog();
                }
            } else {
                // The concatenation with an empty string makes the hint a String even when it is
                // null, in which case the text "null" is shown.
                ZApplication.getInstance().showMessage("" + (ZErrorParser.getResponseHint(errorJSONObject)));
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }
}
