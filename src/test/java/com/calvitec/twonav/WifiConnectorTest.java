/*
 * Calls the Wi-Fi entry points of TwoNavJNI on a Robolectric activity and checks them against the
 * shadowed WifiManager, the shadowed ConnectivityManager and the engine log. Each test gets a
 * fresh activity from the field initialisers, and finish tears it down and waits for its worker
 * thread. saved looks up a stored configuration by SSID. state sends a supplicant broadcast and
 * runs the main looper so that the receiver sees it.
 */
package com.calvitec.twonav;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.net.NetworkInfo.*;
import android.net.wifi.*;
import android.os.*;
import com.calvitec.twonav.app.*;
import java.util.Collections;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();
	TwoNavJNI jni = activity.jni;
	WifiManager wifi = activity.getSystemService(WifiManager.class);

	@After
	public void finish() throws InterruptedException {
		controller.pause().stop().destroy();
		Thread worker = activity.workerThread;
		worker.join(5000);
	}

	WifiConfiguration saved(String ssid) {
		WifiConfiguration found = null;
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			// Saved SSIDs carry surrounding quotes, so the plain name is wrapped before comparing.
			if (c.SSID.equals("\"" + ssid + "\"")) {
				// A second match fails the test, because each name must have a single entry; null
				// comes back when nothing matches.
				assertNull("one entry per network", found);
				found = c;
			}
		}
		return found;
	}

	@Test
	public void connectConfiguresEachSecurityAndEnablesTheNetwork() {
		// Security 2 stores the quoted password as a pre-shared key, returns 1 and enables the
		// network just saved.
		assertEquals(1, jni.JNI_Wifi_ConnectNetwork("home", "secret", 2));
		assertEquals("\"secret\"", saved("home").preSharedKey);
		assertEquals(saved("home").networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// Security 1 puts the quoted key in the first WEP slot, with no key management and the
		// WEP40 group cipher.
		jni.JNI_Wifi_ConnectNetwork("cafe", "wep12", 1);
		WifiConfiguration wep = saved("cafe");
		assertEquals("\"wep12\"", wep.wepKeys[0]);
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(wep.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
		// Security 0 with an empty password gives an open network without a pre-shared key.
		jni.JNI_Wifi_ConnectNetwork("park", "", 0);
		assertTrue(saved("park").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(saved("park").preSharedKey);
		// Connecting to a known name again updates its single entry rather than adding another.
		jni.JNI_Wifi_ConnectNetwork("home", "changed", 2);
		assertEquals("\"changed\"", saved("home").preSharedKey);
		int saved = wifi.getConfiguredNetworks().size();
		// Security 5 with an empty password for the known cafe adds no entry, returns 1 and
		// enables cafe's existing id.
		assertEquals(1, jni.JNI_Wifi_ConnectNetwork("cafe", "", 5));
		assertEquals(saved, wifi.getConfiguredNetworks().size());
		assertEquals(wep.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		shadowOf(wifi).setAddNetworkFailure();
		// When adding the network fails, the call returns -1.
		assertEquals(-1, jni.JNI_Wifi_ConnectNetwork("bar", "x", 2));
	}

	@Test
	public void connectionStatusEnableAndForgetAreReadBack() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setNetworkId(7);
		shadowOf(wifi).setConnectionInfo(info);
		// Name and id come from the current connection info.
		assertEquals("home", jni.JNI_Wifi_GetNetworkSSID());
		assertEquals(7, jni.JNI_Wifi_GetNetworkId());
		assertTrue(jni.JNI_Wifi_SetStatus(true));
		assertEquals(WifiManager.WIFI_STATE_ENABLED, jni.JNI_Wifi_GetStatus());

		ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
		NetworkInfo up = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, TYPE_WIFI, 0, true, State.CONNECTED);
		connectivity.setActiveNetworkInfo(up);
		connectivity.setNetworkInfo(TYPE_WIFI, up);
		assertTrue(jni.JNI_Wifi_IsConnected());
		// The active network still reports connected, yet a disconnected Wi-Fi entry alone makes
		// the answer false.
		connectivity.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.IDLE, TYPE_WIFI, 0, true, State.DISCONNECTED));
		assertFalse(jni.JNI_Wifi_IsConnected());

		jni.JNI_Wifi_ConnectNetwork("home", "secret", 2);
		jni.JNI_Wifi_ConnectNetwork("park", "", 0);
		// Forgetting home removes only that entry.
		assertTrue(jni.JNI_Wifi_ForgetNetwork("home"));
		assertNull(saved("home"));
		assertNotNull(saved("park"));
		// An empty name still answers true, and a later attempt to forget park answers false.
		assertTrue(jni.JNI_Wifi_ForgetNetwork(""));
		assertFalse(jni.JNI_Wifi_ForgetNetwork("park"));
		assertTrue(jni.JNI_Wifi_SetStatus(false));
		assertEquals(WifiManager.WIFI_STATE_DISABLED, jni.JNI_Wifi_GetStatus());
	}

	void state(SupplicantState state, int error) {
		activity.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
		// Receivers run on the main looper, so the broadcast is delivered only when the looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void supplicantStatesAndScanResultsReachTheEngine() throws InterruptedException {
		jni.JNI_Wifi_GetStatus();
		EngineLog log = new EngineLog();
		state(SupplicantState.COMPLETED, -1);
		state(SupplicantState.FOUR_WAY_HANDSHAKE, 1);
		// The mark is taken after GetStatus, so only the lines from the broadcasts below are read.
		String told = log.read(), code = "1029 WifiNetworkState ";
		// (?s) lets .* cross line breaks. The two broadcasts must yield states 3, 6 and 13 in that
		// order, with any other lines between them.
		assertTrue(told, told.matches("(?s).*" + code + "3\n.*" + code + "6\n.*" + code + "13\n.*"));
		// Wi-Fi off stops the reports and on starts them again.
		jni.JNI_Wifi_SetStatus(false);
		state(SupplicantState.DISCONNECTED, -1);
		assertFalse(log.read().contains(code));
		jni.JNI_Wifi_SetStatus(true);
		state(SupplicantState.DISCONNECTED, -1);
		assertTrue(log.read().contains(code + "4\n"));
		// After StopListener, even an enabled Wi-Fi sends no state reports.
		jni.JNI_Wifi_StopListener();
		state(SupplicantState.DISCONNECTED, -1);
		assertFalse(log.read().contains(code));

		ScanResult found = new ScanResult();
		found.SSID = "home";
		shadowOf(wifi).setScanResults(Collections.singletonList(found));
		assertTrue(jni.JNI_Wifi_Scan());
		// Right after the scan call, before the looper runs, the scan status reads "-1".
		assertEquals("-1", activity.wifiControl.getScanStatus());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper runs, the engine gets the result written by its toString and followed by
		// a semicolon.
		assertTrue(log.read().contains("1029 WifiNetworksReceived " + found + ";\n"));
		assertNull(jni.JNI_Wifi_GetScannedNetworks());
	}
}
