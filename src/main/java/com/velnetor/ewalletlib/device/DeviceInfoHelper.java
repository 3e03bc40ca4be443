/*
 * Reads device and user facts as plain strings: IMEI, manufacturer and model, Android release, app
 * label, last network position, partner id and the stored user id. getDeviceIMEI and getLocation
 * first ask granted() about their permissions. They also turn a null or refused system answer into
 * an empty string, so no method returns null from these checks.
 */
package com.velnetor.ewalletlib.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.utils.SPManager;

/**
 * 设备信息, collected by HttpManager.init. A value that the host's permissions do not give is "".
 */
public class DeviceInfoHelper {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI(Context context) {
        // Checked first so that a host without READ_PHONE_STATE never reaches TelephonyManager.
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // getDeviceId can return null when no id is available, and this maps that to "".
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // newer systems keep the IMEI from apps
            return "";
        }
    }

    /**
     * 手机型号
     */
    public static String getDeviceType() {
        // A manufacturer M and model X give "M X".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSysVersion(Context context) {
        // For example, a release of "9" gives "Android 9".
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // loadLabel gives a CharSequence, and valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    /**
     * The last known position as "latitude,longitude".
     */
    @SuppressLint("MissingPermission")
    public static String getLocation(Context context) {
        // Either the coarse or the fine location permission is enough; only a host with neither
        // gets "".
        if (!granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is asked. With no cached fix the result is "", otherwise e.g.
        // "31.2,121.4".
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    public static String getPartnerId() {
        return JrmfClient.getPartnerid();
    }

    /**
     * The user that intentWalletfirm stored last.
     */
    public static String getCustUid(Context context) {
        // Reads the "userId" key, and gives "" when it was never stored.
        return SPManager.getInstance().getString(context, "userId", "");
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
