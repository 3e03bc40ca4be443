package com.velnetor.tools.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A random id made on first use and kept in the preferences, so it stays the same for the device.
 */
public class DeviceUUIDUtil {
    private final Context context;

    public DeviceUUIDUtil(Context context) {
        this.context = context;
    }

    public String getDeviceUUID() {
        String uuid = SPManager.getInstance().getString(context, "deviceUUID", "");
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPManager.getInstance().putString(context, "deviceUUID", uuid);
        }
        return uuid;
    }
}
