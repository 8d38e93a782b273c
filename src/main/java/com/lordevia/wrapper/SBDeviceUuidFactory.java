/*
 * Gives every factory on the device the same UUID: it is generated on first use and read back from
 * private preferences after that.
 */
package com.lordevia.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once, then kept in SharedPreferences for every later call.
 */
public class SBDeviceUuidFactory {
    private static final String PREFS_FILE = "sb_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private final UUID uuid;

    public SBDeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes at once, so a factory made right after this one reads the same id.
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        // A stored value that is not a UUID makes fromString throw.
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
