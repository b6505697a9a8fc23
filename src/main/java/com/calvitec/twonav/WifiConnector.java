/*
 * Wraps the platform WifiManager for the activity: it adds, enables and removes saved networks,
 * turns Wi-Fi on and off, reads connection details and starts scans. Results come back through two
 * receivers: ScanResultsReceiver fills scanResultsText and sets scanFinished, which getScanStatus
 * reports, and SupplicantStateReceiver forwards connection-state changes. Several methods register
 * the state receiver as part of their work; setWifiEnabled(false) clears it and
 * setWifiEnabled(true) creates a fresh one.
 */
package com.calvitec.twonav;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.List;

public final class WifiConnector
{

    TwoNavActivity activity;
    WifiManager wifiManager;
    ScanResultsReceiver scanReceiver;
    SupplicantStateReceiver stateReceiver;
    /**
     * Semicolon-terminated text of the last scan's results, rebuilt by ScanResultsReceiver; null
     * until the first results arrive.
     */
    String scanResultsText;
    boolean scanFinished;
    
    public WifiConnector(final TwoNavActivity activity) {
        this.activity = activity;
        this.wifiManager = (WifiManager)this.activity.getSystemService("wifi");
        this.scanReceiver = new ScanResultsReceiver(this);
        this.stateReceiver = new SupplicantStateReceiver(this);
    }
    
    public final int getWifiState() {
        final int wifiState = this.wifiManager.getWifiState();
        this.activity.registerReceiver(this.stateReceiver, new IntentFilter("android.net.wifi.supplicant.STATE_CHANGE"));
        return wifiState;
    }
    
    /**
     * security selects the setup: 0 open, 1 a WEP key in slot 0, 2 a pre-shared key; 5 only
     * enables a network already saved under ssid, and other values add one with just the SSID.
     * Returns -1 when adding fails, otherwise 1.
     */
    public final int connectNetwork(final String ssid, final String password, final int security) {
        if (security != 5) {
            // Removal matches by substring, so connecting to "Home" also deletes a saved "HomeNet"
            // before the new configuration is added.
            this.removeNetworks(ssid);
        }
        this.activity.registerReceiver(this.stateReceiver, new IntentFilter("android.net.wifi.supplicant.STATE_CHANGE"));
        final WifiConfiguration wifiConfiguration = new WifiConfiguration();
        final WifiManager wifiManager = (WifiManager)this.activity.getSystemService("wifi");
        int networkID;
        if (security != 5) {
            // A plain-text name is stored quoted: HomeNet becomes "\"HomeNet\"", the same form the
            // loop below compares with.
            wifiConfiguration.SSID = "\"" + ssid + "\"";
            if (security == 1) {
                wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                wifiConfiguration.wepTxKeyIndex = 0;
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            }
            else if (security == 2) {
                wifiConfiguration.preSharedKey = "\"" + password + "\"";
            }
            else if (security == 0) {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            // The configuration is saved before the failure check; on -1 nothing is enabled.
            networkID = wifiManager.addNetwork(wifiConfiguration);
            wifiManager.saveConfiguration();
            if (networkID == -1) {
                Log.e("Wifi_ConnectNetwork addNetwork=\"" + networkID + "\"", "Wifi_ConnectNetwork");
                return networkID;
            }
        }
        final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // Only the first saved network with an exactly matching quoted SSID is enabled. If none
        // matches, or there is no list while Wi-Fi is off, the method still returns 1.
        if (configuredNetworks != null)
        for (final WifiConfiguration configuredNetwork : configuredNetworks) {
            if (configuredNetwork.SSID != null && configuredNetwork.SSID.equals("\"" + ssid + "\"")) {
                // Disconnecting, then enabling with disableOthers set and reconnecting moves the
                // device to this network.
                wifiManager.disconnect();
                wifiManager.enableNetwork(configuredNetwork.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
        wifiManager.saveConfiguration();
        Log.e("Wifi_ConnectNetwork successful" ,  "Wifi_ConnectNetwork");
        networkID = 1;
        return networkID;
    }
    
    /**
     * Deletes saved networks whose quoted SSID contains ssid; an empty ssid matches every entry.
     * Returns the result of the last removeNetwork call, not whether any succeeded: first match
     * removed, second refused gives false; no list or no match also gives false.
     */
    public final boolean removeNetworks(final String ssid) {
        final WifiManager wifiManager = (WifiManager)this.activity.getSystemService("wifi");
        final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        boolean removeNetwork;
        if (configuredNetworks != null) {
            removeNetwork = false;
            for (final WifiConfiguration wifiConfiguration : configuredNetworks) {
                if (ssid == "") {
                    removeNetwork = wifiManager.removeNetwork(wifiConfiguration.networkId);
                }
                else {
                    if (!wifiConfiguration.SSID.contains(ssid)) {
                        continue;
                    }
                    removeNetwork = wifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
        }
        else {
            removeNetwork = false;
        }
        wifiManager.reconnect();
        this.activity.registerReceiver(this.stateReceiver, new IntentFilter("android.net.wifi.supplicant.STATE_CHANGE"));
        wifiManager.saveConfiguration();
        return removeNetwork;
    }
    
    public final boolean setWifiEnabled(final boolean wifiEnabled) {
        if (!wifiEnabled) {
            // Turning Wi-Fi off unregisters the receiver, when registered, and drops it: state
            // changes are not reported and unregisterStateReceiver does nothing until Wi-Fi is
            // turned on again with a new receiver.
            try {
                this.activity.unregisterReceiver(this.stateReceiver);
            } catch (IllegalArgumentException notRegistered) {
            }
            this.stateReceiver = null;
        }
        else {
            if (this.stateReceiver == null) this.stateReceiver = new SupplicantStateReceiver(this);
            this.activity.registerReceiver(this.stateReceiver, new IntentFilter("android.net.wifi.supplicant.STATE_CHANGE"));
        }
        return this.wifiManager.setWifiEnabled(wifiEnabled);
    }
    
    /**
     * True only when an active network exists and the Wi-Fi network is connected or
     * connecting.
     */
    public final boolean isConnected() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)this.activity.getSystemService("connectivity")).getActiveNetworkInfo();
        boolean connected = false;
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnectedOrConnecting()) {
                // Checks the Wi-Fi network itself: with mobile data active and Wi-Fi connecting
                // this returns true; with Wi-Fi disconnected it returns false even while mobile
                // data is connected.
                final NetworkInfo.State state = ((ConnectivityManager)this.activity.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
                else {
                    if (state == NetworkInfo.State.CONNECTING) {
                        connected = true;
                    }
                }
            }
        }
        return connected;
    }
    
    public final String getSsid() {
        // Every double quote is stripped, so "\"HomeNet\"" comes back as HomeNet; a null SSID is
        // returned as null.
        String s = ((WifiManager)this.activity.getSystemService("wifi")).getConnectionInfo().getSSID();
        if (s != null) {
            s = s.replace("\"", "");
        }
        return s;
    }
    
    public final int getNetworkId() {
        return ((WifiManager)this.activity.getSystemService("wifi")).getConnectionInfo().getNetworkId();
    }
    
    /**
     * Both receivers are registered before the scan starts so its results broadcast is caught;
     * returns true whatever startScan reports.
     */
    public final boolean startScan() {
        this.activity.registerReceiver(this.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        this.activity.registerReceiver(this.stateReceiver, new IntentFilter("android.net.wifi.supplicant.STATE_CHANGE"));
        this.wifiManager.startScan();
        this.scanFinished = false;
        return true;
    }
    
    /**
     * Polling value: "-1" before any scan or while one is pending, null once results arrived; the
     * results are in scanResultsText.
     */
    public final String getScanStatus() {
        String s;
        if (this.scanFinished) {
            s = null;
        }
        else {
            s = "-1";
        }
        return s;
    }
    
    /**
     * Leaves the field set, so a later setWifiEnabled(true) registers the same instance again; a
     * call must follow a registration.
     */
    public final void unregisterStateReceiver() {
        if (this.stateReceiver != null) {
            this.activity.unregisterReceiver(this.stateReceiver);
        }
    }
}
