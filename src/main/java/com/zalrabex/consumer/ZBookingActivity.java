/*
 * Runs a booking screen where the user picks a service issue (or sees a fixed offer package), a
 * date and a time, then books. Loading is a chain of network calls that each answer through
 * serviceNotifier: service issue list (skipped for offers), then rate card, then slot info, then
 * slots for a date range, which fills the date and time wheels. The selection index fields are the
 * state shared between the spinner, the wheels, validation and ticket building. Book checks the
 * selections, builds a ZTicket from them, and opens either the profile or the upcoming screen
 * depending on a saved preference flag.
 */
package com.zalrabex.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZDateSlot;
import com.zalrabex.consumer.model.ZProviderSlot;
import com.zalrabex.consumer.model.ZServiceIssue;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZBookingParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZServiceIssueParser;
import com.zalrabex.consumer.parser.ZSlot;
import com.zalrabex.consumer.views.ZProgressHandler;
import com.zalrabex.consumer.wheel.ArrayWheelAdapter;
import com.zalrabex.consumer.wheel.OnWheelScrollListener;
import com.zalrabex.consumer.wheel.WheelView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Every network result arrives in serviceNotifier, which parses it and starts the next request in
 * the loading chain.
 */
public class ZBookingActivity extends AppCompatActivity implements ZServiceNotifier {

    WheelView timeWheelView, dateWheelView;
    ArrayWheelAdapter<String> timeWheelAdapter, dateWheelAdapter;
    Spinner serviceIssueSpinner;
    ArrayList<ZServiceIssue> serviceIssueList;
    PopupWindow popupWindow;
    ZProviderSlot providerSlot;
    ArrayList<ZDateSlot> dateSlotArrayList;
    List<ZSlot> slotList;
    /**
     * rateCardContent holds the HTML shown in the rate card popup; it stays null until the rate
     * card response is parsed.
     */
    String serviceImageUrl, providerId, serviceId, serviceName, rateCardContent;
    String offerId, offerPackageTitle, serviceBrandId;
    /**
     * Offer expiry as epoch milliseconds; stays 0 when the intent carries no offer.
     */
    long offerExpiryDateTime;
    TextView txtNoSlotsMsg, txtOfferPackage;
    Button btnBook;
    LinearLayout linearSlotText;

    /**
     * selectedServiceIndex equal to the spinner count means the hint row is still chosen;
     * selectedDateSlotIndex is 1-based with 0 meaning no date; selectedTimeSlotIndex is 0-based
     * into slotList.
     */
    int selectedServiceIndex = 0, selectedDateSlotIndex = 0, selectedTimeSlotIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbooking);

        // Reset before the intent is read, so a non-offer launch keeps 0.
        offerExpiryDateTime = 0;
        // Intent data must be read first, because the toolbar title uses serviceName and the view
        // setup uses offerId and offerPackageTitle.
        initializeIntentData();
        initializeToolbar();
        findViewById();
        // Without an offer the chain starts with the issue list, which shows its own progress
        // dialog. With an offer the spinner is hidden, so the chain starts at the rate card and
        // the dialog is shown here.
        if (offerId == null) {
            getServiceIssueList();
        } else {
            ZProgressHandler.showProgressDialog(this);
            getRateCardInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so any menu selection counts as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume providerSlot is still null, because onCreate's chain sets it later.
        // On later resumes the slot info is fetched again, which then reloads the date range.
        if (providerSlot != null) {
            ZProgressHandler.showProgressDialog(this);
            getProviderServiceInfo();
        }
    }

    private void initializeIntentData() {
        // Needs the launching intent to carry an extras bundle; OfferId decides offer mode for the
        // rest of the screen.
        offerId = getIntent().getExtras().getString("OfferId", null);
        serviceImageUrl = getIntent().getStringExtra("ServiceImgUrl");
        // Both branches read ServiceName the same way; only offer mode reads the package title and
        // expiry, with the expiry defaulting to 0.
        if (offerId != null) {
            serviceName = getIntent().getExtras().getString("ServiceName", null);
            offerPackageTitle = getIntent().getExtras().getString("OfferPackage", null);
            offerExpiryDateTime = getIntent().getExtras().getLong("OfferExpireDate", 0);
        } else {
            serviceName = getIntent().getExtras().getString("ServiceName", null);
        }
        serviceId = getIntent().getStringExtra("ServiceId");
        providerId = getIntent().getStringExtra("ProviderId");
        serviceBrandId = getIntent().getExtras().getString("ServiceBrandId", null);
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom toolbar_title view shows the
        // service name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(serviceName);
    }

    private void findViewById() {
        // Both wheels start with one blank item until the slot response supplies real dates and
        // times.
        String[] blankItems = {""};

        dateWheelView = (WheelView) findViewById(R.id.wheel_booking_date);
        dateWheelAdapter = new ArrayWheelAdapter<String>(this, blankItems);
        dateWheelAdapter.setItemResource(R.layout.wheel_text_item);
        dateWheelAdapter.setItemTextResource(R.id.text);
        dateWheelView.setViewAdapter(dateWheelAdapter);
        dateWheelView.setVisibleItems(3);
        timeWheelView = (WheelView) findViewById(R.id.wheel_booking_time);
        timeWheelAdapter = new ArrayWheelAdapter<String>(this, blankItems);
        timeWheelAdapter.setItemResource(R.layout.wheel_text_item);
        timeWheelAdapter.setItemTextResource(R.id.text);
        timeWheelView.setViewAdapter(timeWheelAdapter);
        timeWheelView.setVisibleItems(3);
        txtOfferPackage = (TextView) findViewById(R.id.txt_booking_driver_select_your_problem);
        txtNoSlotsMsg = (TextView) findViewById(R.id.txt_booking_no_slot_msg);

        serviceIssueSpinner = (Spinner) findViewById(R.id.spinner_booking_driver_select_your_problem);
        linearSlotText = (LinearLayout) findViewById(R.id.linear_time_date);
        // In offer mode the problem spinner is replaced by a text view showing the package title.
        if (offerId != null && !"".equals(offerId)) {
            txtOfferPackage.setVisibility(View.VISIBLE);
            serviceIssueSpinner.setVisibility(View.GONE);
            txtOfferPackage.setText("" + offerPackageTitle);
        }
        btnBook = (Button) findViewById(R.id.btn_booking_driver_book);
        // Book stays clickable at all times; checkValidation decides whether a booking proceeds.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkValidation();
            }
        });
        Button btnRateCard = (Button) findViewById(R.id.btn_booking_rate_card);
        btnRateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens only after the rate card response has supplied non-empty
                // content.
                if (rateCardContent != null && !"".equals(rateCardContent)) {
                    showRateCardView();
                }
            }
        });
    }

    /**
     * When the screen was opened from the provider flow, the provider detail and vendor selection
     * screens are finished through their static references. Those references are then cleared, and
     * this screen finishes in every case.
     */
    private void checkComingFrom() {
        boolean isFromProviderFlow = getIntent().getExtras().getBoolean("IsProviderActivity", false);
        if (isFromProviderFlow) {
            if (ZProviderDetailActivity.providerDetailActivity != null) {
                ZProviderDetailActivity.providerDetailActivity.finish();
                ZProviderDetailActivity.providerDetailActivity = null;
            }

            if (ZVendorSelectionActivity.vendorSelectionActivity != null) {
                ZVendorSelectionActivity.vendorSelectionActivity.finish();
                ZVendorSelectionActivity.vendorSelectionActivity = null;
            }
        }
        finish();
    }

    private void checkProfileSubmitted() {
        // A missing flag counts as no profile, which routes to the profile screen first.
        SharedPreferences prefs = getSharedPreferences("CSP", MODE_PRIVATE);
        boolean isProfileSubmitted = prefs.getBoolean("isProfileSubmitted", false);
        if (isProfileSubmitted) {
            showUpcomingActivity();
        } else {
            showProfileActivity();
        }
    }

    /**
     * Used to validate mandatory fields
     */
    private void checkValidation() {
        // Without an offer the issue is checked first, then the date. For example, with 3 issues
        // the adapter holds 4 rows and getCount returns 3, so index 3 is the hint. With no adapter
        // set, the count is 0 and index 0 also fails the check.
        if (offerId == null) {
            if (serviceIssueSpinner.getCount() == selectedServiceIndex) {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_booking_service_type_validation));
            } else if (selectedDateSlotIndex == 0) {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_booking_service_date_validation));
            } else {
                checkProfileSubmitted();
            }
        } else {
            if (selectedDateSlotIndex == 0) {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_booking_service_date_validation));
            } else {
                checkProfileSubmitted();
            }
        }
    }


    /**
     * Uses the same checks as checkValidation, but only marks the button as selected. Nothing in
     * this method clears the selected state.
     */
    private void setBookVisibleState() {
        boolean isSelectedAllFields = true;
        if (offerId == null) {
            if (serviceIssueSpinner.getCount() == selectedServiceIndex) {
                isSelectedAllFields = false;
            } else if (selectedDateSlotIndex == 0) {
                isSelectedAllFields = false;
            }
        } else {
            if (selectedDateSlotIndex == 0) {
                isSelectedAllFields = false;
            }
        }
        if (isSelectedAllFields) {
            btnBook.setSelected(true);
        }
    }

    /**
     * Used to initialize the booking parcelable
     */
    private ZTicket getTicketParcelable() {
        //Get the start time based day and user slot time
        Calendar calendar = Calendar.getInstance();
        // The date index is 1-based, so 1 is subtracted to reach the list entry.
        ZDateSlot dateSlot = dateSlotArrayList.get(selectedDateSlotIndex - 1);
        calendar.setTimeInMillis(dateSlot.getSlotDate());
        // slotList is the list last built by getTimeSlots for the date currently on the wheel, so
        // the time wheel's index points into it.
        int timeSlot = slotList.get(selectedTimeSlotIndex).getTimeSlot();
        int hours, min;
        // Time slots are HHMM integers: 1430 gives 14 hours and 30 minutes, 1200 gives 12:00 and 0
        // gives midnight.
        if (timeSlot == 0) {
            hours = 0;
            min = 0;
        } else if (timeSlot == 1200) {
            hours = timeSlot / 100;
            min = 0;
        } else {
            min = timeSlot % 100;
            hours = timeSlot / 100;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        long milliSeconds = calendar.getTimeInMillis();
        // Drops the sub-second part left over from Calendar.getInstance(); for example 5,678 ms
        // becomes 5,000 ms.
        milliSeconds = (milliSeconds / 1000) * 1000;
        // Without an offer, the description comes from the chosen spinner row; with an offer, the
        // package title is used instead.
        if (offerId == null) {
            return new ZTicket(serviceId, providerId, serviceBrandId, serviceIssueList.get(selectedServiceIndex).getDescription(), milliSeconds, slotList.get(selectedTimeSlotIndex).getTime(), serviceImageUrl, offerId);
        } else {
            return new ZTicket(serviceId, providerId, serviceBrandId, "" + offerPackageTitle, milliSeconds, slotList.get(selectedTimeSlotIndex).getTime(), serviceImageUrl, offerId);
        }
    }

    /**
     * Used to show the profile activity by using Intent
     */
    private void showProfileActivity() {
        // The profile screen receives the booking flag and the built ticket; checkComingFrom then
        // finishes this screen and any provider-flow screens.
        Intent intent = new Intent(getApplicationContext(), ZProfileActivity.class);
        intent.putExtra("IsBooking", true);
        intent.putExtra("TicketParceLable", getTicketParcelable());
        startActivity(intent);
        checkComingFrom();
    }

    /**
     * Used to show the upcoming activity by using Intent
     */
    private void showUpcomingActivity() {
        Intent intent = new Intent(getApplicationContext(), ZUpcomingActivity.class);
        intent.putExtra("TicketParceLable", getTicketParcelable());
        // The ticket is built into the intent before finishing, so finishing first does not affect
        // what the next screen receives.
        checkComingFrom();
        startActivity(intent);
    }

    /**
     * Used to create and show a full-screen popup for the given layout
     */
    private View getPopupView(int layoutId) {
        // Inflated with no parent and shown full screen; the popupWindow field is replaced on each
        // call.
        View popUpView = getLayoutInflater().inflate(layoutId, null);
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.Rate_Card_DialogAnimationFade);
        popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupWindow.setOutsideTouchable(true);
        // Lets the content view take focus in touch mode so it can receive key events from the
        // listener set in showRateCardView.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        return popUpView;
    }

    /**
     * Used to show the rate card info
     */
    private void showRateCardView() {
        View popUpView = getPopupView(R.layout.layout_booking_rate_card);
        // A tap on the outer area closes the popup and clears the field.
        final LinearLayout layoutRateCardOuter = (LinearLayout) popUpView.findViewById(R.id.layout_rate_card_outer);
        layoutRateCardOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // Any key press, including Back, closes the popup on its down event and consumes it.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        final LinearLayout layoutRateCardInner = (LinearLayout) popUpView.findViewById(R.id.layout_rate_card_inner);
        // The empty listener makes the inner card clickable, so taps inside it are consumed there
        // instead of reaching the outer area and closing the popup.
        layoutRateCardInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_rate_card_title);
        txtMessage.setTypeface(ZApplication.getInstance().getRegularTypeface());
        final WebView webViewRateCard = (WebView) popUpView.findViewById(R.id.web_booking_rate_card);
        webViewRateCard.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled, and the HTML string from the rate card response is rendered
        // directly.
        webViewRateCard.loadData(rateCardContent, "text/html", "utf-8");

        final Button btnOk = (Button) popUpView.findViewById(R.id.btn_booking_rate_card_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses the popup but leaves the field set.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Used to set service issue list to adapter
     */
    private void setServiceIssueListToAdapter(String response) {
        // The spinner is set up only when the parser returns a non-empty list; otherwise the
        // spinner keeps no adapter.
        serviceIssueList = ZServiceIssueParser.getServiceIssueList(response);
        if (serviceIssueList != null && serviceIssueList.size() > 0) {

            // The last adapter row is a hint. getCount hides it from the dropdown, and getView
            // draws it in hint style when the selected position equals the reduced count.
            ArrayAdapter<String> serviceIssueAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (position == getCount()) {
                        TextView spinnerServiceHint = ((TextView) v.findViewById(android.R.id.text1));
                        spinnerServiceHint.setText("");
                        spinnerServiceHint.setHintTextColor(getResources().getColor(R.color.color_edt_hint_color));
                        // getItem(getCount()) reads the hidden last row, which is the hint text.
                        spinnerServiceHint.setHint(getItem(getCount()));
                        spinnerServiceHint.setTypeface(ZApplication.getInstance().getRegularTypeface());
                    }
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    TextView txtSpinner = ((TextView) view.findViewById(android.R.id.text1));
                    txtSpinner.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_DeviceDefault_Small);
                    txtSpinner.setTextColor(Color.BLACK);
                    txtSpinner.setPadding(15, 10, 10, 10);
                    txtSpinner.setTypeface(ZApplication.getInstance().getRegularTypeface());
                    view.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // Forces dropdown rows to wrap their content instead of keeping the height
                    // from the row layout.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);

                    return view;
                }

                @Override
                public int getCount() {
                    // Example: 3 issues plus the hint make 4 rows, and this returns 3, so position
                    // 3 is the hint.
                    return super.getCount() - 1; // you don't display last item. It is used as hint.
                }

            };
            serviceIssueAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            for(ZServiceIssue serviceIssue: serviceIssueList){
                serviceIssueAdapter.add(serviceIssue.getDescription());
            }
            String hint = getResources().getString(R.string.str_booking_hint_service_type);
            // The hint is added last so it lands at the position hidden by getCount.
            serviceIssueAdapter.add(hint);

            //Setting the ArrayAdapter data on the Spinner
            serviceIssueSpinner.setAdapter(serviceIssueAdapter);
            // Selects the hidden hint row, so selectedServiceIndex starts as "nothing chosen" once
            // the listener reports it.
            serviceIssueSpinner.setSelection(serviceIssueAdapter.getCount()); //display hint


            serviceIssueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions map directly onto serviceIssueList, because the descriptions were
                    // added in list order.
                    selectedServiceIndex = position;
                    setBookVisibleState();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // The chain continues to the rate card even when the issue list was empty or failed to
        // parse.
        getRateCardInfo();
    }

    private void setProviderSlot(String response) {
        providerSlot = ZBookingParser.getProviderServiceInfo(response);

    }

    /**
     * Keeps only slots strictly later than the threshold; with 1630, a 1700 slot is kept and a
     * 1630 slot is dropped.
     */
    private ArrayList<ZSlot> getTodayProviderSlot(int beforeTimeSlot, ArrayList<ZSlot> slotArrayList) {
        ArrayList<ZSlot> filterSlotArrayList = new ArrayList<ZSlot>();
        for (ZSlot slot : slotArrayList) {
            if (beforeTimeSlot < slot.getTimeSlot()) {
                filterSlotArrayList.add(slot);
            }
        }
        return filterSlotArrayList;
    }

    /**
     * Local hour plus two, in HHMM form: at 14:45 this gives 1645. At 22:30 it gives 2430, which
     * is above any HHMM slot, so no same-day slot remains.
     */
    private int getBeforeTimeSlot() {
        Calendar calendar = Calendar.getInstance();
        int beforeTimeSlot = (calendar.get(Calendar.HOUR_OF_DAY) + 2) * 100;
        beforeTimeSlot += calendar.get(Calendar.MINUTE);
        return beforeTimeSlot;
    }

    /**
     * The range starts on the server's current date. Without an offer it ends slotDays - 1 days
     * later; for example, 7 days reach 6 days ahead. Calendar's lenient day-of-month arithmetic
     * rolls past the month's end.
     */
    private JSONObject getProviderRangeJsonObject() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(providerSlot.getNowServerUTCTime());
        String currentDate = simpleDateFormat.format(calendar.getTime());
        if (offerId == null) {
            int slotDays = providerSlot.getTotalServiceSlotDays();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + (slotDays - 1));
        } else {
            // With an offer, the range is capped at slotDays - 1. For example, with 10 offer days
            // and 7 slot days the cap of 6 applies; with 3 offer days the offer expiry date
            // becomes the end.
            int offerDays = getDaysUntilOfferExpiry();
            if (offerDays > providerSlot.getTotalServiceSlotDays() - 1) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + (providerSlot.getTotalServiceSlotDays() - 1));
            } else {
                calendar.setTimeInMillis(offerExpiryDateTime);
            }
        }
        String toDate = simpleDateFormat.format(calendar.getTime());
        return ZBookingParser.getProviderServiceSlotByDateRange(providerId, serviceId, currentDate, toDate);
    }

    private int getDaysUntilOfferExpiry() {
        Calendar offerCalendar = Calendar.getInstance();
        offerCalendar.setTimeInMillis(offerExpiryDateTime);
        Calendar slotCalendar = Calendar.getInstance();
        slotCalendar.setTimeInMillis(providerSlot.getNowServerUTCTime());

        long nowMillis = slotCalendar.getTimeInMillis();
        long expiryMillis = offerCalendar.getTimeInMillis();

        // Integer division truncates to whole days: 36 hours gives 1, and an expiry already past
        // gives 0 or a negative number, which selects the expiry as the range end.
        return (int) ((expiryMillis - nowMillis) / (1000 * 60 * 60 * 24));
    }

    /**
     * Sends the from/to date range as a POST body. When offline, the progress dialog left by
     * earlier steps is hidden and a message is shown.
     */
    private void getProviderServiceSlotsByDateRange() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            JSONObject providerServiceSlotJsonObject = getProviderRangeJsonObject();
            ZServiceTask serviceTask = new ZServiceTask(
                    this,
                    ZConstants.Z_SERVICES_REQUEST_POST,
                    ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE_RANGE,
                    providerServiceSlotJsonObject);
            serviceTask.execute("providerserviceslot/byDateRange");
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void setRateCardContent(String jsonString) {
        rateCardContent = ZBookingParser.getRateCardContent(jsonString);
    }

    /**
     * Used to get rate card info related to the service
     */
    private void getRateCardInfo() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(
                    this,
                    ZConstants.Z_SERVICES_REQUEST_GET,
                    ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_RATE_CARD);
            // Provider and service ids are joined into the query string as they are.
            serviceTask.execute("providerserviceratecard?provider=" + providerId + "&service=" + serviceId);
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }

    }

    private void getProviderServiceInfo() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(
                    this,
                    ZConstants.Z_SERVICES_REQUEST_GET,
                    ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_SLOT_INFO);
            // The response is handled in serviceNotifier, which stores providerSlot and then
            // requests the date range.
            serviceTask.execute("providerserviceslot/info");
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Used to get service issue list from the service
     */
    private void getServiceIssueList() {
        // This first step shows its own progress dialog. The offline branch has no dialog to hide,
        // because none has been shown yet.
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(
                    this,
                    ZConstants.Z_SERVICES_REQUEST_GET,
                    ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_SERVICE_ISSUE_LIST);
            serviceTask.execute("serviceissue?serviceId=" + serviceId);
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Used to get date slot list
     */
    private String[] getDateSlots() {
        // Returns null when there are no date slots. Labels use a short weekday, day and month
        // pattern, in the same order as dateSlotArrayList, so wheel positions map directly to list
        // indexes.
        String[] dateStrings;
        if (dateSlotArrayList != null && dateSlotArrayList.size() > 0) {
            dateStrings = new String[dateSlotArrayList.size()];
            int dateIndex = 0;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E : dd MMM");
            for (ZDateSlot dateSlot : dateSlotArrayList) {
                dateStrings[dateIndex] = getDateFormat(simpleDateFormat, dateSlot.getSlotDate());
                dateIndex++;
            }
        } else {
            dateStrings = null;
        }
        return dateStrings;
    }

    /**
     * Used to get date format for the given long timestamp
     */
    private String getDateFormat(SimpleDateFormat simpleDateFormat, long dateTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeStamp);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Used to set date slot to wheel
     */
    private void setDateSlotsToWheel() {
        String[] dateStrings = getDateSlots();
        if (dateStrings != null && dateStrings.length > 0) {
            dateWheelAdapter.setItems(dateStrings);
            dateWheelView.invalidateWheel(true);
            // Starts at the middle date: with 5 dates the wheel shows position 2, and the 1-based
            // selection becomes 3.
            int position = dateStrings.length / 2;
            selectedDateSlotIndex = position + 1;
            setBookVisibleState();
            dateWheelView.setCurrentItem(position);
            dateWheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // Adds 1 to keep the date selection 1-based, then rebuilds the time wheel for
                    // the new date.
                    selectedDateSlotIndex = dateWheelView.getCurrentItem() + 1;
                    //Dynamically set the time slot to the date slot
                    setTimeSlotsToWheel(dateWheelView.getCurrentItem());
                }
            });
            setTimeSlotsToWheel(position);
        }
    }

    /**
     * Used to set time slot list into the adapter
     */
    private void setTimeSlotsToWheel(int datePosition) {
        // datePosition is the 0-based wheel position, used directly as the list index.
        ZDateSlot dateSlot = dateSlotArrayList.get(datePosition);
        String[] timeSlots = getTimeSlots(dateSlot);
        if (timeSlots != null && timeSlots.length > 0) {
            timeWheelAdapter.setItems(timeSlots);
            timeWheelView.invalidateWheel(true);
            timeWheelView.setVisibleItems(3);
            // Starts at the middle time: with 4 times, position 2 is selected.
            int position = timeSlots.length / 2;
            selectedTimeSlotIndex = position;
            timeWheelView.setCurrentItem(position);
            timeWheelView.addScrollingListener(new OnWheelScrollListener() {
                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    // The time index is read from the wheel that reports the scroll.
                    selectedTimeSlotIndex = wheel.getCurrentItem();
                }
            });
        } else {
            // When the date has no remaining times, only the empty-item layout is set; the
            // adapter's items are not replaced.
            timeWheelAdapter.setEmptyItemResource(R.layout.units_item);
        }

    }

    /**
     * Used to get time slot list based on date slot list
     */
    private String[] getTimeSlots(ZDateSlot dateSlot) {
        Calendar calendarSelected = Calendar.getInstance();
        calendarSelected.setTimeInMillis(dateSlot.getSlotDate());

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(providerSlot.getNowServerUTCTime());

        // Only the day of the year is compared with the server's current time. For today, slots up
        // to two hours after the device clock are removed.
        if (calendarSelected.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
            int beforeTimeSlot = getBeforeTimeSlot();
            slotList = getTodayProviderSlot(beforeTimeSlot, dateSlot.getSlotArrayList());
        } else {
            // slotList is replaced here as a side effect, and getTicketParcelable later reads it.
            slotList = dateSlot.getSlotArrayList();
        }
        List<String> strSlotList = new ArrayList<String>();
        for (ZSlot slot : slotList) {
            strSlotList.add(slot.getTime());
        }
        String[] slotArray = new String[strSlotList.size()];
        slotArray = strSlotList.toArray(slotArray);
        return slotArray;
    }

    /**
     * Used to get providerServiceSlots
     */
    private void getProviderServiceSlots(String jsonString) {
        // The parser receives the server time and the two-hour threshold along with the response
        // body.
        dateSlotArrayList = ZBookingParser.getDateSlotArrayList(jsonString, providerSlot.getNowServerUTCTime(), getBeforeTimeSlot());
        if (dateSlotArrayList != null && dateSlotArrayList.size() > 0) {
            setDateSlotsToWheel();
            txtNoSlotsMsg.setVisibility(View.GONE);
            dateWheelView.setVisibility(View.VISIBLE);
            timeWheelView.setVisibility(View.VISIBLE);
            linearSlotText.setVisibility(View.VISIBLE);
        } else {
            dateWheelView.setVisibility(View.GONE);
            timeWheelView.setVisibility(View.GONE);
            txtNoSlotsMsg.setVisibility(View.VISIBLE);
            linearSlotText.setVisibility(View.GONE);
        }
        // Ends the loading chain in both outcomes.
        ZProgressHandler.hideProgressDialog();
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID responseId, int responseState, String jsonString) {
        // Non-OK status codes only hide the progress dialog, with no message. A 200 body that
        // parses as an error object shows that error's hint instead of continuing the chain.
        if (responseState == HttpURLConnection.HTTP_OK) {
            JSONObject jsonObject = ZErrorParser.getErrorJsonObject(jsonString);
            if (jsonObject == null) {
                if (responseId == ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_SERVICE_ISSUE_LIST) {
                    setServiceIssueListToAdapter(jsonString);
                } else if (responseId == ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_SLOT_INFO) {
                    // With an empty body, providerSlot keeps its previous value before the date
                    // range is requested. Before a first slot info there is none, so the chain stops.
                    if (jsonString == null || "".equals(jsonString)) {
                        if (providerSlot != null) {
                            getProviderServiceSlotsByDateRange();
                        } else {
                            ZProgressHandler.hideProgressDialog();
                        }
                    } else {
                        setProviderSlot(jsonString);
                        getProviderServiceSlotsByDateRange();
                    }
                } else if (responseId == ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_RATE_CARD) {
                    // The rate card is stored, then the chain moves on to slot info.
                    setRateCardContent(jsonString);
                    getProviderServiceInfo();
                } else if (responseId == ZConstants.Z_API_REQUEST_ID.Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE_RANGE) {
                    getProviderServiceSlots(jsonString);
                } else {
                    ZProgressHandler.hideProgressDialog();
                }
            } else {
                ZProgressHandler.hideProgressDialog();
                ZApplication.getInstance().showMessage(ZErrorParser.getResponseHint(jsonObject));
            }
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }
}
