/*
 * Shows a profile form with name, address, state and city spinners, a six-digit pin code and,
 * before the first submit, a terms checkbox; it fills the form from the server and posts changes
 * back. Each request runs through ZServiceTask and returns in serviceNotifier, which chains the
 * steps: the profile lookup fills the fields and requests states, a state selection requests
 * cities, and the city list ends loading. Submitting posts the profile, records the terms if they
 * were not yet accepted, stores local flags, then shows a thank-you popup that closes the screen
 * after three seconds.
 */
package com.zalrabex.consumer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZLocation;
import com.zalrabex.consumer.model.ZProfile;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZLocationParser;
import com.zalrabex.consumer.parser.ZProfileParser;
import com.zalrabex.consumer.parser.ZTermAndConditionParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZProfileActivity extends AppCompatActivity implements ZServiceNotifier {

    private EditText edtName;
    private EditText edtPinCode;
    private EditText edtAddress;
    /**
     * Holds the profile parsed from the server, and is later replaced by the one built from the
     * form before upload; the spinner setup reads its state and city names to preselect saved
     * values.
     */
    private ZProfile profile = null;
    private Spinner stateSpinner = null, citySpinner = null;
    /**
     * Kept parallel to the state adapter: after setup it ends with a hint ZLocation, so a spinner
     * position indexes the same entry here.
     */
    private ArrayList<ZLocation> stateArrayList = null;
    private ArrayList<ZLocation> cityArrayList = null;
    /**
     * Stays null until a state is chosen, or is matched from the saved profile; validation refuses
     * to submit while it is null.
     */
    private String selectedStateName = null;
    /**
     * Spinner position of the chosen city. It equals the city spinner's count when the hint row is
     * selected, for example 3 when there are three cities.
     */
    private int selectedCityIndex = 0;
    private PopupWindow popupMessage = null;
    /**
     * Read from preferences and appended unchanged to the state list query.
     */
    private String countryId = null;
    private RelativeLayout mainLayout = null;
    private CheckBox checkTermsAndConditions = null;
    /**
     * True once a profile was stored locally. It hides the terms row, preselects the saved state
     * and city, and skips the terms request on submit.
     */
    private boolean isProfileSubmitted = false;
    /**
     * Set by the first city selection callback.
     */
    private boolean isInitializeCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zprofile);
        initializeToolbar();
        // Preferences must be read before initializeChildComponents, which uses isProfileSubmitted
        // to decide whether the terms row is shown.
        countryId=getSharedPreferences("CSP", Context.MODE_PRIVATE).getString("countryId", null);
        isProfileSubmitted = getSharedPreferences("CSP", Context.MODE_PRIVATE).getBoolean("isProfileSubmitted", false);
        initializeChildComponents();
        // Starts the load chain. The progress dialog opened there stays until the city list
        // arrives or a request fails.
        getUserProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_zprofile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // Up navigation closes the screen without saving anything.
            case android.R.id.home:
                finish();
                break;
            // Sends only after validation passes; a failed check has already shown its own
            // message, and nothing is sent.
            case R.id.action_next:
                if (isValidProfileData()) {
                    hideKeyboard();
                    initializeProfileData();
                }
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom toolbar_title view shows the
        // screen name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Profile");
    }

    private void initializeChildComponents() {
        mainLayout = (RelativeLayout) findViewById(R.id.layout_user_profile_container);
        Typeface regularTypeface = ZApplication.getInstance().getRegularTypeface();
        TextView txtTitle = (TextView) findViewById(R.id.txt_profile_title);
        txtTitle.setVisibility(View.GONE);
        edtName = (EditText) findViewById(R.id.edt_profile_name);
        edtName.setTypeface(regularTypeface);
        edtPinCode = (EditText) findViewById(R.id.edt_profile_pincode);
        edtPinCode.setTypeface(regularTypeface);
        edtAddress = (EditText) findViewById(R.id.edt_profile_address);
        edtAddress.setTypeface(regularTypeface);
        edtAddress.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        stateSpinner = (Spinner) findViewById(R.id.spinner_profile_state);
        citySpinner = (Spinner) findViewById(R.id.spinner_profile_city);
        // Cap-words input only makes the keyboard capitalise each word; it does not change what
        // validation accepts.
        edtName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // The checkbox is only looked up in the else branch, so it stays null for a submitted
        // profile; isValidProfileData tests isProfileSubmitted first, before it touches the
        // checkbox.
        if (isProfileSubmitted) {
            LinearLayout layoutTermsCondition = (LinearLayout) findViewById(R.id.layout_profile_term_and_condition);
            layoutTermsCondition.setVisibility(View.GONE);
        } else {
            TextView txtTermsCondition = (TextView) findViewById(R.id.txt_profile_term_and_condition);
            txtTermsCondition.setTypeface(regularTypeface);
            txtTermsCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTermsAndCondition();
                }
            });
            checkTermsAndConditions = (CheckBox) findViewById(R.id.check_term_condition);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only that one message
     * is shown; it returns true only when every check passes.
     */
    private boolean isValidProfileData() {
        boolean returnValue = true;
        String name = edtName.getText().toString();
        String address = edtAddress.getText().toString();
        // Trimming happens before the pattern checks. Surrounding spaces are therefore accepted,
        // while a value made only of spaces becomes empty and gets the "enter a value" message
        // rather than the format message.
        name = name.trim();
        address = address.trim();
        // Allows letters and spaces only: "Ab Cd" passes, while "Ab1" fails and puts the cursor at
        // the end of the text.
        if (!name.matches("[a-zA-Z ]+")) {
            returnValue = false;
            edtName.setFocusable(true);
            if(name.length()<1) {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_name_msg));
                edtName.requestFocus(0);
            }
            else{
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_validation_name));
                edtName.requestFocus(edtName.getText().length());
            }
        } else if (!address.matches("[A-Za-z0-9 ,-.]+")) {
            // In the address pattern, ",-." inside the class is a range from comma to period,
            // which covers exactly comma, hyphen and period; letters, digits and spaces are the
            // other allowed characters.
            returnValue = false;
            edtAddress.setFocusable(true);
            if(address.length()<1) {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_addr_msg));
            edtAddress.requestFocus(0);
            }
            else {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_validation_address));
                edtAddress.requestFocus(edtAddress.getText().length());

            }
        }
        else if (selectedStateName == null) {
            // A null name here means no state was picked, and none was matched from the saved
            // profile.
            returnValue = false;
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_state_msg));
            stateSpinner.setFocusable(true);
        }
        else if (selectedCityIndex == citySpinner.getCount()) {
            returnValue = false;
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_city_msg));
            citySpinner.setFocusable(true);
        }
        else if (!edtPinCode.getText().toString().matches("[0-9]{6}")) {
            returnValue = false;
            ZApplication.getInstance().showMessage("Please enter 6 digit pincode!");
            edtPinCode.requestFocus();
        }
        else if (!isProfileSubmitted && !checkTermsAndConditions.isChecked()) {
            returnValue = false;
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_userprofile_terms_condition_msg));
            checkTermsAndConditions.setFocusable(true);
        }
        return returnValue;
    }

    /**
     * Receives touches that no child view consumed and closes the soft keyboard; returning true
     * marks each such event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        return true;
    }

    private void checkTermAndCondition() {
        if (isProfileSubmitted) {
            initializeProfileData();
        } else {
            setTermAndCondition();
        }
    }

    /**
     * Builds the profile from the form and sends it. isValidProfileData lets only a six-digit pin
     * code through, because Integer.parseInt throws otherwise. The city comes from cityArrayList at
     * the spinner index, which relies on the list and adapter sharing positions.
     */
    private void initializeProfileData() {
        profile = new ZProfile();
        profile.setAddress(edtAddress.getText().toString());
        profile.setUserName(edtName.getText().toString());
        profile.setPinCode(Integer.parseInt(edtPinCode.getText().toString()));
        profile.setState(selectedStateName);
        profile.setCity(cityArrayList.get(selectedCityIndex).getLocationName());
        updateUserProfile();
    }

    private void showTermsAndCondition() {
        Intent termsConditionIntent = new Intent(getApplicationContext(), ZTermConditionActivity.class);
        termsConditionIntent.putExtra("TermAndCondition", "http://consumer-terms.example/terms/tc-2.0.html");
        startActivity(termsConditionIntent);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
    }

    /**
     * Called with the find-one response. The fields are filled only when parsing yields a profile,
     * but the state list is requested in either case, so the spinners still get built. The
     * empty-string prefix turns the int pin code into text.
     */
    private void setProfileDataToView(String profileJsonString) {
        profile = ZProfileParser.getUserProfileData(profileJsonString);
        if (profile != null) {
            edtName.setText("" + profile.getUserName());
            edtAddress.setText("" + profile.getAddress());
            edtPinCode.setText("" + profile.getPinCode());
        }
        getStateList();
    }

    /**
     * This request is the only one that opens the progress dialog. The state and city requests
     * that follow rely on it still being shown, and they hide it on their own offline paths.
     */
    private void getUserProfile() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(ZProfileActivity.this);
            ZServiceTask serviceTask = new ZServiceTask(ZProfileActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_FIND_ONE);
            serviceTask.execute("consumer/findone");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * The response comes back tagged Z_API_STATE_LIST_COUNTRY_ID and is handled by
     * setStateListToAdapter.
     */
    private void getStateList() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(ZProfileActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_STATE_LIST_COUNTRY_ID);
            serviceTask.execute("state/list?countryId=" + countryId);
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Called from the state spinner listener with the chosen state's id. The response replaces the
     * whole city adapter.
     */
    private void getCityList(String stateId) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZServiceTask serviceTask = new ZServiceTask(ZProfileActivity.this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_CITY_LIST_STATE_ID);
            serviceTask.execute("city/list?stateId=" + stateId);
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Builds the state spinner from the parsed list. States are added in list order, then the hint
     * string is added to both the adapter and stateArrayList so that their positions match. For
     * example, four states give five adapter items, a count of 4, and the hint at position 4. For
     * a submitted profile, the first state whose name equals the saved one is preselected and
     * becomes selectedStateName; if none matches, position 0 is selected. Otherwise the hint row
     * is selected.
     */
    private void setStateListToAdapter(String stateJsonArrayString) {
        stateArrayList = ZLocationParser.getStateList(stateJsonArrayString);
        if (ZProfileActivity.this != null) {
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // The position equal to getCount() is the hidden hint row: its text is cleared
                    // and the hint string is shown as a hint, in a gray chosen by API level.
                    if (position == getCount()) {
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ((TextView) v.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.color_gray));
                        }
                        else
                        {
                            ((TextView) v.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.color_edt_hint_color));
                        }
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                    } else {
                        ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(android.R.color.black));
                    }
                    return v;
                }

                // Dropdown rows are drawn in black. The hint never appears in the list, because
                // the count excludes it.
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setTextColor(getResources().getColor(android.R.color.black));
                    return view;
                }

                // The last item is the hint, so it is left out of the count
                @Override
                public int getCount() {
                    return super.getCount() - 1;
                }
            };
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int index = 0;
            int savedIndex = 0;
            boolean isAssigned = false;
            for (ZLocation location : stateArrayList) {
                stateAdapter.add(location.getLocationName());
                if (isProfileSubmitted && profile != null) {
                    // Names are compared exactly, case included, and isAssigned keeps only the
                    // first match.
                    if (profile.getState().equals(location.getLocationName())) {
                        if (!isAssigned) {
                            savedIndex = index;
                            isAssigned = true;
                            selectedStateName = profile.getState();
                        }
                    }
                }
                index++;
            }
            stateAdapter.add(getResources().getString(R.string.str_userprofile_adapter_state));
            ZLocation location = new ZLocation();
            location.setLocationName(getResources().getString(R.string.str_userprofile_adapter_state));
            stateArrayList.add(location);
            // The selection set just below is reported to the listener registered after it, and
            // that listener is what starts the first city request.
            stateSpinner.setAdapter(stateAdapter);
            if (isProfileSubmitted) {
                stateSpinner.setSelection(savedIndex);
            } else {
                stateSpinner.setSelection(stateAdapter.getCount());
            }
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // cityArrayList is null only until the first city list has been parsed, so
                    // this branch handles the selection made during setup; in it,
                    // selectedStateName keeps whatever the loop above assigned.
                    if (cityArrayList == null) {
                        if (isProfileSubmitted) {
                            getCityList(stateArrayList.get(position).getId());
                        } else {
                            getCityList(stateArrayList.get(position - 1).getId());
                        }
                    } else {
                        // Later selections reload the cities for that state and record its name.
                        // The position indexes stateArrayList directly, because that list holds
                        // the hint at the same last position as the adapter.
                        getCityList(stateArrayList.get(position).getId());
                        selectedStateName = stateArrayList.get(position).getLocationName();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Follows the state setup for cities. The hint string is appended to both the adapter and
     * cityArrayList. For a submitted profile the saved city is preselected by the first exact name
     * match, and otherwise the hint row is selected. Each call builds a new adapter, so choosing
     * another state always starts from a fresh city list.
     */
    private void setCityListToAdapter(String cityJsonArrayString) {
        cityArrayList = ZLocationParser.getCityList(cityJsonArrayString);
        if (ZProfileActivity.this != null) {
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Uses the same hint row handling as the state spinner: position getCount() is
                    // the appended hint.
                    if (position == getCount()) {
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ((TextView) v.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.color_gray));
                        }
                        else
                        {
                            ((TextView) v.findViewById(android.R.id.text1)).setHintTextColor(getResources().getColor(R.color.color_edt_hint_color));
                        }
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                    } else {
                        ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(android.R.color.black));
                    }
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setTextColor(getResources().getColor(android.R.color.black));
                    return view;
                }

                @Override
                public int getCount() {
                    return super.getCount() - 1;
                }

            };
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int index = 0;
            int savedIndex = 0;
            boolean isAssigned = false;
            for (ZLocation location : cityArrayList) {
                cityAdapter.add(location.getLocationName());
                if (isProfileSubmitted && profile != null) {
                    if (profile.getCity().equals(location.getLocationName())) {
                        if (!isAssigned) {
                            savedIndex = index;
                            isAssigned = true;
                        }
                    }
                }
                index++;
            }
            cityAdapter.add(getResources().getString(R.string.str_userprofile_adapter_city));
            ZLocation location = new ZLocation();
            location.setLocationName(getResources().getString(R.string.str_userprofile_adapter_city));
            // Keeps cityArrayList aligned with adapter positions, so that initializeProfileData
            // reads the entry the spinner shows at selectedCityIndex.
            cityArrayList.add(location);
            citySpinner.setAdapter(cityAdapter);
            if (isProfileSubmitted) {
                citySpinner.setSelection(savedIndex);
            } else {
                citySpinner.setSelection(cityAdapter.getCount());
            }
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Both branches store the position; isInitializeCity only records that the
                    // first callback has happened.
                    if (!isInitializeCity) {
                        selectedCityIndex = position;
                        isInitializeCity = true;
                    } else {
                        selectedCityIndex = position;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Runs after the profile update succeeds. An already submitted profile needs no terms call, so
     * preferences are updated at once; otherwise the terms acceptance is posted first, and its
     * response leads to updateLocalPreferences.
     */
    private void checkTermsSubmitted() {
        if (isProfileSubmitted) {
            updateLocalPreferences();
        } else {
            setTermAndCondition();
        }
    }

    /**
     * Last step of every successful submit. commit writes synchronously, so the flag and the user
     * name are stored before the popup appears, and the next opening of this screen hides the
     * terms row.
     */
    private void updateLocalPreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("CSP", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isProfileSubmitted", true);
        editor.putString("userName", ""+edtName.getText().toString());
        editor.commit();
        ZProgressHandler.hideProgressDialog();
        showThankYouMessage();
    }

    /**
     * Runs from the delayed callback after the popup and expects the launching intent to carry
     * extras. With IsBooking true it forwards the ticket parcelable to ZUpcomingActivity;
     * otherwise it sets result code 102 for the caller. Either way the screen finishes.
     */
    private void closeActivity() {
        popupMessage.dismiss();
        if (getIntent().getExtras().getBoolean("IsBooking", false)) {
            Intent bookingIntent = new Intent(getApplicationContext(), ZUpcomingActivity.class);
            bookingIntent.putExtra("TicketParceLable", (Parcelable)getIntent().getParcelableExtra("TicketParceLable"));
            startActivity(bookingIntent);
        } else {
            setResult(102);
        }
        finish();
    }

    private void closeMessage() {
        // The Handler binds to the looper of the calling thread, and closeActivity runs there 3000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeActivity();
            }
        }, 3000);
    }

    /**
     * Resolves the theme's actionBarSize, converts it to pixels and subtracts 10. For example,
     * 56dp at a density of 2 gives 112 px and returns 102. If the attribute does not resolve, 0 is
     * returned.
     */
    private int getActionBarHeight() {
        int actionBarHeight=0;
        TypedValue tv = new TypedValue();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight=TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics())-10;
            }
        }
        else
        {
            actionBarHeight=TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Skips the popup when the activity is already finishing. On Lollipop and later the popup is
     * raised from the bottom by getActionBarHeight pixels; on older versions it sits at the very
     * bottom. closeMessage then schedules its dismissal and the closing of the screen.
     */
    private void showThankYouMessage() {
        if (!ZProfileActivity.this.isFinishing()) {
            View popUpView = getLayoutInflater().inflate(R.layout.layout_thank_you_message, null);
            popupMessage = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupMessage.setAnimationStyle(R.style.DialogAnimationOutUpInUp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupMessage.showAtLocation(popUpView, Gravity.BOTTOM, 0, getActionBarHeight());
            } else {
                popupMessage.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
            }
            popupMessage.setOutsideTouchable(true);
            popupMessage.setFocusable(false);
            popupMessage.setBackgroundDrawable(new ColorDrawable());
            TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_thank_you_message);
            txtMessage.setTypeface(ZApplication.getInstance().getRegularTypeface());
            txtMessage.setText(getResources().getString(R.string.str_profile_thank_you_message));
            closeMessage();
        }
    }

    private void setTermAndCondition() {

        if (ZApplication.getInstance().isConnectingToInternet()) {
            // The version extra is read as a double that defaults to 1.0, then narrowed to float
            // before it becomes text, so 2.0 is sent as "2.0". This also expects the intent to
            // carry extras.
            float termsVersion = (float) getIntent().getExtras().getDouble("termVersion", 1.0);
            JSONObject tandcJsonObject = ZTermAndConditionParser.getTermAndConditionJsonObject("" + termsVersion);
            ZServiceTask serviceTask = new ZServiceTask(ZProfileActivity.this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SET_TERMS, tandcJsonObject);
            serviceTask.execute("consumer/setTerms");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Serialises the profile built in initializeProfileData. The success response arrives as
     * Z_API_CONSUMER_UPDATE and continues in checkTermsSubmitted.
     */
    private void updateUserProfile() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            JSONObject userProfileJsonObject = ZProfileParser.userProfileJsonObject(profile);
            ZServiceTask serviceTask = new ZServiceTask(ZProfileActivity.this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_UPDATE, userProfileJsonObject);
            serviceTask.execute("consumer/update");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * The single callback for every request started here, told apart by apiRequestId. Only HTTP
     * 200 and 201 count as success, and even then a body that ZErrorParser recognises as an error
     * is shown as a message instead of being handled. Any other status only hides the progress
     * dialog and shows no message.
     */
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID apiRequestId, int requestStatus, String serviceResponse) {
        if (requestStatus == HttpURLConnection.HTTP_OK || requestStatus == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(serviceResponse);
            if (errorJsonObject == null) {
                if (ZConstants.Z_API_REQUEST_ID.Z_API_STATE_LIST_COUNTRY_ID == apiRequestId) {
                    setStateListToAdapter(serviceResponse);
                } else if (ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_UPDATE == apiRequestId) {
                    checkTermsSubmitted();
                } else if (ZConstants.Z_API_REQUEST_ID.Z_API_CITY_LIST_STATE_ID == apiRequestId) {
                    setCityListToAdapter(serviceResponse);
                    // The city list is the last step of the load chain, so the progress dialog
                    // opened by getUserProfile is hidden here.
                    ZProgressHandler.hideProgressDialog();
                } else if (ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_FIND_ONE == apiRequestId) {
                    setProfileDataToView(serviceResponse);
                } else if (ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SET_TERMS == apiRequestId) {
                    // The terms were recorded, so the submit ends the same way as for an already
                    // submitted profile.
                    updateLocalPreferences();
                }
            } else {
                ZProgressHandler.hideProgressDialog();
                ZApplication.getInstance().showMessage(""+ZErrorParser.getResponseHint(errorJsonObject));
            }
        } else {
            ZProgressHandler.hideProgressDialog();
        }

    }
}
