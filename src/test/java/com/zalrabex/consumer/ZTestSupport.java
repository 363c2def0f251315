package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import android.widget.EditText;

import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZCountryParser;
import com.zalrabex.consumer.parser.ZOTPParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import backend.ZBackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend stand-in started in-process on a free loopback port, with the app's
 * base URL pointed at it, and waits that idle the main looper until a network answer has arrived.
 */
public class ZTestSupport {

    private static ZBackendServer backend;
    private static int phoneCount;

    public static ZBackendServer backend() {
        if (backend == null) {
            // Port 0 lets the system pick a free port, and getBaseUrl then reports the bound one.
            backend = ZBackendServer.start(0);
        }
        // Set on every call, not only the first, which is how each test's setUp undoes an earlier
        // unreachable().
        System.setProperty("z.base.url", backend.getBaseUrl());
        return backend;
    }

    /** Turns the default network off, so the app finds no connection (shadows are reset after each test). */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    /** Points the app at a loopback port where nothing listens, so its calls fail (status 0); backend() points it back. */
    public static void unreachable() throws IOException {
        // Binding port 0 on loopback and closing the socket at once yields a port that was free a
        // moment ago, so connections to it are refused rather than answered.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("z.base.url", "http://127.0.0.1:" + port + "/api/v0.4/");
    }

    /** A 10-digit phone number that no earlier test of this run has used. */
    public static String newPhone() {
        phoneCount++;
        // Example: microseconds mod 1000000 = 123456 and a count of 3 give 12345600 + 3 =
        // 12345603, padded to eight digits, so the result is 9712345603. The largest value,
        // 99999999, still fits in eight digits, so the number is always ten digits long.
        return "97" + String.format("%08d", (System.nanoTime() / 1000 % 1000000) * 100 + phoneCount % 100);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CSP", 0);
    }

    /**
     * Logs a new consumer in through the stand-in as the login screen leaves it (country stored,
     * installation recorded, OTP sent) and then through the OTP screen itself, which stores the
     * consumer and opens home.
     */
    public static void login(String phone, String pincode) {
        String url = backend().getBaseUrl();
        String number = "91-" + phone;
        // Removing isOTPSubmitted makes the waitFor below wait for this login's flag, not one left
        // by an earlier login.
        prefs().edit().putString("countryId", "country-in").putString("countryCode", "91").putString("mobileNumber", phone).remove("isOTPSubmitted").commit();
        new ZRestClient(url + "consumer/recordInstallation").executeRequest("POST",
                ZCountryParser.getConsumerCreateJsonObject(null, number, pincode, "", "test-registration").toString());
        new ZRestClient(url + "consumer/sendOtp").executeRequest("POST", ZOTPParser.phoneNumberJSONObject(number).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZOTPActivity.class)
                .putExtra("Sms__denied", false).putExtra("ProviderCode", "");
        ZOTPActivity otp = Robolectric.buildActivity(ZOTPActivity.class, intent).setup().get();
        ((EditText) otp.findViewById(R.id.edt_askotp)).setText(backend.getLastOtp(number));
        shadowOf(otp).clickMenuItem(R.id.action_otp_go);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read from the same preferences file the OTP screen writes, so it turns true once
                // that screen has stored the consumer.
                return prefs().getBoolean("isOTPSubmitted", false);
            }
        });
        // The screens started so far (home) are left behind, so a test sees only its own.
        while (shadowOf(otp).getNextStartedActivity() != null) {
        }
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds. A condition that
     * throws (a row not laid out yet) counts as not met until then.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // Ten seconds of wall-clock time. The looper's own clock is not advanced here, so delayed
        // posts run only once they are due.
        long end = System.currentTimeMillis() + 10000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                // A condition that throws skips the 20 ms sleep and is retried at once. The last
                // exception becomes the cause of the timeout error.
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                last = e;
            }
        }
        throw new AssertionError("condition not met in time", last);
    }

    /** Idles the main looper until the progress dialog shown last is hidden. */
    public static void waitForProgressHidden() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // If no dialog has been shown yet, getLatestDialog gives null. The resulting
                // exception counts as not met, so the wait runs its full ten seconds and then
                // fails.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Starts the activity that the given one started last, or returns null when there is none. */
    public static Activity followNext(Activity from) {
        // Removes the intent from the queue, so calling again moves on to another started
        // activity, if there is one.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Passing the same intent gives the new screen the extras that the old one set.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next);
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit intent with a component whose class is on the test classpath;
            // otherwise the test fails with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor must already have a size, because createBitmap rejects a zero width or height.
        // Call this only on an activity that has been through setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
