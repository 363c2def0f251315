/*
 * Robolectric shadow that makes every isGooglePlayServicesAvailable call return
 * ConnectionResult.SUCCESS, whatever the context, so the code under test acts as on a device with
 * Play services.
 */
package com.zalrabex.consumer;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device that has Play services: use with
 * {@code @Config(shadows = ZShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")}.
 */
@Implements(GooglePlayServicesUtil.class)
public class ZShadowGooglePlayServicesUtil {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
