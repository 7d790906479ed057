/*
 * Reads the Android ID and the last network-provider position of the device from the SDK's
 * Application. Both methods return an empty string instead of failing when no value can be had.
 */
package cn.com.allalia.netlib.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import cn.com.allalia.netlib.app.AllaLia;

/**
 * Device id and last known position ("longitude,latitude", empty when none is known or allowed).
 */
public class DeviceUtils {

    public static String getDeviceId() {
        Application app = AllaLia.getInstance().getApplication();
        // With no Application or no ID, the result is "".
        String id = app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLocation() {
        Application app = AllaLia.getInstance().getApplication();
        try {
            // A null Application or a missing location permission throws here and is caught,
            // giving "".
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Longitude comes first: 121.5 and 31.2 give "121.5,31.2".
            return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
        } catch (Exception e) {
            return "";
        }
    }
}
