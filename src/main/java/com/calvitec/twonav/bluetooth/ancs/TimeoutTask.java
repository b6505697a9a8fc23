/*
 * Scheduled by AncsParser.parsePacket when a reply starts; if it fires, the parser resets and the
 * partial reply is lost.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.util.Log;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final AncsParser parser;

    TimeoutTask(AncsParser ancsParser) {
        this.parser = ancsParser;
    }

    @Override
    public final void run() {
        Log.e("Ble Devices", "Notification error or lost");
        parser.reset();
    }
}
