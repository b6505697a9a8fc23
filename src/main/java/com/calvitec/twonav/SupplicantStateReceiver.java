/*
 * Turns supplicant state-change broadcasts into numeric WifiNetworkState codes. Each
 * SupplicantState with a case is logged and sent as a ServerCommand built with the connector's
 * activity, whose argument is the state's code as decimal text. After the state's own code, an
 * authentication error in the same broadcast is sent as a separate code, so one broadcast can
 * produce two commands. The codes are fixed only by the switch below.
 */
package com.calvitec.twonav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.util.Log;

final class SupplicantStateReceiver extends BroadcastReceiver
{
    final WifiConnector helper;

    SupplicantStateReceiver(final WifiConnector helper) {
        this.helper = helper;

    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Only the supplicant state-change action is handled; any other action leaves the method
        // without effect.
        if (intent.getAction().equals("android.net.wifi.supplicant.STATE_CHANGE")) {
            Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
            // The newState extra must be present: switching on a null enum value throws before any
            // code is sent.
            switch (((SupplicantState) intent.getParcelableExtra("newState"))) {
                case DISCONNECTED: {
                    Log.i("SupplicantState", "Disconnected");
                    // Example: DISCONNECTED sends WifiNetworkState with the argument "4";
                    // String.valueOf turns each int code into its decimal text.
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(4)).execute();
                    break;
                }
                case INTERFACE_DISABLED: {
                    Log.i("SupplicantState", "INTERFACE_DISABLED");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(9)).execute();
                    break;
                }
                case INACTIVE: {
                    Log.i("SupplicantState", "INACTIVE");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(8)).execute();
                    break;
                }
                case SCANNING: {
                    Log.i("SupplicantState", "SCANNING");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(11)).execute();
                    break;
                }
                case DORMANT: {
                    Log.i("SupplicantState", "DORMANT");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(5)).execute();
                    break;
                }
                // AUTHENTICATING reports code 2, while an authentication failure carried in the
                // supplicantError extra is sent below as code 13.
                case AUTHENTICATING: {
                    Log.i("SupplicantState", "Authenticating...");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(2)).execute();
                    break;
                }
                case GROUP_HANDSHAKE: {
                    Log.i("SupplicantState", "GROUP_HANDSHAKE");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(7)).execute();
                    break;
                }
                case FOUR_WAY_HANDSHAKE: {
                    Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(6)).execute();
                    break;
                }
                case INVALID: {
                    Log.i("SupplicantState", "INVALID");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(10)).execute();
                    break;
                }
                // COMPLETED is logged as Connected and sent as code 3, distinct from ASSOCIATED
                // (0) and ASSOCIATING (1).
                case COMPLETED: {
                    Log.i("SupplicantState", "Connected");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(3)).execute();
                    break;
                }
                case ASSOCIATED: {
                    Log.i("SupplicantState", "ASSOCIATED");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(0)).execute();
                    break;
                }
                case ASSOCIATING: {
                    Log.i("SupplicantState", "ASSOCIATING");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(1)).execute();
                    break;
                }
                case UNINITIALIZED: {
                    Log.i("SupplicantState", "UNINITIALIZED");
                    new ServerCommand(helper.activity, "WifiNetworkState", String.valueOf(12)).execute();
                    break;
                }
                // Any other SupplicantState value is only logged; no command is sent for it.
                default: {
                    Log.i("SupplicantState", "Unknown");
                    break;
                }
            }
            // Read after the switch, so code 13 follows the state's own code; -1 is the default
            // when the extra is absent and never equals ERROR_AUTHENTICATING.
            final int supplicantError = intent.getIntExtra("supplicantError", -1);
            if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                Log.i("ERROR_AUTHENTICATING","ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                new ServerCommand(this.helper.activity, "WifiNetworkState", String.valueOf(13)).execute();
            }
        }
    }
}
