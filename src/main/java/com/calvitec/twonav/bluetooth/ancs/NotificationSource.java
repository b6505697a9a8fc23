/*
 * Splits an eight-byte notification-source value into fields: byte 0 is the event id, 1 the event
 * flags, 2 the category id, 3 the category count, and 4 to 7 the uid used to request details.
 * Callers must pass at least 8 bytes.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.util.Log;

public final class NotificationSource {
    byte[] uid;
    byte categoryCount;
    byte categoryId;
    byte eventFlags;
    byte eventId;

    public NotificationSource(byte[] data) {
        uid = new byte[]{data[4], data[5], data[6], data[7]};
        categoryCount = data[3];
        categoryId = data[2];
        eventFlags = data[1];
        eventId = data[0];
        Log.d("Ble Devices", "ANCS  Notification Source READED ");
        Log.d("Ble Devices", "ANCS  Notification Source Content: " + toString());
    }

    @Override
    public final String toString() {
        String toret = "";
        // Bytes print as signed ints, so 0xFF shows as -1.
        toret += "NofificationUUID=" + ((int) uid[0]) + " " + ((int) uid[1]) + " " + ((int) uid[2]) + " " + ((int) uid[3]) + ";";
        toret += "CategoryCount=" + ((int) categoryCount) + ";";
        toret += "CategoryID=" + ((int) categoryId) + ";";
        toret += "EventFlags=" + ((int) eventFlags) + ";";
        toret += "EventID=" + ((int) eventId) + ";";
        return toret;
    }

}
