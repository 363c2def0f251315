/*
 * Gathers the app's shared constants in one place: keys for passing values between screens,
 * relative server paths with the header names sent alongside them, request-method codes,
 * stored-preference keys, feedback codes, a font file name and two full page addresses. Nothing
 * here runs logic, so code elsewhere reads these members directly. Static final String and int
 * constants are inlined into calling classes at compile time, so a changed value only reaches
 * those callers once they are rebuilt.
 */
package com.zalrabex.consumer.model;

public class ZConstants {

    /**
     * Identifies which server call a request or response belongs to. Most names match a path
     * constant below, but this class binds no enum value to any path, so a new call needs both an
     * enum value and its path added separately. Any stored or compared ordinal() values would
     * shift if values were reordered or inserted mid-list.
     */
    public enum Z_API_REQUEST_ID {
        Z_API_SERVICE_COUNTRY_LIST, Z_API_CONSUMER_RECORD_INSTALLATION,
        Z_API_LAUNCH_ZOBO_LAUNCHED_FOR_PIN,
        Z_API_CONSUMER_SEND_OTP, Z_API_SERVICE_CONSUMER_RESEND_OTP,
        Z_API_CONSUMER_VERIFY_OTP, Z_API_SLIDER_SLIDERS,
        Z_API_HOME_GRID_CELL, Z_API_MY_SERVICES, Z_API_ADD_SERVICES_LIST,
        Z_API_VENDOR_SERVICES_LIST, Z_API_VENDOR_PROVIDER_SERVICES,
        Z_API_CONSUMER_UPDATE, Z_API_CONSUMER_FIND_ONE,
        Z_API_STATE_LIST_COUNTRY_ID, Z_API_CITY_LIST_STATE_ID,
        Z_API_CONSUMER_SERVICES, Z_API_VENDOR_SELECTION_LIST,
        Z_API_ADD_VENDOR_SELECTION, Z_API_GET_BRAND_LIST,
        Z_API_CONSUMER_SERVICE_CREATE, Z_API_CONSUMER_SERVICE_CREATE_NO_BRAND,
        Z_API_BOOKING_SERVICE_ISSUE_LIST,
        Z_API_BOOKING_PROVIDER_SERVICE_SLOT_INFO, Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE,
        Z_API_VENDOR_CONSUMER_SERVICE,
        Z_API_TICKET_CREATE, Z_API_TICKET_CANCEL, Z_API_TICKET_ID,
        Z_API_QUESTION_FIND, Z_API_FEEDBACK_SERVICE_COMPLETE, Z_API_BOOKING_PROVIDER_SERVICE_RATE_CARD,
        Z_API_HOME_CALL_SUPPORT, Z_API_SERVICE_CONSUMER_PINS, Z_API_CONSUMER_SET_TERMS, Z_API_OFFER, Z_API_PROVIDER_DETAILS,
        Z_API_PROVIDER_OFFERS, Z_API_GET_CONSUMER_SERVICE_ID, Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE_RANGE
    }

    /** Intent data constants**/
    public static final String Z_INTENT_SLIDER_URL = "SliderUrl";
    /**
     * Keys for extras passed between screens; sender and receiver must use the same constant,
     * because lookups compare the exact string.
     */
    public static final String Z_INTENT_IS_OFFER_BOOKING = "IsOfferBooking";
    public static final String Z_INTENT_SERVICE_ID = "ServiceId";
    public static final String Z_INTENT_SERVICE_NAME = "ServiceName";
    public static final String Z_INTENT_PROVIDER_ID = "ProviderId";
    public static final String Z_INTENT_PROVIDER_NAME = "ProviderName";
    public static final String Z_INTENT_PROVIDER_CODE = "ProviderCode";
    public static final String Z_INTENT_TICKET_PARCELABLE = "TicketParceLable";
    public static final String Z_INTENT_IS_MY_SERVICE = "IsMyService";
    public static final String Z_INTENT_CONSUMER_SERVICE_ID = "ConsumerServiceId";
    public static final String Z_INTENT_SERVICE_BRAND_ID = "ServiceBrandId";
    public static final String Z_INTENT_OFFER_ID = "OfferId";
    public static final String Z_INTENT_SERVICE_IMG_URL = "ServiceImgUrl";
    public static final String Z_INTENT_OFFER_PACKAGE_TITLE = "OfferPackage";
    public static final String Z_INTENT_TICKET_ID = "TicketId";
    public static final String Z_INTENT_IS_DETAIL_SCREEN = "IsDetailScreen";
    public static final String Z_INTENT_IS_TICKET_BOOKED = "IsTicketBooked";
    public static final String Z_INTENT_FEEDBACK_TYPE = "FeedbackType";
    public static final String Z_INTENT_T_AND_C_URL = "TermAndCondition";
    public static final String Z_INTENT_IS_BOOKING = "IsBooking";
    public static final String Z_INTENT_OFFER_EXPIRE_DATE = "OfferExpireDate";
    public static final String Z_INTENT_IS_PROVIDER_ACTIVITY = "IsProviderActivity";
    /**
     * Differs from Z_INTENT_IS_PREFERRED_PROVIDER only in the case of its first letter, and keys
     * match case-sensitively, so the two name separate extras and a value put under one is not
     * found under the other.
     */
    public static final String Z_INTENT_HAS_PREFERRED_PROVIDER = "isPreferredProvider";
    public static final String Z_INTENT_IS_EXISTING_USER = "IsExistingUser";
    public static final String Z_INTENT_IS_PREFERRED_PROVIDER = "IsPreferredProvider";

    /** intent data constants end **/

    /** Server api constants **/
    public static final String Z_BASE_URL = "https://api.service-app.example:8080/api/v0.4/";
    public static final String Z_API_HEADER_APP_KEY = "appkey";
    public static final String Z_API_HEADER_CONSUMER_ID = "consumer_id";
    /**
     * myservicekey here and my_service_key on the next line are two distinct header names, so
     * these two constants cannot be swapped.
     */
    public static final String Z_API_HEADER_REGISTER_MY_SERVICE_KEY = "myservicekey";
    public static final String Z_API_HEADER_MY_SERVICE_KEY = "my_service_key";
    public static final String Z_API_HEADER_COUNTRY_PIN = "country_pin";
    public static final String Z_API_HEADER_CITY_PIN = "city_pin";
    public static final String Z_API_APP_KEY = "YOUR_API_APP_KEY";
    public static final String Z_API_HOME_CALL_SUPPORT  = "callsupport/findone";

    /**
     * Has exactly the same value as Z_API_ADD_VENDOR_SELECTION, so the path string alone cannot
     * tell those two calls apart.
     */
    public static final String Z_API_CONSUMER_SERVICE_CREATE = "consumerservice/";
    public static final String  Z_API_CONSUMER_SERVICE_CREATE_NO_BRAND= "consumerservice/createnb";

    /**
     * None of the relative paths starts with a slash, while Z_BASE_URL ends with one; joining them
     * by plain concatenation therefore gives a single slash between them.
     */
    public static final String Z_API_SERVICE_COUNTRY_LIST = "country/list";
    public static final String Z_API_SLIDER_SLIDERS = "slider/getSliders";
    public static final String Z_API_LAUNCH_ZOBO_LAUNCHED_FOR_PIN = "launch/isZoboLaunchedForPin";
    public static final String Z_API_CONSUMER_RECORD_INSTALLATION = "consumer/recordInstallation";
    public static final String Z_API_CONSUMER_SEND_OTP = "consumer/sendOtp";
    public static final String Z_API_SERVICE_CONSUMER_PINS = "consumer/pins";
    public static final String Z_API_SERVICE_CONSUMER_RESEND_OTP = "consumer/resendOtp";
    public static final String Z_API_CONSUMER_VERIFY_OTP = "consumer/verifyOtp";
    public static final String Z_API_CONSUMER_SET_TERMS = "consumer/setTerms";

    public static final String Z_API_HOME_GRID_CELL = "homescreengridcell/list";
    public static final String Z_API_MY_SERVICES = "consumerservice/myServices";
    public static final String Z_API_ADD_SERVICES_LIST = "service/listForConsumer";
    public static final String Z_API_VENDOR_SERVICES_LIST = "providerservice/servicesByProviderCodeAndPin";
    public static final String Z_API_VENDOR_PROVIDER_SERVICES = "providerservice";
    public static final String Z_API_PROVIDER_DETAILS = "providerdetails/";
    public static final String Z_API_CONSUMER_UPDATE = "consumer/update";
    public static final String Z_API_CONSUMER_FIND_ONE = "consumer/findone";
    /**
     * Paths ending in a parameter name and '=' take their value concatenated straight after, for
     * example this string followed by a country id of 5 gives state/list?countryId=5; any further
     * parameter then has to be added with '&', not '?'.
     */
    public static final String Z_API_STATE_LIST_COUNTRY_ID = "state/list?countryId=";
    public static final String Z_API_CITY_LIST_STATE_ID = "city/list?stateId=";

    public static final String Z_API_CONSUMER_SERVICES = "consumerservice";
    public static final String Z_API_VENDOR_SELECTION_LIST = "providerservice/providersByServiceIdAndPin?serviceId=";
    public static final String Z_API_ADD_VENDOR_SELECTION = "consumerservice/";
    public static final String Z_API_GET_BRAND_LIST = "servicebrand/brands?service=";

    //Booking- ticket
    public static final String Z_API_BOOKING_SERVICE_ISSUE_LIST = "serviceissue?serviceId=";
    /**
     * This path and the issue-list and question paths end in '=' and need their value appended;
     * the other paths in this group are complete as they stand.
     */
    public static final String Z_API_BOOKING_PROVIDER_SERVICE_RATE_CARD = "providerserviceratecard?provider=";
    public static final String Z_API_BOOKING_PROVIDER_SERVICE_SLOT_INFO = "providerserviceslot/info";
    public static final String Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE = "providerserviceslot/byDate";
    public static final String Z_API_BOOKING_PROVIDER_SERVICE_SLOT_BY_DATE_RANGE = "providerserviceslot/byDateRange";
    public static final String Z_API_TICKET_CREATE = "ticket";
    public static final String Z_API_TICKET_CANCEL = "ticket/cancel";
    public static final String Z_API_TICKET_ID = "ticket/byId";
    public static final String Z_API_QUESTION_FIND = "question?category=";
    public static final String Z_API_FEEDBACK_SERVICE_COMPLETE = "feedback/create";

    public static final String Z_API_VENDOR_CONSUMER_SERVICE = "consumerservice/add";

    public static final String Z_API_OFFER = "consumer/offers";
    public static final String Z_API_PROVIDER_OFFERS = "consumer/providerServiceOffers";
    public static final String Z_API_GET_CONSUMER_SERVICE_ID = "consumerservice/getConsumerServiceId";

    /** Server request methods **/
    public static final int Z_SERVICES_REQUEST_GET = 0;
    /**
     * Method codes are plain ints (GET 0, POST 1, PUT 2) rather than an enum, so the compiler does
     * not stop another int from being passed where one of these is expected.
     */
    public static final int Z_SERVICES_REQUEST_POST = 1;
    public static final int Z_SERVICES_REQUEST_PUT = 2;

    /** CSP shared preferences keys **/
    public static final String Z_PREFERENCES = "CSP";
    /**
     * The stored strings, not the Java names, are what persist, so renaming a constant is harmless
     * but changing its value leaves data saved under the old key unread;
     * Z_PREFERENCES_VENDOR_CODE, for one, stores under referralCode.
     */
    public static final String Z_PREFERENCES_USER_NAME = "userName";
    public static final String Z_PREFERENCES_MOBILE_NUMBER = "mobileNumber";
    public static final String Z_PREFERENCES_CONSUMER_CREDIT = "consumerCredit";
    public static final String Z_PREFERENCES_CONSUMER_CREDIT_EXPIRY_DATE = "creditExpiryDate";
    public static final String Z_PREFERENCES_TAC_VERSION = "termVersion";
    public static final String Z_PREFERENCES_VENDOR_CODE = "referralCode";
    public static final String Z_PREFERENCES_IS_OTP_SUBMITTED = "isOTPSubmitted";
    public static final String Z_PREFERENCES_IS_PROFILE_SUBMITTED = "isProfileSubmitted";
    public static final String Z_PREFERENCES_IS_USER_REGISTERED = "isUserRegistered";
    public static final String Z_PREFERENCES_USER_PINCODE = "pincode";
    public static final String Z_PREFERENCES_CALL_SUPPORT_MOBILE_NUMBER = "CallSupport";
    /**
     * The stored key is just id; a new constant given that same value would read and overwrite the
     * same entry.
     */
    public static final String Z_PREFERENCES_SERVICE_ID = "id";
    public static final String Z_PREFERENCES_COUNTRY_CODE = "countryCode";
    public static final String Z_PREFERENCES_COUNTRY_ID = "countryId";
    public static final String Z_PREFERENCES_COUNTRY_PIN = "countryPin";
    public static final String Z_PREFERENCES_CITY_PIN = "cityPin";

    /** Services constants **/

    public static final String Z_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** FeedBack constants **/

    public static final int Z_FEEDBACK_LIKE_STATUS = 1;
    /**
     * Feedback status codes are 1 for like and 2 for dislike; no other value is defined here.
     */
    public static final int Z_FEEDBACK_DISLIKE_STATUS = 2;


    /** Font path **/
    public static final String Z_NORMAL_FONT = "Roboto-Regular.ttf";

    /** external URLS **/

    public static final String Z_HELP_URL = "http://www.service-app.example/faq/";
    /**
     * Both external addresses are complete on their own and are not paths relative to Z_BASE_URL.
     */
    public static final String Z_TERM_AND_CONDITION = "http://www.service-app.example/terms/tc-2.0.html";
}
