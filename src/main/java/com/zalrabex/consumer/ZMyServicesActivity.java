/*
 * Shows the consumer's own services as a paged list and lets each row start a call or open the
 * brand, provider, booking or ticket screens. onCreate shows a progress dialog and asks the
 * "consumerservice/myServices" endpoint for the first page. The scroll listener asks for the next
 * page once the last row is on screen. serviceNotifier receives each response and either fills the
 * adapter or, through stopLoading, rolls back the page counter. Row taps arrive through
 * MyServiceEventListener and are routed by buttonEventListener. A booking flag on ZApplication
 * makes onRestart reload the list from the first page.
 */
package com.zalrabex.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZMyServiceAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZMyService;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZCommonParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZMyServiceParser;
import com.zalrabex.consumer.util.ZIntentUtils;
import com.zalrabex.consumer.views.ZDividerItemDecoration;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZMyServicesActivity extends AppCompatActivity implements ZServiceNotifier {
    /**
     * Rebuilt on each page request by showSnackProgressBar and dismissed when that request ends,
     * whether it succeeds or fails.
     */
    Snackbar snackbar;
    CoordinatorLayout coordinatorLayout;
    RecyclerView mRecyclerView;
    ZMyServiceAdapter mAdapter;
    int selectedItemIndex = 0;
    /**
     * Position of the last tapped row, so the permission callback and showBookingActivity can act
     * on the same service later.
     */
    int selectedServiceIndex = 0;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * loading is true while another page may be requested; isRestartLoading makes the next
     * successful response replace the list instead of appending to it.
     */
    boolean loading = true, isRestartLoading = false;
    /**
     * Page size and page number give the request offset skipLimit * pageIndex, so with 5 per page,
     * pageIndex 2 skips 10 services.
     */
    int pageIndex = 0, skipLimit = 5;
    /**
     * Matched in onRequestPermissionsResult to recognise the CALL_PHONE request made from
     * callToProvider.
     */
    private static int REQUEST_CODE_ASK_PERMISSIONS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zmy_services);
        // Cleared here so that onRestart reloads only when a booking happens after this screen was
        // created.
        ZApplication.getInstance().setHasTicketBooked(false);
        initializeToolbar();
        findViewById();
        // The dialog is hidden by serviceNotifier or stopLoading once the first request ends.
        ZProgressHandler.showProgressDialog(this);
        getMyServices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including ids other than home.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, but returning true still lets the toolbar show its up button.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When a booking made on another screen set the flag, the list is fetched again from page
        // 0 and replaced rather than appended.
        if (ZApplication.getInstance().hasTicketBooked()) {
            ZApplication.getInstance().setHasTicketBooked(false);
            if (mAdapter != null) {
                resetLoadingData();
                getMyServices();
            }
        }
    }

    /**
     * Puts paging back to its start; isRestartLoading makes setDataToAdapter replace the current
     * rows with the new first page.
     */
    private void resetLoadingData() {
        pageIndex = 0;
        skipLimit = 5;
        pastVisibleItems = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
        isRestartLoading = true;
        loading = true;
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * This no-argument helper is separate from Activity.findViewById(int), which it calls to bind
     * the views and wire the list.
     */
    private void findViewById() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_my_services);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ZDividerItemDecoration(getApplicationContext(), ZDividerItemDecoration.VERTICAL, R.drawable.line_divider));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // This fires once the last item is on screen. `loading` lets only one
                        // request run at a time. Only an appended non-empty page or a failed
                        // request sets it back to true, so paging stops once nothing is added.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                            pageIndex++;
                            // Clearing this makes the coming page append to the existing rows.
                            isRestartLoading = false;
                            loadMyService();
                        }
                    }
                }
            }
        });

        // The adapter is attached to the RecyclerView only when the first page arrives in
        // setDataToAdapter.
        mAdapter = new ZMyServiceAdapter();
        mAdapter.setServiceEventListener(new MyServiceEventListener() {
            @Override
            public void providerEventListener(int viewIndex, int position) {
                selectedServiceIndex = position;
                buttonEventListener(viewIndex, position);
            }
        });
    }

    /**
     * Requests another page only when the row count is a nonzero multiple of the page size: 10
     * rows means the last page was full, while 7 means it was short, so nothing is sent and
     * loading stays false.
     */
    private void loadMyService() {
        int serviceCount = mAdapter.getItemCount();
        if (serviceCount != 0 && serviceCount % skipLimit == 0) {
            showSnackProgressBar();
            getMyServices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // CALL_PHONE starts as denied, so a cancelled request with empty arrays is treated as
            // a refusal.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(android.Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // Retries the call for the row stored when it was tapped, because the permission
                // prompt interrupted the first attempt.
                callToProvider(getMobileNumber(selectedServiceIndex));
            } else {
                ZApplication.getInstance().showMessage("Phone call permission is denied!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void callToProvider(String providerMobileNumber) {
        if (providerMobileNumber == null) {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_no_phone_number_msg));
            return;
        }
        // From API 23 CALL_PHONE must be granted at runtime; on older versions the call starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // A "+" is placed before the stored number in the tel: URI.
                String telUrl = "tel:+" + providerMobileNumber;
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(telUrl));
                startActivity(callIntent);
            } else {
                // An explanation dialog is shown first; only its OK button triggers the system
                // prompt, whose answer arrives in onRequestPermissionsResult.
                showMessageOKCancel(getResources().getString(R.string.str_check_call_permission_msg) + " Phone Call permission",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                        });
            }
        } else {
            String telUrl = "tel:+" + providerMobileNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(telUrl));
            startActivity(callIntent);
        }
    }

    /**
     * A non-empty page is appended when rows already exist and no restart is pending; otherwise it
     * replaces the list and reattaches the adapter. An empty or unparsed page shows the empty
     * message only if the list has no rows, and it leaves loading false, which ends paging.
     */
    private void setDataToAdapter(String jsonResponse) {
        ArrayList<ZMyService> myServiceArrayList = ZMyServiceParser.getMyServiceArrayList(jsonResponse);
        int serviceCount = mAdapter.getItemCount();
        if (myServiceArrayList != null && myServiceArrayList.size() > 0) {
            ((TextView) findViewById(R.id.txt_my_services_empty_message)).setVisibility(View.GONE);
            if (serviceCount != 0 && !isRestartLoading) {
                for (ZMyService myService : myServiceArrayList) {
                    mAdapter.addItem(myService);
                }
                // Re-arms the scroll listener so that the next page can be requested.
                loading = true;
                mAdapter.notifyDataSetChanged();
            } else {
                // Used for the first load and after a restart; setAdapter is called each time.
                mAdapter.setMyServiceList(myServiceArrayList);
                mRecyclerView.setAdapter(mAdapter);
                isRestartLoading = false;
            }
        } else {
            if (serviceCount == 0) {
                ((TextView) findViewById(R.id.txt_my_services_empty_message)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The adapter reports which control in a row was tapped: 1 calls, 2 runs the main service
     * action and 3 shows brand details.
     */
    public interface MyServiceEventListener {
        public void providerEventListener(int viewIndex, int position);
    }

    private void buttonEventListener(int viewIndex, int position) {
        switch (viewIndex) {
            case 1:
                callToProvider(getMobileNumber(position));
                break;
            case 2:
                checkBrandOrProviderSelection(position);
                break;
            case 3:
                showBrandFunctionality(position);
                break;
            // Any other view index is ignored.
            default:
                break;
        }
    }

    /**
     * An indefinite snackbar holds a custom progress view inserted at index 0, with its own text
     * hidden.
     */
    private void showSnackProgressBar() {
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        ((TextView) layout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);
        View snackView = getLayoutInflater().inflate(R.layout.layout_custom_progress, null);
        layout.addView(snackView, 0);
        snackbar.show();
    }

    private void showBrandFunctionality(int position) {
        ZMyService myService = mAdapter.getItem(position);
        // Brand details open in detail mode (isDetail true) only for services that have brands.
        if (myService.isHasBrand()) {
            showBrandActivity(mAdapter.getItem(position), true);
        } else {
            ZApplication.getInstance().showMessage("Service has no brands!");
        }
    }

    /**
     * Checks run in order: an open ticket opens the upcoming view, then a service with brands but
     * none chosen opens brand selection, then one with no preferred provider opens provider
     * selection, and only otherwise does booking open. A ticket id that is null, empty or the text
     * "null" counts as no ticket.
     */
    private void checkBrandOrProviderSelection(int position) {
        ZMyService myService = mAdapter.getItem(position);
        String ticketId = myService.getTicketId();
        if (ticketId != null && !ticketId.equals("") && !ticketId.equals("null")) {
            showUpcomingActivity(myService);
        } else if (myService.getServiceBrandId() == null && myService.isHasBrand()) {
            showBrandActivity(myService, false);
        } else if (!myService.hasPreferredProvider()) {
            showVendorSelectionActivity(myService);
        } else {
            // showBookingActivity reads selectedServiceIndex, which the row listener has already
            // set to this position.
            showBookingActivity();
        }
    }

    private void showBrandActivity(ZMyService myService, boolean isDetail) {
        // A provider id is passed on only when the service has a preferred provider; otherwise it
        // stays null.
        String providerId = null;
        if (myService.hasPreferredProvider()) {
            providerId = myService.getProvider().getProviderId();
        }
        ZIntentUtils.showBrandActivity(this, myService.getServiceId(),
                myService.getServiceName(), myService.getServiceImgUrl(), myService.getConsumerServiceId(), myService.getServiceBrandId(), providerId, isDetail);
    }

    private void showVendorSelectionActivity(ZMyService myService) {
        ZIntentUtils.showProviderActivity(this, myService.getServiceId(),
                myService.getServiceName(), myService.getServiceImgUrl(),
                myService.getConsumerServiceId(), myService.getServiceBrandId());
    }

    private void showBookingActivity() {
        // Uses the stored selection instead of a parameter because serviceNotifier also calls this
        // after a request finishes.
        ZMyService myService = mAdapter.getItem(selectedServiceIndex);
        ZIntentUtils.showBookingActivity(this, myService.getServiceId(),
                myService.getServiceName(), myService.getServiceImgUrl(),
                myService.getConsumerServiceId(), myService.getProvider().getProviderId(), myService.getServiceBrandId());
    }

    private void showUpcomingActivity(ZMyService myService) {
        ZIntentUtils.showUpcomingActivity(this, myService.getTicketId(),
                myService.getConsumerServiceId(), myService.getServiceImgUrl(),
                myService.getProvider().getProviderName(), myService.hasPreferredProvider(), true);
    }

    /**
     * A service with no preferred provider and no ticket gets the support number stored under
     * "CallSupport" in the "CSP" preferences; otherwise the provider's number is used. A missing
     * number returns null, and callToProvider then shows a message.
     */
    private String getMobileNumber(int position) {
        String number = null;
        ZMyService myService = mAdapter.getItem(position);
        String ticketId = myService.getTicketId();
        if (!myService.hasPreferredProvider() && (ticketId == null || "".equals(ticketId) || "null".equals(ticketId))) {
            number = getSharedPreferences("CSP", MODE_PRIVATE).getString("CallSupport", null);
        } else {
            ZProvider provider = myService.getProvider();
            if (provider != null) {
                number = provider.getProviderMobileNumber();
            }
        }
        return number;
    }

    /**
     * Cancel only closes the dialog, so no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ZMyServicesActivity.this, R.style.AlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Without a connection no request is sent, and stopLoading undoes the page step made by the
     * scroll listener.
     */
    private void getMyServices() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            // The offset skips earlier pages, for example pageIndex 3 with 5 per page sends skip
            // 15.
            JSONObject parameterJsonObject = ZCommonParser.getServiceParameterJsonObject(skipLimit, (skipLimit * pageIndex));
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_MY_SERVICES, parameterJsonObject);
            serviceTask.execute("consumerservice/myServices");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
            stopLoading();
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {
        // Only 200 and 201 count as success. Any other status, or a success body that carries an
        // error object, closes the dialog and the paging snackbar and leaves the list unchanged.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if (errorJsonObject == null) {
                // This request id opens booking for the selected row instead of updating the list.
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SERVICE_CREATE_NO_BRAND) {
                    showBookingActivity();
                    ZProgressHandler.hideProgressDialog();
                } else {
                    setDataToAdapter(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }
                }
            } else {
                stopLoading();
            }
        } else {
            stopLoading();
        }
    }

    /**
     * Closes both progress indicators whatever the request was, so a failed page does not leave a
     * spinner on screen.
     */
    private void stopLoading() {
        ZProgressHandler.hideProgressDialog();
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // A page request that brought no page steps back, so the next scroll asks for it again.
        if (!loading) {
            loading = true;
            pageIndex--;
        }
    }
}
