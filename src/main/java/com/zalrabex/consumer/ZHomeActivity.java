/*
 * Runs the home screen: a navigation drawer, an auto-advancing slider of vendor offers and a
 * four-cell dashboard grid. On creation it chains three GET requests through ZServiceTask, each
 * started from the serviceNotifier callback of the one before: sliders, then grid cells, then the
 * support phone number, which is saved in shared preferences. A Handler created in onResume and
 * discarded in onPause advances the slider every five seconds while the activity is in the
 * foreground. Drawer items and grid cells open other activities or place a support call, which on
 * Android 6.0 and later first needs the CALL_PHONE runtime permission.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.adapter.ZVendorOfferAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.fragments.ZDrawerFragment;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZHomeGrid;
import com.zalrabex.consumer.model.ZSlider;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZCallSupportParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZGridCellParser;
import com.zalrabex.consumer.parser.ZSliderParser;
import com.zalrabex.consumer.views.ZCirclePageIndicator;
import com.zalrabex.consumer.views.ZPageIndicator;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as both the drawer's item listener and the receiver of every network result started here,
 * so serviceNotifier must tell the requests apart by their request id.
 */
public class ZHomeActivity extends AppCompatActivity implements ZDrawerFragment.FragmentDrawerListener, ZServiceNotifier {

    /**
     * Request codes compared in onRequestPermissionsResult and onActivityResult to pick out this
     * activity's own permission request and the return from the profile screen.
     */
    private static int REQUEST_CODE_ASK_PERMISSIONS = 101;
    private static int PROFILE_REQUEST_CODE = 102;

    /**
     * Filled by the slider response and null until then, which the runnable checks before
     * advancing a page.
     */
    private ArrayList<ZSlider> sliderArrayList;
    private ZDrawerFragment drawerFragment;

    private ViewPager mViewPager;
    private ZPageIndicator mIndicator;

    /**
     * Index of the slider page last shown by the auto-advance; it wraps to 0 after the last page.
     */
    private int pageIndex = 0;
    /**
     * Non-null only from onResume until onPause; showVendorAds reposts the runnable only while it
     * is set, so nulling it ends the cycle.
     */
    private Handler handler;
    /**
     * Holds the parsed grid cells; the cell click listeners read it when tapped, not when they are
     * attached.
     */
    ArrayList<ZHomeGrid> gridCellArrayList;

    /**
     * Contract for reporting a grid cell by its position.
     */
    public interface HomeGridEventListener {
        void gridEventListener(int position);
    }

    /**
     * Fires five seconds after being posted. If the slider list is still null or empty it returns
     * without reposting, so auto-advance stays stopped until a later onResume builds a new
     * handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (sliderArrayList != null && sliderArrayList.size() > 0) {
                showVendorAds();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhome);

        findViewById();

        // Starts the request chain; its result arrives in serviceNotifier, which triggers the
        // later requests.
        getVendorAds();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        showActivities(position);
        drawerFragment.setSelectedDrawerItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeThread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback before nulling the handler keeps a queued tick from
        // running after the activity leaves the foreground; onResume then creates a fresh handler.
        handler.removeCallbacks(runnable);
        handler = null;
    }

    /**=======================
     *   Initializations
     =========================*/
    private void findViewById() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the home icon and sets an empty title, so the toolbar displays no title text.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        drawerFragment = (ZDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // setUp binds the drawer to the DrawerLayout and toolbar; the listener set next routes
        // item taps to onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);

        mViewPager = (ViewPager) findViewById(R.id.pager_vendor_offer);
        mIndicator = (ZCirclePageIndicator) findViewById(R.id.indicator_vendor_offers);
    }

    /**
     * The null check keeps more than one runnable chain from running on the slider at a time.
     */
    private void initializeThread() {
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Maps drawer positions 0 to 3 to profile, offers, help and a support call; any other position
     * does nothing. The profile screen is started for a result so the drawer can refresh the
     * profile when it returns.
     */
    private void showActivities(int position) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(getApplicationContext(), ZProfileActivity.class);
                intent.putExtra("IsBooking",false);
                startActivityForResult(intent, PROFILE_REQUEST_CODE);
            }
            break;

            case 1: {
                Intent intent = new Intent(getApplicationContext(), ZOfferActivity.class);
                startActivity(intent);
            }
            break;

            case 2: {
                Intent intent = new Intent(getApplicationContext(), ZHelpActivity.class);
                startActivity(intent);
            }
            break;

            case 3:{
                callSupport();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Builds a tel URI by putting "tel:+" before the stored number, so a stored 15550100 dials
     * tel:+15550100; the number comes from the preferences written by setSupportMobileNumber.
     */
    private void callSupport() {
        SharedPreferences pref = getSharedPreferences("CSP", Context.MODE_PRIVATE);
        String supportNumber = pref.getString("CallSupport","");
        // Below Android 6.0 the CALL_PHONE permission is granted at install, so the call is placed
        // directly; from 6.0 on it must be checked at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                supportNumber = "tel:+" + supportNumber;
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(supportNumber));
                startActivity(callIntent);
            } else {
                // Without the permission the user first sees an explanation; only pressing Ok
                // triggers the system permission request, whose answer comes back in
                // onRequestPermissionsResult.
                showMessageOKCancel(getResources().getString(R.string.str_check_call_permission_msg) + " Phone Call Permission",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Repeats the version check because requestPermissions exists only
                                // from API 23 on.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                        });
            }
        } else {
            supportNumber = "tel:+" + supportNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(supportNumber));
            startActivity(callIntent);
        }
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ZHomeActivity.this, R.style.AlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // The map starts with CALL_PHONE as granted and is then overwritten by the real
            // results, so if the arrays come back empty, callSupport runs again and its own
            // checkSelfPermission decides.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // Retrying callSupport places the call now that its permission check passes.
                callSupport();
            }
            else {
                Toast.makeText(this, "Phone Call permission is denied!", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawer profile is refreshed whatever resultCode the profile screen returned.
        if (requestCode == PROFILE_REQUEST_CODE){
            drawerFragment.updateUserProfile();
        }
    }

    /**=======================
     *   Vendor Ads Methods
     =========================*/
    private void showVendorAds() {
        // Advances one page and wraps: with three slides the index goes 0, 1, 2, then back to 0.
        pageIndex++;
        if (pageIndex == sliderArrayList.size()) {
            pageIndex = 0;
            mViewPager.setCurrentItem(pageIndex);
        } else {
            mViewPager.setCurrentItem(pageIndex);
        }
        // Reschedules the next five-second tick only while the handler exists, that is between
        // onResume and onPause.
        if (handler != null) {
            handler.postDelayed(runnable, 5000);
        }
    }

    private void setDataToSliderAdapter(String jsonResponse) {
        // The parsed list replaces the old one and feeds a new adapter, so the pager, indicator
        // and the runnable's size check all use the same list.
        sliderArrayList = ZSliderParser.getSliderArrayList(jsonResponse);

        ZVendorOfferAdapter adapter = new ZVendorOfferAdapter(getSupportFragmentManager(), sliderArrayList);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);

        // The grid request starts only after the sliders are shown, which keeps the requests in
        // sequence.
        getDashboard();
    }

    private void setSupportMobileNumber(String jsonResponse){
        String mobileNumber = ZCallSupportParser.getCallSupportMobileNumber(jsonResponse);
        SharedPreferences pref = getSharedPreferences("CSP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // commit writes synchronously, so the number is stored before this callback returns;
        // callSupport reads the same file and key.
        edit.putString("CallSupport",mobileNumber).commit();
    }

    /*---- Switch Class For Dashboard Cell Screen ---*/
    private void showDashBoardActivities(String screenName) {
        // Any screen name not listed below, including an empty one (the parser never gives null),
        // falls through to calling support.
        Intent intent = null;
        // Matching is exact and case-sensitive, so a name such as "Offers" also falls through to
        // callSupport.
        switch (screenName) {
            case "myservices":
                intent = new Intent(getApplicationContext(), ZMyServicesActivity.class);
                break;
            case "offers":
                intent = new Intent(getApplicationContext(), ZOfferActivity.class);
                break;
            case "addservice":
                intent = new Intent(getApplicationContext(), ZAddServiceActivity.class);
                break;
            case "help":
                intent = new Intent(getApplicationContext(), ZHelpActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            callSupport();
        }
    }

    /*---- Setting Grid Data ---*/
    private void setGridData() {

        // Shows the same default drawable while loading, on failure and for an empty URI, and
        // caches each image in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.add_service_default).showImageOnLoading(R.drawable.add_service_default)
                .showImageForEmptyUri(R.drawable.add_service_default).cacheInMemory(true).cacheOnDisk(true)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        ImageView imgFirst;
        ImageView imgSecond;
        ImageView imgThird;
        ImageView imgFourth;

        TextView txtFirstTitle;
        TextView txtSecondTitle;
        TextView txtThirdTitle;
        TextView txtFourthTitle;

        // Only the first four cells are shown, each bound by index to a fixed pair of views;
        // further cells hit default and are ignored, and with fewer than four cells the remaining
        // views keep their layout content.
        int index = 0;
        for (ZHomeGrid homeGrid : gridCellArrayList) {
            switch (index) {
                case 0:
                    imgFirst = (ImageView) findViewById(R.id.img_home_grid_cell_first);
                    imageLoader.displayImage(homeGrid.getImageURL(), imgFirst, options);
                    txtFirstTitle = (TextView) findViewById(R.id.txt_home_grid_cell_first);
                    // Concatenating with "" turns a null title into the text "null".
                    txtFirstTitle.setText("" + homeGrid.getTitle());

                    imgFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the list field at click time, so the tap follows whatever list
                            // gridCellArrayList holds then.
                            showDashBoardActivities(gridCellArrayList.get(0).getNextScreenName());
                        }
                    });
                    break;

                case 1:
                    imgSecond = (ImageView) findViewById(R.id.img_home_grid_cell_second);
                    imageLoader.displayImage(homeGrid.getImageURL(), imgSecond, options);
                    txtSecondTitle = (TextView) findViewById(R.id.txt_home_grid_cell_second);
                    txtSecondTitle.setText("" + homeGrid.getTitle());
                    imgSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDashBoardActivities(gridCellArrayList.get(1).getNextScreenName());
                        }
                    });
                    break;

                case 2:
                    imgThird = (ImageView) findViewById(R.id.img_home_grid_cell_third);
                    imageLoader.displayImage(homeGrid.getImageURL(), imgThird, options);
                    txtThirdTitle = (TextView) findViewById(R.id.txt_home_grid_cell_third);
                    txtThirdTitle.setText("" + homeGrid.getTitle());
                    imgThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDashBoardActivities(gridCellArrayList.get(2).getNextScreenName());
                        }
                    });
                    break;

                case 3:
                    imgFourth = (ImageView) findViewById(R.id.img_home_grid_cell_fourth);
                    imageLoader.displayImage(homeGrid.getImageURL(), imgFourth, options);
                    txtFourthTitle = (TextView) findViewById(R.id.txt_home_grid_cell_fourth);
                    txtFourthTitle.setText("" + homeGrid.getTitle());
                    imgFourth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDashBoardActivities(gridCellArrayList.get(3).getNextScreenName());
                        }
                    });
                    break;

                default:
                    break;
            }
            index++;
        }
    }

    /*---- Assigning Values To The Grid ---*/
    private void setDataToGridAdapter(String jsonResponse) {
        // Replaces the previous list before the views are rebound.
        gridCellArrayList = ZGridCellParser.getGridCellArrayList(jsonResponse);

        setGridData();
    }

    /**=======================
     *   Service Methods
     =========================*/
    private void getVendorAds() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            // The progress dialog opened here stays up across the slider and grid requests and is
            // hidden when the grid result or any failure arrives.
            ZProgressHandler.showProgressDialog(ZHomeActivity.this);
            ZServiceTask serviceTask = new ZServiceTask(ZHomeActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_SLIDER_SLIDERS);
            serviceTask.execute("slider/getSliders");
        } else {
            // Without a connection the home screen closes at once, and the message is shown
            // through the application object.
            finish();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void getDashboard() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(ZHomeActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_HOME_GRID_CELL);
            // No progress dialog is opened here; the one from getVendorAds is still showing.
            serviceTask.execute("homescreengridcell/list");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void getCallSupportMobileNumber(){
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(ZHomeActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_HOME_CALL_SUPPORT);
            // Runs only after the grid is shown, since serviceNotifier starts it on a successful
            // grid result.
            serviceTask.execute("callsupport/findone");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {

        // Only 200 and 201 count as success; even then the body is checked for an error object,
        // whose hint is shown instead of the data.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if (errorJsonObject == null) {
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_SLIDER_SLIDERS) {
                    setDataToSliderAdapter(jsonResponse);
                }else {
                    // Any request id other than the slider and grid ones is handled as the
                    // support-number response.
                    if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_HOME_GRID_CELL){
                        setDataToGridAdapter(jsonResponse);
                        // Hiding the dialog here, before the support-number request, leaves the
                        // screen usable while that last request runs.
                        ZProgressHandler.hideProgressDialog();
                        getCallSupportMobileNumber();
                    }else {
                        setSupportMobileNumber(jsonResponse);
                    }
                }
            } else {
                ZApplication.getInstance().showMessage("" + ZErrorParser.getResponseHint(errorJsonObject));
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            // Any other status hides the dialog without a message, and no follow-up request is
            // started.
            ZProgressHandler.hideProgressDialog();
        }
    }
}
