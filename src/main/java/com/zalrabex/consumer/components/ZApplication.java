/*
 * Holds app-wide state and helpers, reached through the static getInstance, which onCreate sets.
 * onCreate also configures the global Universal Image Loader. The getters build and cache the
 * DisplayImageOptions that adapters pass to that loader, so screens share the same placeholder and
 * caching setup. Other helpers read the CSP shared preferences to build request headers, inspect
 * connectivity, device identity and display density, and keep two booking flags in memory.
 */
package com.zalrabex.consumer.components;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalrabex.consumer.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;

public class ZApplication extends Application {

    /**
     * Assigned in onCreate, and getInstance returns null until then; callers such as the adapter
     * constructors depend on the Application having been created first.
     */
    private static ZApplication singleton;

    private Typeface regularTypeface;

    private DisplayImageOptions displayImageOptions;
    private DisplayImageOptions providerImageOptions;
    private DisplayImageOptions serviceImageOptions;
    private DisplayImageOptions circleImageOptions;

    /**
     * Held only in memory: both flags start false each time the process starts and are not saved
     * anywhere.
     */
    private boolean hasOfferTicketBooked = false;
    private boolean hasTicketBooked = false;

    @Override
    public void onCreate() {
        super.onCreate();

        singleton = this;

        initImageLoader(getApplicationContext());
    }

    public static ZApplication getInstance() {
        return singleton;
    }

    public int getAppVersionCode() {

        // Stays 0 when the package manager cannot find this app's own package; the error is only
        // logged.
        int versionCode = 0;

        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CSPApplication", e.getMessage());
        }

        return versionCode;
    }

    public Typeface getRegularTypeface() {
        // Loaded from the assets on the first call and reused afterwards, so every caller shares
        // one Typeface object.
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        }
        return regularTypeface;
    }


    public void showMessage(String message) {

        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // Centers the toast instead of using the default bottom placement.
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();

    }

    public HashMap<String, String> getHeaders() {

        // The same "CSP" file is read by getConsumerId.
        SharedPreferences mSpf = getSharedPreferences("CSP", MODE_PRIVATE);

        HashMap<String, String> params = new HashMap<String, String>();

        // The appkey entry is always present; every other header is added only when its preference
        // key has a stored value.
        params.put("appkey", "YOUR_APP_KEY");

        String s = mSpf.getString("id", null);
        if (s != null) {
            params.put("consumer_id", s);
        }

        s = mSpf.getString("myservicekey", null);
        if (s != null) {
            params.put("my_service_key", s);
        }

        // s still holds the myservicekey value here, so the same value is sent under two header
        // names, my_service_key and myservicekey.
        if (s != null) {
            params.put("myservicekey", s);
        }

        // Example: with only id and countryPin stored, the map holds appkey, consumer_id and
        // country_pin.
        s = mSpf.getString("countryPin", null);
        if (s != null) {
            params.put("country_pin", s);
        }

        s = mSpf.getString("cityPin", null);
        if (s != null) {
            params.put("city_pin", s);
        }

        return params;
    }

    public String getConsumerId() {

        SharedPreferences mSpf = getSharedPreferences("CSP", MODE_PRIVATE);

        // Returns null when no id has been stored yet.
        return mSpf.getString("id", null);
    }

    /*
     * Check Internet Connection
     */
    public boolean isConnectingToInternet() {

        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);

        if (connectivity != null) {

            // Returns true as soon as any network reports CONNECTED, whether or not it is the
            // active one; a null service or a null array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null)
                for (NetworkInfo networkInfo : info)
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                        return true;

        }

        return false;

    }

    public String getAndroidId() {

        return Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Scans interfaces and their addresses in enumeration order and returns the first
                // non-loopback address, which may be IPv4 or IPv6. It returns null when none is
                // found or when any exception is thrown.
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        // Slider options use one default_slider drawable for the empty, loading and failed states.
        // They cache in memory and on disk, scale exactly and decode to RGB_565, which uses two
        // bytes per pixel instead of four.
        if (displayImageOptions == null)
            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_slider)
                    .showImageOnLoading(R.drawable.default_slider)
                    .showImageOnFail(R.drawable.default_slider)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        return displayImageOptions;
    }

    public DisplayImageOptions getServiceDisplayImageOptions() {
        // A new builder runs on every call.
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_slider)
                .showImageOnLoading(R.drawable.default_slider)
                .showImageOnFail(R.drawable.default_slider)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    public DisplayImageOptions getProviderDisplayImageOptions() {
        // Built once on the first call; ImageScaleType.NONE keeps the decoded bitmap at its
        // original size.
        if (providerImageOptions == null)
            providerImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.brand_image2)
                    .showImageOnLoading(R.drawable.brand_image2)
                    .showImageOnFail(R.drawable.brand_image2)
                    .cacheOnDisk(true).cacheInMemory(true)

                    .imageScaleType(ImageScaleType.NONE).build();
        return providerImageOptions;
    }

    public DisplayImageOptions getServiceImageOptions() {
        if (serviceImageOptions == null) {
            // Unlike the other cached options, these set no loading image, and
            // resetViewBeforeLoading clears the view. The view is therefore empty while loading,
            // and then the image fades in over 300 ms.
            serviceImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.add_service_default)
                    .showImageOnFail(R.drawable.add_service_default)
                    .resetViewBeforeLoading().cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
        }
        return serviceImageOptions;
    }

    public DisplayImageOptions getCircleDisplayImageOptions() {
        if (circleImageOptions == null) {
            // Profile options use one ope_profile drawable for the loading, empty and failed
            // states.
            circleImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ope_profile)
                    .showImageForEmptyUri(R.drawable.ope_profile)
                    .showImageOnFail(R.drawable.ope_profile)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).build();
        }
        return circleImageOptions;
    }

    /**
     * Static, and called from onCreate with the application context; the loader must be
     * initialized before any displayImage call.
     */
    public static void initImageLoader(Context context) {

        // These defaults apply whenever a display call passes no options of its own.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.brand_image2)
                .showImageOnFail(R.drawable.brand_image2)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // Loader threads run at NORM_PRIORITY - 2, which is 3 on the 1 to 10 scale, below normal
        // priority. LIFO ordering serves the newest requests first. Disk cache files are named by
        // the MD5 of the URI, and the weak memory cache lets the garbage collector reclaim
        // bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    public String getDeviceDPI() {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Starts as drawable-xhdpi, which the default branch keeps for any density not listed,
        // such as a 420 dpi screen.
        String drawableFolder = "drawable-xhdpi";
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                drawableFolder = "drawable-ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                drawableFolder = "drawable-mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                drawableFolder = "drawable-hdpi";
                break;
            // TV density has no folder of its own here and maps to drawable-hdpi.
            case DisplayMetrics.DENSITY_TV:
                drawableFolder = "drawable-hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                drawableFolder = "drawable-xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                drawableFolder = "drawable-xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                drawableFolder = "drawable-xxxhdpi";
                break;
            default:
                break;
        }
        return drawableFolder;

    }
    public void setHasOfferTicketBooked(boolean hasOfferTicketBooked) {
        this.hasOfferTicketBooked = hasOfferTicketBooked;
    }

    public boolean hasOfferTicketBooked() {
        return this.hasOfferTicketBooked;
    }

    public void setHasTicketBooked(boolean hasTicketBooked) {
        this.hasTicketBooked = hasTicketBooked;
    }

    public boolean hasTicketBooked() {
        return hasTicketBooked;
    }


}
