package com.zalrabex.consumer;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZSplashActivityTest {

    @Before
    public void setUp() {
        // Needed before every test because an earlier unreachable() leaves z.base.url pointing at
        // a dead port, and backend() sets it back.
        ZTestSupport.backend();
    }

    private String nextScreen(final ZSplashActivity splash) {
        // Advancing the looper clock by a second runs messages posted with delays up to that.
        // waitFor then keeps idling until a start shows up, for work that finishes later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        // Unlike the peek in the condition, this removes the intent from the shadow's queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void nothingStoredLeadsToLogin() {
        ZSplashActivity splash = Robolectric.buildActivity(ZSplashActivity.class).setup().get();
        assertEquals(ZLoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void storedConsumerWithoutPinsFetchesThemAndOpensHome() {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZTestSupport.prefs().edit().remove("cityPin").remove("countryPin").commit();
        ZSplashActivity splash = Robolectric.buildActivity(ZSplashActivity.class).setup().get();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(splash));
        assertEquals("city-blr", ZTestSupport.prefs().getString("cityPin", null));
        assertEquals("country-in", ZTestSupport.prefs().getString("countryPin", null));
    }

    @Test
    public void storedCityPinOpensHomeOnlyWithTheOtpFlag() {
        ZTestSupport.prefs().edit().putString("cityPin", "city-blr").putBoolean("isOTPSubmitted", true).commit();
        ZSplashActivity splash = Robolectric.buildActivity(ZSplashActivity.class).setup().get();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(splash));

        // The same stored pin with the flag set to false must lead to login, so the pin alone
        // never opens home.
        ZTestSupport.prefs().edit().putBoolean("isOTPSubmitted", false).commit();
        splash = Robolectric.buildActivity(ZSplashActivity.class).setup().get();
        assertEquals(ZLoginActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void pinsThatFailOrCannotBeAskedStillLeaveTheSplash() throws Exception {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZTestSupport.prefs().edit().remove("cityPin").commit();
        // unreachable() is still in effect for the offline case below, so the second splash has
        // both a dead URL and no network. Both must still go home, because login left the
        // consumer's data and its OTP flag stored.
        ZTestSupport.unreachable();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(Robolectric.buildActivity(ZSplashActivity.class).setup().get()));
        ZTestSupport.offline();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(Robolectric.buildActivity(ZSplashActivity.class).setup().get()));
    }
}
