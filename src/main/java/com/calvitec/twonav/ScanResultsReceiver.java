/*
 * Handles a finished Wi-Fi scan: it marks the connector's scan as done, joins the text of the scan
 * results into scanResultsText with a semicolon after each entry, and sends that text as a
 * WifiNetworksReceived ServerCommand.
 */
package com.calvitec.twonav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.List;

final class ScanResultsReceiver extends BroadcastReceiver
{
    final WifiConnector helper;

    ScanResultsReceiver(final WifiConnector helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Cleared first so text from an earlier scan is not carried over; an empty result list
        // sends an empty string.
        this.helper.scanResultsText = "";
        this.helper.scanFinished = true;
        final List<ScanResult> scanResults = this.helper.wifiManager.getScanResults();
        for (int i = 0; i < scanResults.size(); ++i) {
            final String string = scanResults.get(i).toString();
            Log.e("Twonav","ASS network = \"" + string + "\"");
            if (string != "") {
                // Example: two results whose text is A and B give "A;B;".
                this.helper.scanResultsText = this.helper.scanResultsText + string + ";";
            }
        }
        new ServerCommand(helper.activity, "WifiNetworksReceived", this.helper.scanResultsText).execute();
    }
}
