/*
 * Checks that TwoNavJNI reports device facts from the shadowed Android services: build, carrier,
 * display, storage paths, machine id, battery and time zone. Each test gets a fresh activity from
 * the field initialisers. finish destroys that activity, waits for the worker thread and restores
 * the default time zone that the zone tests change. machineId writes three identifiers into their
 * services and returns the JNI's JSON.
 */
package com.calvitec.twonav.app;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	ActivityController<TwoNavActivity> controller = Robolectric.buildActivity(TwoNavActivity.class).setup();
	TwoNavActivity activity = controller.get();
	TwoNavJNI jni = activity.jni;
	TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
	TimeZone zone = TimeZone.getDefault();

	@After
	public void finish() throws InterruptedException {
		controller.pause().stop().destroy();
		activity.workerThread.join(5000);
		TimeZone.setDefault(zone);
	}

	@Test
	public void deviceScreenPhoneAndPathsAreReadBack() {
		assertEquals(Build.MODEL, jni.JNI_GetDevice());
		assertEquals(Build.VERSION.RELEASE, jni.JNI_GetOSVersion());
		shadowOf(phone).setNetworkOperatorName("Movistar");
		shadowOf(phone).setSimCountryIso("es");
		shadowOf(phone).setLine1Number("+34600111222");
		// Carrier, SIM country and line number are read from the telephony manager, which the test
		// has just set.
		assertEquals("Movistar|es|+34600111222", jni.JNI_GetCarrier() + "|" + jni.JNI_GetMyPhoneCountry() + "|" + jni.JNI_GetMyPhoneNumber());
		Display display = activity.getWindowManager().getDefaultDisplay();
		shadowOf(display).setWidth(720);
		shadowOf(display).setHeight(1280);
		shadowOf(display).setXdpi(320.5f);
		shadowOf(display).setYdpi(318f);
		// With a 720 by 1280 display, the resolution reads height first, "1280x720", and the
		// densities come back as the display's floats.
		assertEquals("1280x720 320.5 318.0", jni.JNI_GetResolution() + " " + jni.JNI_getScreenDPIX() + " " + jni.JNI_getScreenDPIY());
		assertEquals(activity.getCacheDir().getPath(), jni.JNI_GetTempPath());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), jni.JNI_GetExternalStorageDirectoryCallBack());
		assertEquals(Environment.getExternalStoragePublicDirectory("Download").getPath(), jni.JNI_GetSystemDownloadsPath());
		// Not a debuggable build: the start logs no identifier.
		assertTrue(ShadowLog.getLogsForTag(TwoNavBaseActivity.class.getName()).isEmpty());
	}

	String machineId(String androidId, String imei, String mac) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		shadowOf(phone).setDeviceId(imei);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
		return jni.JNI_GetMachineIdCallBack();
	}

	@Test
	public void machineIdBlanksShortAndPlaceholderValues() {
		// The serial comes from the ro.serialno system property.
		ShadowSystemProperties.override("ro.serialno", "R58M40ABCDE");
		assertEquals("{\"AndroidId\": \"0123456789abcdef\", \"IMEI\": \"356938035643809\", \"MAC\": \"00:11:22:33:44:55\", \"Serial\":\"R58M40ABCDE\"}",
				machineId("0123456789abcdef", "356938035643809", "00:11:22:33:44:55"));
		ShadowSystemProperties.override("ro.serialno", "0123");
		// The second and third calls blank all four fields. An all-zero IMEI, a three-character
		// MAC, a four-character serial, nulls and a row of asterisks all give empty strings.
		String blank = "{\"AndroidId\": \"\", \"IMEI\": \"\", \"MAC\": \"\", \"Serial\":\"\"}";
		assertEquals(blank, machineId("9774d56d682e549c", "000000000000000", "0:1"));
		assertEquals(blank, machineId(null, "***************", null));
	}

	@Test
	public void batteryBroadcastIsReadBackAsLevelAndMappedStatus() {
		// Each case is a status, a level and the expected mapped status. Levels on either side of
		// a boundary show the steps: discharging goes from 2 at level 4 to 1 at level 5, and not
		// charging goes from 1 at 33 to 0 at 34. Charging gives 3, full gives 0 and unknown gives
		// 4.
		int[][] cases = {{BATTERY_STATUS_UNKNOWN, 50, 4}, {BATTERY_STATUS_CHARGING, 50, 3}, {BATTERY_STATUS_DISCHARGING, 4, 2},
				{BATTERY_STATUS_DISCHARGING, 5, 1}, {BATTERY_STATUS_NOT_CHARGING, 33, 1}, {BATTERY_STATUS_NOT_CHARGING, 34, 0},
				{BATTERY_STATUS_FULL, 100, 0}, {-1, -1, 5}};
		for (int[] c : cases) {
			Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
			// A negative case sends the broadcast with no extras; the level then reads -1 and the
			// status reads 5.
			activity.sendBroadcast(c[0] < 0 ? changed : changed.putExtra(EXTRA_STATUS, c[0]).putExtra(EXTRA_LEVEL, c[1]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[1], jni.JNI_GetBatteryLevelCallBack());
			// The message names the failing case by status and level.
			assertEquals(c[0] + "/" + c[1], c[2], jni.JNI_GetBatteryStatusCallBack());
		}
	}

	@Test
	public void timeZoneIsSetByCityAndReadBackWithItsOffset() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// 19800 seconds is Kolkata's five and a half hours east of GMT.
		assertEquals(19800, jni.JNI_GetTimeOffsetCallBack(false));
		assertEquals("India Standard Time", jni.JNI_GetTimezone());
		// The zone is chosen by the city name alone. The unknown Atlantis leaves the Buenos Aires
		// zone in place, three hours west.
		jni.JNI_SetTimezone("Buenos_Aires");
		jni.JNI_SetTimezone("Atlantis");
		assertEquals(-3 * 3600, jni.JNI_GetTimeOffsetCallBack(false));
		assertEquals("Argentina Standard Time", jni.JNI_GetTimezone());
	}

	@Test
	public void timeZoneListIsSortedByOffsetWithTheCitiesOfARegionMerged() {
		String list = jni.JNI_GetTimezones();
		// Each entry reads "GMT+hh:mm Region(city,city);". Every match must start where the last
		// one ended, and the final end must equal the length, so the string holds nothing but such
		// entries.
		Matcher m = Pattern.compile("(GMT([+-]\\d\\d):(\\d\\d) [^(;]+)\\([^)]+\\);").matcher(list);
		int end = 0, last = -9999;
		for (; m.find(end) && m.start() == end; end = m.end()) {
			// Minutes carry the sign of the hours, so "-03:30" gives -180 - 30 = -210.
			int offset = Integer.parseInt(m.group(2)) * 60 + (m.group(2).startsWith("-") ? -1 : 1) * Integer.parseInt(m.group(3));
			assertTrue(list, offset >= last);
			// The first occurrence of this offset and region must be right here, so each pair
			// appears once with its cities merged.
			assertEquals(end, list.indexOf(m.group(1) + "("));
			last = offset;
		}
		assertEquals(list, list.length(), end);
		// Every zone whose short name is a GMT offset must be listed under that name and the first
		// part of its id, with the last part among the cities. An id such as Region/Sub/City is
		// looked up under Region with City. Commas on both sides make only whole city names match.
		for (String id : TimeZone.getAvailableIDs()) {
			String name = TimeZone.getTimeZone(id).getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
			if (name.matches("GMT[+-].*")) {
				String[] parts = id.split("/");
				int at = list.indexOf(name + " " + parts[0] + "(");
				assertTrue(id, at >= 0 && ("," + list.substring(list.indexOf("(", at) + 1, list.indexOf(")", at)) + ",").contains("," + parts[parts.length - 1] + ","));
			}
		}
		// A second call must return the same text.
		assertEquals(list, jni.JNI_GetTimezones());
	}
}
