/*
 * Lists offers in a RecyclerView, loaded page by page from consumer/offers; each request sends a
 * page size of skipLimit and an offset of skipLimit times pageIndex, and ZServiceTask answers in
 * serviceNotifier. The first page is requested in onCreate behind a progress dialog, while
 * scrolling to the last item asks for the next page behind a snackbar spinner. setOfferToAdapter
 * either replaces the list or appends to it. When the app-wide offer-booked flag is set on
 * returning to this screen, onRestart clears it and reloads from the first page.
 */
package com.zalrabex.consumer;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZOfferAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZCommonParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZOfferParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZOfferActivity extends AppCompatActivity implements ZServiceNotifier{
    RecyclerView offerRecyclerView;
    ZOfferAdapter offerAdapter;
    CoordinatorLayout coordinatorLayout;
    Snackbar snackbar;
    ImageView imgNoOffers;
    /**
     * True while another page may be requested. It is cleared when a request starts and set again
     * after a page is appended or when the request fails.
     */
    boolean loading = true;
    /**
     * When true, the next non-empty page replaces the list instead of being appended.
     */
    boolean isRestartLoading = false;
    /**
     * pageIndex counts pages from 0, skipLimit is the page size of 5, and the other three hold the
     * layout counts from the last downward scroll.
     */
    int pageIndex = 0,visibleItemCount,totalItemCount,pastVisibleItems,skipLimit = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoffer);
        // Cleared on entry so only a booking made after opening this screen triggers the reload in
        // onRestart.
        ZApplication.getInstance().setHasOfferTicketBooked(false);
        initializeToolbar();
        findViewById();
        ZProgressHandler.showProgressDialog(this);
        getOffers();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(ZApplication.getInstance().hasOfferTicketBooked()){
            ZApplication.getInstance().setHasOfferTicketBooked(false);
            // offerAdapter is created in findViewById, so after onCreate this check passes.
            if(offerAdapter!=null){
                resetLoadingData();
                getOffers();
            }
        }
    }
    /**
     * Returns to the first page at offset 0 and marks the next answer to replace the current list.
     */
    private void resetLoadingData(){
        pageIndex = 0;
        skipLimit = 5;
        pastVisibleItems=0;
        visibleItemCount=0;
        totalItemCount=0;
        isRestartLoading = true;
        loading=true;
    }
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Offers");
    }
    private void findViewById(){
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        offerRecyclerView = (RecyclerView)findViewById(R.id.recycler_offers);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        offerRecyclerView.setLayoutManager(layoutManager);
        offerRecyclerView.setHasFixedSize(true);
        offerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        offerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The last item is on screen: 4 visible children whose first is at
                        // position 6 in a list of 10 give 4 + 6 = 10, which reaches 10.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                            // pageIndex advances before getMoreOffers checks the count. If no
                            // request is sent, loading stays false and paging stops until
                            // resetLoadingData runs; a failed request undoes both in restorePaging.
                            pageIndex++;
                            isRestartLoading = false;
                            getMoreOffers();
                        }
                    }
                }
            }
        });
        imgNoOffers = (ImageView)findViewById(R.id.img_offer_no_offers);
        // The adapter is attached to the RecyclerView only when the first page arrives.
        offerAdapter = new ZOfferAdapter();
    }
    private void setOfferToAdapter(String responseBody){
        ArrayList<ZOffer> offerArrayList = ZOfferParser.getOfferArrayList(responseBody);
        int offerCount = offerAdapter.getItemCount();
        if(offerArrayList!=null && offerArrayList.size()>0){
            imgNoOffers.setVisibility(View.GONE);
            // Fills an empty list or replaces it after a restart and reattaches the adapter;
            // loading is already true in both cases.
            if(offerCount==0 || isRestartLoading) {
                offerAdapter.setOfferArrayList(offerArrayList);
                offerRecyclerView.setAdapter(offerAdapter);
                isRestartLoading = false;
            }
            else {
                for (ZOffer offer : offerArrayList) {
                    offerAdapter.addItem(offer);
                }
                // Appending re-enables paging so the next scroll to the end can ask for another
                // page.
                loading = true;
                offerAdapter.notifyDataSetChanged();
            }
        }else {
            // An empty answer shows the placeholder only when nothing is listed yet; otherwise the
            // list stays and loading stays false.
            if(offerCount==0)
                imgNoOffers.setVisibility(View.VISIBLE);
        }
    }
    private void getMoreOffers(){
        int offerCount = offerAdapter.getItemCount();
        // A full last page is assumed to mean more may follow: with 10 items the next request goes
        // out, while 7 items mean the last page was short and nothing is sent.
        if(offerCount!=0 && offerCount%skipLimit==0) {
            showSnackProgressBar();
            getOffers();
        }
    }
    private void showSnackProgressBar(){
        // An indefinite snackbar with its text hidden and a progress view added. It is dismissed
        // when the response arrives or the request cannot be sent.
        snackbar = Snackbar.make(coordinatorLayout,"",Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView snackBarText = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        snackBarText.setVisibility(View.INVISIBLE);
        View snackView = getLayoutInflater().inflate(R.layout.layout_custom_progress,null);
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }
    /**
     * After a next-page request fails or cannot be sent: hides its snackbar and lets the next
     * scroll to the end ask for the same page again.
     */
    private void restorePaging(){
        if(snackbar!=null)
            snackbar.dismiss();
        // loading is false only when a scroll request was in flight, so failures of the first or
        // restart load leave pageIndex unchanged.
        if(!loading){
            loading = true;
            pageIndex--;
        }
    }
    private void getOffers(){
        if(ZApplication.getInstance().isConnectingToInternet()) {
            // With pageIndex 2 this asks for 5 offers starting at offset 10.
            JSONObject parameterJsonObject = ZCommonParser.getServiceParameterJsonObject(skipLimit,skipLimit*pageIndex);
            ZServiceTask serviceTask = new ZServiceTask(this,ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_OFFER,parameterJsonObject);
            serviceTask.execute("consumer/offers");
        }
        else {
            ZProgressHandler.hideProgressDialog();
            restorePaging();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int responseCode, String responseBody) {
        if(responseCode==HttpURLConnection.HTTP_OK || responseCode==HttpURLConnection.HTTP_CREATED){
            JSONObject responseJsonObject = ZErrorParser.getErrorJsonObject(responseBody);
            if(responseJsonObject==null){
                // The list is updated before the dialog and any snackbar spinner are hidden.
                setOfferToAdapter(responseBody);
                ZProgressHandler.hideProgressDialog();
                if(snackbar!=null)
                    snackbar.dismiss();
            }else {
                // A server error in a 200 or 201 body is treated like a failed request: spinner
                // hidden and paging undone.
                ZProgressHandler.hideProgressDialog();
                restorePaging();
                String errorMessage = ZErrorParser.getResponseHint(responseJsonObject);
                ZApplication.getInstance().showMessage("" + errorMessage);
            }
        }else {
            // Any other response code is reported as a timeout, and paging is undone the same way.
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
            ZProgressHandler.hideProgressDialog();
            restorePaging();
        }
    }
}
