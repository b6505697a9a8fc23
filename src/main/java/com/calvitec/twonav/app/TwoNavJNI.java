/*
 * Gives its caller access to device services: each JNI_ method returns a plain string, number or
 * boolean read from system services or from fields of the held TwoNavActivity, or it starts an
 * intent. Work that touches views is not done on the calling thread. It is handed to runOnUiThread
 * through small task objects, or posted to whichever render view TwoNavActivity.settings.openGl
 * selects. Several methods first write activity fields, such as edit-text geometry and flags,
 * spinner flags or the share bundle, and then trigger the runnable or method that reads them, so
 * those writes must stay ahead of the trigger. The error dialog's title, message and instance are
 * shared between JNI_ShowModalErrorMessageCallBack and the show, dismiss and clear methods, and
 * the time zone list is built once and cached. Sensor, Wi-Fi, ANT and device-control calls
 * delegate to optional helpers and return a fixed fallback when the helper they test is null.
 */
package com.calvitec.twonav.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calvitec.twonav.GlSurfaceHost;
import com.calvitec.twonav.NotificationBridge;
import com.calvitec.twonav.TwoNavFacebook;
import com.calvitec.twonav.TwoNavService;
import com.calvitec.twonav.bluetooth.BaseSensor;
import com.calvitec.twonav.bluetooth.BleSensorType;
import com.calvitec.twonav.bluetooth.BluetoothConnection;
import com.calvitec.twonav.bluetooth.BluetoothSensorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TwoNavJNI {

	/**
	 * Every callback reads or writes state through this activity, so it must be set before the
	 * first call; the constructor is the only place it is assigned here.
	 */
	public TwoNavActivity activity = null;
	
	/**
	 * Written by JNI_ShowModalErrorMessageCallBack just before the dialog task is scheduled, and
	 * read by showErrorDialog when the dialog is built.
	 */
	public String errorMessage;
    AlertDialog errorDialog;
    String errorTitle;
    
	public boolean modalEnabled;
	
	/**
	 * Stays false until JNI_InitBilling runs; while false, JNI_BillingOK never consults the
	 * billing manager.
	 */
	private boolean billingSupported;
	
	/**
	 * Cache for JNI_GetTimezones: null means not built yet, and once built it is returned
	 * unchanged on every later call.
	 */
	private StringBuilder timezoneList=null;

	/**
	 * Created on the first JNI_WakeNUnlock and reused, so repeated calls disable the same keyguard
	 * lock instead of creating new ones.
	 */
	KeyguardManager.KeyguardLock keyguardLock;

	public TwoNavJNI (TwoNavActivity activity_) {
		activity = activity_;
	}
	
	

	/**
	 * Returns the absolute path of the app's private cache directory, obtained through the base
	 * context.
	 */
	public String JNI_GetTempPath() {
		Context ctx = activity.getBaseContext();
		File file = ctx.getCacheDir();
		return file.getAbsolutePath();
	}

	/**
	 * Before Froyo the path is built by hand and ends with "/Download/"; from Froyo on, the public
	 * Downloads directory is returned with no trailing slash, so callers must not assume a
	 * separator at the end.
	 */
	public String JNI_GetSystemDownloadsPath() {
		return (activity.sdkVersion < android.os.Build.VERSION_CODES.FROYO) ?
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" :
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}

	public boolean JNI_IsOpenGlRequiredCallBack() {
		return TwoNavActivity.settings.openGl;
	}

	
	
	/**
	 * Sets isShuttingDown first, so that repaint and GPS callbacks arriving during teardown return
	 * early. It then cancels and clears the timer so it cannot fire on a finishing activity, and
	 * finally finishes the activity and stops the background service.
	 */
	public void JNI_ShutdownCallBack() {
		if (TwoNavActivity.settings.debug) { Log.v("twonav", "_________________JNI_ShutdownCallBack() {"); }
		
		activity.isShuttingDown = true;

		if ( activity.timer != null ) {
			activity.timer.cancel();
			activity.timer = null;
		}

		activity.finish();
		activity.stopService(new Intent(activity, TwoNavService.class));

		if (TwoNavActivity.settings.debug) { Log.v("twonav", "_________________JNI_ShutdownCallBack() }"); }
	}

	
	
	public void JNI_OpenLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}
	

	/**
	 * Returns false without scheduling anything once shutdown has begun. Otherwise the provider
	 * change happens later on the UI thread, so true means only that the change was queued, not
	 * that it was applied.
	 */
	public boolean JNI_GPSConnectionCallBack(boolean enable_) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GPSConnectionCallBack(){");}
		if (activity.isShuttingDown) {return false;}
		
		activity.runOnUiThread(new LocationProviderTask(this, enable_));
		
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GPSConnectionCallBack()}");}
		return true;
	}

	
	
	public String JNI_GetDevice() {
		return android.os.Build.MODEL ;
	}

	/**
	 * Delegates to the activity's location controller and returns its satellite information text
	 * unchanged.
	 */
	public String JNI_GetGpsTrama() {
		return activity.locationController.getSatelliteInfo();
	}
	
	/**
	 * Reports only the GPS provider's enabled flag; network location is not considered.
	 */
	public boolean JNI_IsGPSEnabledCallBack() {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_IsGPSEnabledCallBack()");}
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public int JNI_GetMultimediaVolumeCallBack() {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMultimediaVolumeCallBack() {");}
		// The value is a stream index between 0 and the stream's maximum, not a percentage.
		return activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private int JNI_GetVolumeStep() {
		// Converts one volume index step to a share of 100. For example, a maximum of 15 gives
		// 100/15 = 6.67, which rounds to 7.
		int step = Math.round(100.0F / activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		Log.v("VolumeContol", "Volume step is set to: " + step);
		return step;
	}

	public boolean JNI_PlayMediaCallBack(String path_, int location_) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_PlayMediaCallBack() {}"+" "+location_);}
		// The media helper decides whether the file is queued, and its result is passed back
		// unchanged.
		return activity.mediaHelper.enqueue(path_, location_);
	}

	public String JNI_GetExternalStorageDirectoryCallBack() {
		File fileDirectory = Environment.getExternalStorageDirectory();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","JNI_GetExternalStorageDirectoryCallBack() {} "+fileDirectory.getAbsolutePath());}
		return fileDirectory.getAbsolutePath();
	}

	/**
	 * Returns true only when a redraw was actually issued; false means shutdown is in progress,
	 * the view is null, or the GL view was not ready.
	 */
	public boolean JNI_RepaintCallBack() {
		boolean done = false;
		
		if (TwoNavActivity.settings.openGl) {
			if (!activity.isShuttingDown && TwoNavActivity.glView != null) {
				// When the GL view is not ready, the renderer view is re-shown on the UI thread
				// and no repaint is attempted, so the caller gets false and can retry.
				if (!TwoNavActivity.glView.isReady()) {
					Log.e("twonav","JNI_RepaintCallBack ERROR OPENGL TWON-12243");
					activity.runOnUiThread(new ShowRendererViewTask(this));
				} else {
					TwoNavActivity.glView.repaint();
					done = true;
				}
			}
			
		} else {
			if (!activity.isShuttingDown && TwoNavActivity.canvasView != null) {
				if (TwoNavActivity.settings.debug) { Log.e("twonav","_________________JNI_RepaintCallBack noGL"); }
				// The canvas path redraws directly on the calling thread; no readiness check
				// exists for this view.
				TwoNavActivity.canvasView.redraw();
				done = true;
			}
		}
		return done;
	}

	public String JNI_GetResolution() {
        WindowManager manager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
		// The height comes first, so a portrait screen 1080 wide and 1920 tall reports
		// "1920x1080".
		return  outMetrics.heightPixels + "x" + outMetrics.widthPixels;
	}

	public String JNI_GetOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String JNI_GetCarrier() {
		TelephonyManager cm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the name of the registered network operator as the telephony service reports it.
		return cm.getNetworkOperatorName();
	}

	public void JNI_ShowVirtualKeyboardCallBack() {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW PRE");}
		// Keyboard changes must run on the UI thread, so this only queues the task and returns
		// before the keyboard appears.
		activity.runOnUiThread(new ShowKeyboardTask(this));
	}

	public void JNI_HideVirtualKeyboardCallBack() {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","*****_________________JNI_HideVirtualKeyboardCallBack() HIDE PRE");}
		activity.runOnUiThread(new HideKeyboardTask(this));
	}

	public String JNI_GetMachineIdCallBack()
	{
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMachineIdCallBack() {");}
		// Phone and Wi-Fi state are checked first, before the identifiers below are read.
		activity.checkPhoneState();
		activity.checkWifiState();

		// Builds a JSON object with the keys AndroidId, IMEI, MAC and Serial. Any value that is
		// null or shorter than 5 characters is written as an empty string, and the values are
		// appended without escaping.
		StringBuilder sb = new StringBuilder();
		String androidid = "";
		String imei = "";
		String macaddress = "";
		String serialno = "";
		sb.append("{");
		androidid  = android.provider.Settings.Secure.getString(activity.getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMachineIdCallBack() Android ID :"+androidid);	}
		// Besides short or null values, the one listed constant is also blanked.
		androidid = (androidid == null || androidid.length() < 5 || androidid.compareTo("9774d56d682e549c") == 0 ) ? "" : androidid;
		sb.append("\"AndroidId\": \"");
		sb.append(androidid);
		sb.append("\", ");

		TelephonyManager mTelephonyMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMachineIdCallBack() IMEI :"+imei); }
		// IMEIs made entirely of zeros or of asterisks are treated like missing ones and blanked.
		imei = (imei == null || imei.length() < 5 ||  imei.compareTo("000000000000000") == 0 || imei.compareTo("***************") == 0 ) ? "" : imei;
		sb.append("\"IMEI\": \"");
		sb.append(imei);
		sb.append("\", ");

		WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		macaddress = wifiInfo.getMacAddress();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMachineIdCallBack() Mac Addr :"+macaddress); }
		macaddress = (macaddress == null || macaddress.length() < 5 ) ? "" : macaddress;
		sb.append("\"MAC\": \"");
		sb.append(macaddress);
		sb.append("\", ");

		// If reading the serial throws IOException, serialno keeps its empty initial value and is
		// written as "".
		try {
    		serialno = TwoNavActivity.getSerialNumber();
		} catch (IOException eIO) {
			if (TwoNavActivity.settings.debug) { Log.e("twonav", "-- IOException on Getting Ro.SerialNo " + eIO.getMessage()); }
		}
		if (TwoNavActivity.settings.debug) { Log.v("twonav","_________________JNI_GetMachineIdCallBack() Serial :" + serialno) ;}
		serialno = (serialno == null || serialno.length() < 5 ) ? "" : serialno;
		sb.append("\"Serial\":\"");
		sb.append(serialno);
		sb.append("\"}");

		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetMachineIdCallBack() Result :" + sb.toString());}

		return sb.toString();
	}

	public int JNI_GetEGLContextCallBack() {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetEGLContextCallBack() {");}
		// The EGL context is fetched but not used, and 0 is returned in every case.
		GlSurfaceHost.getEglContext();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetEGLContextCallBack() }0");}
		return 0;
	}

	/**
	 * The argument is ignored. Because getOffset receives the current instant, daylight saving is
	 * included; for example, UTC+1 during summer time gives 7200 seconds.
	 */
	public int JNI_GetTimeOffsetCallBack(boolean unused) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() {");}
		Calendar calendar = new GregorianCalendar();
		// offset of the local time zone from UTC, in seconds
		int offsetSeconds = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000;
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() }" + offsetSeconds);}
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_GetTimeOffsetCallBack() + timezoneautosummer }" + offsetSeconds);}
		return offsetSeconds;
	}

	public void JNI_ShowFloatingEditTextCallBack(String aValue, int aX, int aY,
												 int aXS, int aYS, int aW, int aH,
												 int aMode) {
		// The geometry and flags are stored on the activity before the runnable is posted, because
		// the runnable reads these fields when it runs on the view's thread.
		activity.editTextMode = aMode;
        activity.editTextValue = aValue;
        activity.editTextLeft = aX;
        activity.editTextTop = aY;
        // Width and height are measured against the start offsets aXS and aYS, and right is the
        // space left after left plus width. For example, aW 480, aXS 0 and aX 20 give width 480
        // and right -20.
        activity.editTextWidth = aW - aXS;
        activity.editTextHeight = aH - aYS;
        int sewidth = activity.editTextRight = aW - activity.editTextWidth - activity.editTextLeft;
		// keep at least 64 pixels of height for the edit box
		if ((aH - activity.editTextHeight - activity.editTextTop) < 64) {
			// This is the space left below the box. If it is under 64, the height shrinks by the
			// shortfall so that the bottom gap becomes exactly 64. For example, aH 800, height 700
			// and top 50 leave 50, so the height drops by 14 to 686 and the bottom becomes 64.
			int offsetDelta = aH - activity.editTextHeight - activity.editTextTop;
			activity.editTextHeight -= (64 - offsetDelta);
		}
		activity.editTextBottom = aH - activity.editTextHeight - activity.editTextTop;
		Log.e("twonav", "***** edittext showing... " +  String.valueOf(aX)+" "+String.valueOf(aY)+" "+String.valueOf(aXS)+" "+String.valueOf(aYS)
                + " W: " + String.valueOf(sewidth) + " H: "+ String.valueOf(activity.editTextBottom));
		activity.showEditText = true;
		activity.editTextVisible = true;
		// The runnable is posted to whichever view is active, so the matching view must not be
		// null when this is called.
		if(TwoNavActivity.settings.openGl){
            TwoNavActivity.glView.post(activity.editTextRunnable);
		}
		else
            TwoNavActivity.canvasView.post(activity.editTextRunnable);
    }
	

	public void JNI_HideFloatingEditTextCallBack() {
		Log.e("twonav", "***** edittext hiding...");
		// Both flags are cleared before the same runnable is posted, so that the runnable hides
		// the edit text instead of showing it.
		activity.editTextVisible = false;
		activity.showEditText = false;
		if (TwoNavActivity.settings.openGl) {
            TwoNavActivity.glView.post(activity.editTextRunnable);
		}
		else
            TwoNavActivity.canvasView.post(activity.editTextRunnable);
	}

	public void JNI_OpenUrlCallBack(String aUrl) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_OpenUrlCallBack() { "+aUrl);}
		Uri theURL = Uri.parse(aUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Any file: URI is opened as video; every other URI, with or without a scheme, is handed
		// to the system with no type.
		if ("file".equals(theURL.getScheme())) {
			intent.setDataAndType(Uri.parse(aUrl), "video/*");
		} else {
			intent.setData(theURL);
		}
		activity.startActivity(intent);
	}

	public void JNI_ShareFileCallBack(String aFilePath, String aTitle) {
		// The path is wrapped in a file URI and offered to any app that accepts generic binary
		// data, through a chooser titled aTitle.
		File file = new File(aFilePath);
		Uri uriForFile = Uri.fromFile(file);
		if (TwoNavActivity.settings.debug) { Log.v("twonav","JNI_ShareFileCallBack FilePath:" + aFilePath + " Title:" + aTitle + " Uri:" + uriForFile.toString()); }

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriForFile );
		sendIntent.setType("application/octet-stream");
		activity.startActivity(Intent.createChooser(sendIntent, aTitle));
	}

	public void JNI_Vibrate(int milisecondes) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_Vibrate() {");}
		((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milisecondes);
	}

	public boolean JNI_ShowModalErrorMessageCallBack(String aTitle, String aMessage) {
		if (TwoNavActivity.settings.debug) { Log.v("twonav","_________________JNI_ShowModalErrorMessageCallBack() " + aMessage); }
		// The title and message are stored in fields for the dialog task. A second call before
		// that task runs overwrites them, and true is returned before any dialog is shown.
		errorMessage = aMessage;
		errorTitle = aTitle;
		activity.runOnUiThread(new ShowErrorDialogTask(this));
		return true;
	}

	public void JNI_SetMultimediaVolumeCallBack(int vol) {
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_SetMultimediaVolumeCallBack() { ");}
		// vol is a stream index, not a percentage, and FLAG_REMOVE_SOUND_AND_VIBRATE suppresses
		// the feedback sound and vibration for the change.
		activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public int JNI_GetBatteryLevelCallBack() {
		// Returns the cached level held by the activity; no battery query is made here.
		return activity.batteryLevel;
	}	

	/**
	 * Maps the cached battery state to a small code: unknown gives 4 and charging gives 3.
	 * Discharging or not charging gives 2 below level 5, 1 from 5 to 33 and 0 above that. Full
	 * gives 0, and any other state gives 5. For example, discharging at level 20 yields 1.
	 */
	public int JNI_GetBatteryStatusCallBack() {
		int battStatus = 0;

		int mBatteryState = activity.batteryStatus;
		int mBatteryLevel = activity.batteryLevel;

		switch (mBatteryState) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			battStatus = 4;
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			battStatus = 3;
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			if (mBatteryLevel < 5) {
				battStatus = 2;
			} else if (mBatteryLevel <= 33) {
				battStatus = 1;
			}
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			break;
		default:
			battStatus = 5;
			break;
		}

		return battStatus;
	}

	public void JNI_FacebookConnect() {
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "***** JNI_FacebookConnect ");}
		// Connection is handled entirely by the TwoNavFacebook activity started here; nothing
		// waits for its result.
		Intent intent = new Intent(activity, TwoNavFacebook.class);
		activity.startActivity(intent);
	}

	public void JNI_FacebookDisconnect() {
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "***** JNI_FacebookDISConnect ");}
	}

	public int JNI_IsFacebookConnected() {
		boolean sessionOpened = false;
		int val = 0;

		// Returns 1 only when the Facebook activity exists and its session is open, and 0 in every
		// other case.
		if (TwoNavActivity.facebookActivity != null) {
			sessionOpened = TwoNavFacebook.isSessionOpen(); 
			if (TwoNavActivity.settings.debug) {Log.i("twonav", "***** JAVA FB sessionOpened: " + sessionOpened);}
			if (sessionOpened == true) val = 1;
		}
		return val;
	}

	public void JNI_FacebookGetAllFriends() {
	}

	public void JNI_FacebookShare(String name, String caption, String description, String link, String picture, String applicationName) {
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("caption", caption);
		b.putString("description", description);
		b.putString("link", link);
		b.putString("picture", picture);
		b.putString("applicationName", applicationName);
		// The bundle is stored on the activity before shareOnFacebook is called, so that the share
		// step can read the six fields.
		activity.shareBundle = b;
		activity.shareOnFacebook();
	}

	public void JNI_FacebookRequest(String json) {
	}

	public String JNI_GetBLEScannedDevices() {
		String toRet = "";

		if (activity.sensorManager != null) {
			// Returns an empty string when there is no sensor manager; otherwise the device list
			// comes from the manager's static method.
			toRet = BluetoothSensorManager.listFoundDevices();
		}
		return toRet;
	}	

	private boolean  JNI_ConnectBLEDevice(String devName, int devType ) {
		boolean r = false;
		BaseSensor s;
		if (activity.sensorManager != null) {
			// The sensor is looked up by type, and false is returned when either the manager or
			// the sensor is missing.
			s = activity.sensorManager.getSensor(devType);
			if (s != null) r = s.connect(devName);
		}

		return r;
	}	

	private boolean JNI_DisconnectBLEDevice(int sensor) 
	{
		BaseSensor s;
		boolean r = false;
		Log.i("Ble devices","___JNI_DisconnectBLEDevice called");
		if (activity.sensorManager != null) {
			// Same lookup as connect; false means there was no manager, no sensor, or the
			// disconnect itself failed.
			s = activity.sensorManager.getSensor(sensor);
			if (s != null) r = s.disconnect();
		}
		return r;
	}

	private boolean JNI_IsBleAvailable() 
	{

		boolean r = false;

		if (activity.sensorManager != null)
		{
			// True only when a sensor manager exists and reports BLE hardware; a missing manager
			// also gives false.
			if (activity.sensorManager.hasBle == true)  
			{r = true;
			Log.e("Ble Devices", "Ble Hardware available");
			}
			else  	Log.e("Ble Devices", "Ble Hardware unavailable");
		}

		return r;
	}

	public boolean  JNI_ScanBLEDevices(int sensor){
		BaseSensor s; 
		boolean r = false;
		if (activity.sensorManager != null) {
			s = activity.sensorManager.getSensor(sensor);  
			// Starts a scan on the sensor of the given type; a missing manager or sensor gives
			// false.
			if (s!=null)  r = s.scan();
		}

		return r;
	}	


	private int  JNI_GetBLEStatus(int sensor){

		BaseSensor s;
		int r = 0;
		if (activity.sensorManager != null) {
			s = activity.sensorManager.getSensor(sensor);

			if (s!=null)  {
				// A missing manager or sensor leaves the status at 0, which the caller cannot tell
				// apart from a real status of 0.
				r= s.getStatus();
			}
		}

		return r;
	}	

	
	/**
	 * Returns -1 when the type has no handler or its sensor object is null. Cadence and speed both
	 * come from the same CSC sensor, at value indexes 0 and 1.
	 */
	private float JNI_GetBLEValue(int sensor) {
		float r = -1;
		
		BleSensorType bleType = BaseSensor.toSensorType(sensor);
		
		switch (bleType) {

		case HEART_RATE:
			if (activity.sensorManager.heartRateSensor != null)
				r = activity.sensorManager.heartRateSensor.getHeartRate();
			break;

		case CYCLING_SPEED:
			if (activity.sensorManager.cscSensor != null)
				r = activity.sensorManager.cscSensor.getValue(1);
			break;

		case CADENCE:
			if (activity.sensorManager.cscSensor != null)
				r = activity.sensorManager.cscSensor.getValue(0);
			break;

		default:
			break;

		}

		return r;
	}
	
	
	


	public void JNI_WakeNUnlock()
	{
		Log.e("twonav", "***** JNI_WakeNUnlock Pre ");

	    PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// The wake lock turns the screen on as it is acquired and leaves it to its usual timeout
		// as it is released; the keyguard is then disabled so the device is unlocked, until the
		// activity is destroyed.
		PowerManager.WakeLock wl = pm.newWakeLock(
	            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
	             "twonav");
		wl.acquire();
		wl.release();

		KeyguardManager km = (KeyguardManager) activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
		// The lock is created once and then reused by later calls.
		if (keyguardLock == null)
			keyguardLock = km.newKeyguardLock("twonav");
		keyguardLock.disableKeyguard();

		Log.e("twonav", "***** JNI_WakeNUnlock Post ");
	}

	public String JNI_GetTimezone() {
		// The long name of the current default zone in standard time, because false excludes the
		// daylight-saving name.
		return Calendar.getInstance().getTimeZone().getDisplayName(false, TimeZone.LONG);
	}

	/**
	 * Chooses the first available zone whose ID ends with a segment equal to the request, so
	 * "Madrid" matches "Europe/Madrid". The comparison is case-sensitive and exact.
	 */
	public void JNI_SetTimezone(String timezoneString) {
		String[] tz = TimeZone.getAvailableIDs();
		String timezone = "";
		String timezoneStrOut = "";


		// look for the time zone whose last ID part matches the requested city
		for (int temp = 0; temp < tz.length; temp++) 
		{
			TimeZone tzTmp = TimeZone.getTimeZone(tz[temp]);
			timezone = tzTmp.getID();
			String[] aux = timezone.split("/");
			timezoneStrOut = aux[aux.length - 1];
			if (timezoneStrOut.contentEquals(timezoneString)) break;
			// The reset after each failed comparison means that only a matching ID survives the
			// loop.
			timezone = "";
		}

		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// When nothing matched, the loop has left timezone as the empty literal and the system
		// zone is left unchanged.
		if (timezone != "")
			am.setTimeZone(timezone);

	}

	// Builds once a ';'-separated list of "GMT+hh:mm Region(City,City...)" entries sorted by offset
	public String JNI_GetTimezones() {

		final String[] tz = TimeZone.getAvailableIDs();

		String[] aux, aux2;
		String tzOffset16 = "";
		String tzOffset;
		TimeZone tzTmp = null;
		int offset = 0;
		int cityDelimeter = -1;
		int i2;

		if (timezoneList == null) {
			timezoneList = new StringBuilder();
			ArrayList<String> offsets = new ArrayList<String>();

			for (int i = 0; i < tz.length; i++) {
				tzTmp = TimeZone.getTimeZone(tz[i]);

				tzOffset = tzTmp.getDisplayName(false,
						TimeZone.SHORT, Locale.getDefault());


				if (tzOffset.contains("GMT+") || tzOffset.contains("GMT-")) {

					// The first ID segment becomes the region and the last becomes the city; an ID
					// with no '/' uses the same text for both.
					aux = tzTmp.getID().split("/");
					int citylabel = aux.length - 1;
					// Takes the text after "GMT+" or "GMT-", for example "05:30", which is split
					// into hours and minutes below; the sign comes from the fourth character.
					tzOffset16 = tzOffset.substring(4, tzOffset.length());
					aux2 = tzOffset16.split(":");
					int sign = tzOffset.substring(3, 4).equals("+")?1:-1;
					

						// If this offset and region already have an entry, the city is added
						// before that entry's closing parenthesis, so "GMT+05:30 Asia(A);" becomes
						// "GMT+05:30 Asia(A,B);".
						cityDelimeter = timezoneList.indexOf(tzOffset + " " + aux[0]);
						
						if (cityDelimeter != -1) {
							cityDelimeter = timezoneList.indexOf(")",cityDelimeter);
							timezoneList.insert(cityDelimeter,"," + aux[citylabel] );
						}
						else {
							// Converts the offset to signed minutes, so "GMT-03:30" gives
							// -(3*60+30) = -210.
							offset = Integer.parseInt(aux2[0]);
							offset = (offset*60) + Integer.parseInt(aux2[1]);
							offset = offset*sign;
							offset = (offset == 0)?0:offset;


							i2 = 0;
							// i2 becomes the number of stored offsets less than or equal to the
							// new one, so equal offsets keep their arrival order and the list
							// stays sorted ascending.
							while (i2 < offsets.size()
									&& Integer.parseInt(offsets.get(i2)) <= offset) {
								i2++;
							}

							// offsets stays parallel to the entries in timezoneList, with index i
							// of offsets belonging to the entry after the i-th ';'.
							offsets.add(i2, Integer.toString(offset));

							if(i2 == 0){
								timezoneList.insert(i2,tzOffset + " " + aux[0] +"("+ aux[citylabel] + ");");
							}
							else {
								// Finds the i2-th ';' by repeated searches; the new entry goes
								// just after it, which is the end of the i2-th existing entry.
								int charCount = 0;
								for (int i3 = 0; i3 < i2; i3 ++) {
									charCount = timezoneList.indexOf(";",charCount+1);
								}
								timezoneList.insert(charCount+1, tzOffset + " " + aux[0] +"("+ aux[citylabel] + ");");																											
							}
						}

															
				}			
			}
			
		}
		
		return timezoneList.toString();	
	}

	
	
	public int JNI_Wifi_ConnectNetwork(final String essid, final String pass, final int encryptType) 
	{
		if (activity.wifiControl != null) 
		{
			// Connection is delegated to the Wi-Fi helper; 0 is returned when there is no helper.
			return activity.wifiControl.connectNetwork(essid, pass, encryptType);
		}
		return 0;
	}


	public String JNI_Wifi_GetNetworkSSID() 
	{
		if (activity.wifiControl != null) 
		{
			// Returns null when there is no Wi-Fi helper, so callers must handle a missing SSID.
			return activity.wifiControl.getSsid();
		}
		return null;
	}

	public int JNI_Wifi_GetNetworkId() 
	{
		if (activity.wifiControl != null) 
		{
			// -1 means there is no Wi-Fi helper.
			return activity.wifiControl.getNetworkId();
		}
		return -1;
	}

	public String JNI_Wifi_GetScannedNetworks() throws InterruptedException 
	{
		if (activity.wifiControl != null) 
		{
			// Blocks the calling thread for one second before reading the scan status, so every
			// call with a helper takes at least that long.
			Thread.sleep(1000);
			return activity.wifiControl.getScanStatus();
		}
		return null;
	}

	public boolean JNI_Wifi_IsConnected() 
	{
		if (activity.wifiControl != null) 
		{
			// False both when disconnected and when there is no helper.
			return activity.wifiControl.isConnected();
		}
		return false;
	}

	public int JNI_Wifi_GetStatus() 
	{

		if (activity.wifiControl != null) 
		{
			// -1 stands for no helper; otherwise the helper's state value is returned as is.
			return activity.wifiControl.getWifiState();
		}
		return -1;
	}

	public boolean JNI_Wifi_SetStatus(boolean isEnabled) 
	{
		if (activity.wifiControl != null) 
		{
			// Returns the helper's result, or false when there is no helper.
			return activity.wifiControl.setWifiEnabled(isEnabled);
		}
		return false;

	}

	public boolean JNI_Wifi_Scan() 
	{
		if (activity.wifiControl != null) 
		{
			// Only starts a scan; the results are read later through JNI_Wifi_GetScannedNetworks.
			return activity.wifiControl.startScan();
		}
		return false;
	}

	public void JNI_Wifi_StopListener()
	{
		if (activity.wifiControl != null) 
		{
			// Unregisters the helper's state receiver, so state updates stop until it is
			// registered again.
			activity.wifiControl.unregisterStateReceiver();
		}
	}

	public boolean JNI_Wifi_ForgetNetwork (String networkName_)
	{
		if (activity.wifiControl != null) 
		{
			// The network name is passed to the helper, which decides which saved networks to
			// remove.
			return activity.wifiControl.removeNetworks(networkName_);
		}
		return false;
	}

	public String JNI_GetMyPhoneCountry() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
		// Returns the country ISO code reported for the SIM.
		String countryCode = tm.getSimCountryIso();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","---- my pais de telefono: " + countryCode);};
		return countryCode;
	}

	public String JNI_GetMyPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
		// Returns whatever line number the telephony service reports, with no filtering.
		String phoneNumber = tm.getLine1Number();
		if (TwoNavActivity.settings.debug) {Log.v("twonav","---- my numero de telefono: " + phoneNumber);};
		return phoneNumber;
	}

	private float JNI_GetSensorValue(int sensId) {

		float value = -1;
		// -1 means there is no sensor reader; otherwise the reader's value for sensId is returned.
		if (activity.sensorReader != null) {
			value = activity.sensorReader.getSensorValue(sensId);
		}
		return value;
	}

	private boolean JNI_HasSensorValue(int sensId) {
		if (activity.sensorReader != null) {
			// False when there is no sensor reader or the reader lacks that sensor.
			return activity.sensorReader.hasSensor(sensId);
		}
		return false;	
	}	

	private boolean JNI_SetWheel (final float perimeter) {
		boolean r = false;
		// The perimeter is applied only when a CSC sensor exists; otherwise false is returned.
		if (activity.sensorManager.cscSensor != null) {
			r = activity.sensorManager.cscSensor.setWheelPerimeter(perimeter);
		}
		return r;
	}



	public boolean JNI_IsANTPlus() 
	{
		boolean r = false;
		if (activity.antManager!= null)
		{
			// False when there is no ANT manager; otherwise the manager's enabled flag is
			// returned.
			r =  activity.antManager.isEnabled();
		}
		return r;
	}



	public float JNI_GetANTValue(int devType) 
	{
		float r = -1;
		if(activity.antManager != null)
		{
			// Returns the manager's cached reading, not a fresh one, and -1 when there is no
			// manager.
			r = activity.antManager.getCachedValue(devType);
		}


		return r;
	}



	public boolean JNI_ConnectANTDevice(int devType) 
	{
		boolean r = false;
		// Only starts a connection attempt; the returned flag reflects the start, as reported by
		// the manager.
		if (activity.antManager != null)
			r = activity.antManager.startConnecting(devType);


		return r;
	}

	public boolean JNI_DisconnectANTDevice(int devType) 
	{
		boolean r = false;
		// Returns the manager's result, or false when there is no manager.
		if (activity.antManager != null)
			r = activity.antManager.disconnectDevice(devType);


		return r;
	}


	private void  JNI_CheckForUpdates()
	{
		Log.i("twonav","JNI_CheckForUpdates");
		// Delegates the whole update check to the activity.
		activity.checkForUpdates(); 
	}

	public void JNI_SetScreenTimeToOffCallBack(int seconds)
	{	
		// The seconds are passed straight to the device control helper; nothing happens without
		// that helper.
		if (activity.deviceControl != null) {activity.deviceControl.setKeepScreenOn(seconds);	}
	}


	public boolean JNI_ScreenRotation(int mode) 
	{
		boolean r = false;
		if (activity.deviceControl != null)
			r = activity.deviceControl.setScreenOrientation(mode);
		return r;
	}


	public void JNI_Set_LedStatus(int index, int mode, int red, int blue)
	{
		if (activity.deviceControl != null) {
			// Passes the LED index, mode and colour values to the helper unchanged.
			activity.deviceControl.setLedStatus(index, mode, red, blue);
		}
	}


	public boolean JNI_AutoRotate_Screen(boolean aEnable) 
	{  
		boolean r = false;
		// The flag is applied as a landscape lock through the device control helper.
		if (activity.deviceControl != null)
			r = activity.deviceControl.setLandscapeLock(aEnable);
		return r;
	}

	private boolean JNI_SetBrightness(int aValue) 
	{
		boolean r = false;
		// Brightness setters and getters return false or -1 when there is no device control
		// helper.
		if (activity.deviceControl != null)
			r = activity.deviceControl.setBrightness(aValue);
		
		return r;
	}
	
	public void JNI_SetAutoBrightness(int aUseAutoBrightness)
	{
		if (activity.deviceControl != null)
			activity.deviceControl.setAutoBrightnessMode(aUseAutoBrightness);
	}

	private int JNI_GetBrightness() 
	{
		int brightness = -1;
		if (activity.deviceControl != null)
			brightness = activity.deviceControl.getBrightness();
		return brightness;
	}
	
	private int JNI_GetAutoBrightness() 
	{
		int autobrightness = -1;
		if (activity.deviceControl != null)
			autobrightness = activity.deviceControl.getAutoBrightnessMode();
		return autobrightness;
	}


	public void JNI_ShowHideSandClock(boolean show,boolean animation) 
	{
		// Both flags are set before the UI-thread runnable is queued, because the runnable reads
		// them to decide visibility and animation.
		activity.spinnerVisible = show;
		activity.sandClockAnimated = animation;
		activity.runOnUiThread(activity.sandClockRunnable);
	}

	
	private boolean JNI_IsNotificationListenerRunning() 
	{
		// Reports the notification bridge's static connection state.
		return NotificationBridge.isServiceConnected();
	}
	
	private void JNI_NotificationAskUserPermission() 
	{
		// Only asks the bridge to connect its service; whether permission was granted is read
		// later through JNI_IsNotificationListenerRunning.
		NotificationBridge.connectService();
	}	
	
	
	

	private void  JNI_StartDownloadApp(String fileName, String fileUrl, int index)
	{
		Log.i("twonav","JNI_requestUpdateAppToSysApp " + fileName);
		// The arguments are passed in a different order: index, then URL, then file name.
		activity.downloadApp(index, fileUrl, fileName); 
	}


	private void  JNI_LaunchUpdaterAtExit (final String downloadPath, final String downloadName   )
	{
		Log.i("twonav", "TwoNav will be updated at exit " + downloadPath + " " + downloadName);
		// Only records the update request and its file location in the shared settings; nothing is
		// started here.
		TwoNavActivity.settings.updateAtExit = true;
		TwoNavActivity.settings.updatePath = downloadPath;
		TwoNavActivity.settings.updateName = downloadName;
	}
	
	
	
	
	
	
	
    public long JNI_FreeMemory ()
    {
        // Returns 0 for every call; no memory query is made.
        return   0;
    }

    public float JNI_getScreenDPIX ()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	// xdpi is the physical pixel density along the horizontal axis, as reported for the
    	// default display.
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.e("twonav","***** DENSITY X: " + Float.toString(metrics.xdpi));      
		return metrics.xdpi;
    }
    
    public float JNI_getScreenDPIY ()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	// Same as the X variant but for the vertical density.
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.e("twonav","***** DENSITY Y: " + Float.toString(metrics.ydpi));
		return metrics.ydpi;
    }    

    /**
     * Builds the dialog from the stored title and message and attaches a cancel listener tied to
     * this bridge. It must run on the UI thread, and each call replaces the errorDialog reference,
     * so only the newest dialog can be dismissed.
     */
    public final void showErrorDialog()
    {
        errorDialog = new AlertDialog.Builder(activity).create();
        errorDialog.setTitle(errorTitle);
        errorDialog.setMessage(errorMessage);
        errorDialog.setOnCancelListener(new DialogCancelListener(this));
        errorDialog.show();
    }

    public final void dismissErrorDialog()
    {
        // A dialog below the one dismissed last is cancelled with errorDialog already cleared.
        if (errorDialog != null)
            errorDialog.dismiss();
    }

    /**
     * Clears the dialog and the title but leaves errorMessage as it was.
     */
    public final void clearErrorDialog()
    {
        errorDialog = null;
        errorTitle = null;
    }
    
	public boolean JNI_BT_ScanDevices()
	{
	    // Scans through the search listener and returns false when there is none; the sensor
	    // manager itself is not null-checked.
	    return  ( (activity.sensorManager.searchListener != null) ? activity.sensorManager.searchListener.scan() : false); 
	}
	
	public boolean JNI_BT_GetStatus()
	{
		// False when there is no sensor manager; otherwise the manager's adapter state is
		// returned.
		return (activity.sensorManager != null) ? (activity.sensorManager.isBluetoothEnabled()) : false;
	}
	
	public boolean JNI_BT_SetStatus(int aEnable)
	{
		return (activity.sensorManager != null) ? (activity.sensorManager.setBluetoothEnabled(aEnable)) : false;
	}
	
	public boolean JNI_BT_PairDevice(int aSensorIndex)
	{
	    // No pairing is performed: the result only tells whether a search listener exists.
	    return ( (activity.sensorManager.searchListener != null) ? true : false);
	}
	
	public int JNI_BT_ConnectDevice(String deviceMac, int security)
	{
		// -1 when there is no search listener; otherwise the listener's connect result for the MAC
		// is returned. The security argument is ignored.
		return (activity.sensorManager.searchListener != null ? activity.sensorManager.searchListener.connect(deviceMac) : -1);
	}
	
	public boolean JNI_BT_DisconnectDevice(String deviceMac, int serverSocketConnectionId)
	{
		// The connection id argument is ignored; only the MAC is passed to the listener.
		return (activity.sensorManager.searchListener != null ? activity.sensorManager.searchListener.disconnect(deviceMac) : false);
	}
	
	public void JNI_BT_RemoveBond(String deviceMac)
	{
		if (activity.sensorManager != null)
			activity.sensorManager.removeBond(deviceMac);
	}


	/**
	 * Maps 0, 1 and 2 to the adapter's none, connectable and connectable-discoverable modes; any
	 * other value falls back to none. Returns true whenever a listener exists.
	 */
	public boolean JNI_BT_SetScanMode(int anScanMode)
	{
		if (activity.sensorManager.searchListener != null) {
            int actualMode = BluetoothAdapter.SCAN_MODE_NONE;
            switch(anScanMode)
            {
            case 0:
                actualMode = BluetoothAdapter.SCAN_MODE_NONE;
                break;
            case 1: 
                actualMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE;
                break;
            case 2:
                actualMode = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                break;
            }
			activity.sensorManager.searchListener.setScanMode(actualMode);
			return true;
		}
		return false;
	}
	
	public String JNI_BT_GetScannedDevices()
	{
		// Uses the same static device list as the BLE variant, but only when a search listener
		// exists.
		return (activity.sensorManager.searchListener != null ? BluetoothSensorManager.listFoundDevices() : "");
	}

	
	public String JNI_BT_GetPairedDevices() {

		String pairedDevices = "";

		if (activity.sensorManager.searchListener != null) {
			// Bonded devices come from the sensor manager; an empty string is returned when there
			// is no search listener.
			pairedDevices = activity.sensorManager.getBondedDevicesList();

		}

		return pairedDevices;
	}

    /**
     * Returns "name|address" for a valid MAC, for example "Sensor|AA:BB:CC:DD:EE:FF". A malformed
     * address is rejected before getRemoteDevice, which would otherwise throw, and the result is
     * then "".
     */
    public String JNI_BT_GetDevice(String anMacADDR)
    {
        String deviceData = "";
        if (activity.sensorManager.searchListener != null)
        {
        	BluetoothConnection bt = activity.sensorManager.searchListener;
            if ( (bt.getAdapter()!= null)) {
                if (BluetoothAdapter.checkBluetoothAddress(anMacADDR))
                {
                    BluetoothDevice device = bt.getAdapter().getRemoteDevice(anMacADDR);
                    if (device != null) {
                        deviceData = device.getName() + "|" + device.getAddress();
                    }
                }
            }
        }
        return deviceData;
    }
	
	public boolean JNI_BT_SendFile(String aDestFile, String aDestinationMAC)
	{
		// Returns false for every call; no file is sent.
		return false;
	}
	
	public boolean JNI_SendBytesThroughBT(final byte[] array)
	{
		// The connection is taken from the manager singleton, not from activity.sensorManager, and
		// bytes are written only when it exists and reports connected.
		BluetoothConnection theBT = BluetoothSensorManager.getInstance().searchListener;
		boolean send = false;

		if(theBT != null && theBT.isConnected()) {
			Log.e("LDU BT","Writing to buffer");
			send = theBT.write(array);

		} else {
			Log.e("LDU BT","PGJ Socket not connected...");
		}
		return send;	
	}

	public boolean JNI_SmartphoneActiveNotifications(boolean enable) {
		BluetoothConnection bt = activity.sensorManager.searchListener;
		// Returns false for every call, whatever the argument.
		return false;
	}
	
	public boolean JNI_InitBilling(String fileName)
	{
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "----- [billing] JNI_InitBilling <" + fileName + ">");}
		// Initialisation runs later on the UI thread, but the flag is set to true at once, so
		// JNI_BillingOK is what reports whether the billing manager is ready.
		activity.runOnUiThread(new LicenseInitTask(this));
		billingSupported = true;
		return billingSupported;
	}

	public void JNI_Compra(String productCode){
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "----- [billing] Voy a comprar " + productCode);}
		// Purchase and consume are queued on the UI thread with the product code and return before
		// the operation completes.
		activity.runOnUiThread(new PurchaseTask(this, productCode));
	}

	public void JNI_Consume(String productCode){
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "----- [billing] Voy a consumir " + productCode);}
		activity.runOnUiThread(new ConsumeTask(this, productCode));
	}

	public boolean JNI_BillingOK()
	{
		if (TwoNavActivity.settings.debug) {Log.i("twonav", "----- [billing] Billing soportado? " + billingSupported);}
		// False until JNI_InitBilling has run; after that the billing manager's initialised state
		// decides the result.
		return (billingSupported)?activity.billingManager.isInitialized():billingSupported;
	}

	
	public boolean JNI_SendMail(String destination, String subject, String emailBody, String fileList){
	
    	Log.e("twonav","***** mailing: " + destination + " " + subject + " " + emailBody + fileList);
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
     	emailIntent.setType("message/rfc822");
     	// Empty arguments are left out of the intent. fileList is treated as one file path, not a
     	// list.
     	if (destination.length() > 0) emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { destination });
     	if (subject.length() > 0) emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
     	if (emailBody.length() > 0) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
     	if (fileList.length() > 0) {
     		Uri uri = Uri.fromFile(new File(fileList));
     		emailIntent.putExtra(Intent.EXTRA_STREAM, uri );
     	}
     	
    	boolean result;

     	// Returns false only when no activity can handle the chooser intent; true means the
     	// chooser was started, not that mail was sent.
     	try {
     		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
     		result = true;
        } catch (android.content.ActivityNotFoundException ex) {
        	result = false;
        }
    	return result;
    }
	
	

	public boolean JNI_ChangeLanguage (final String codLang)
	{
		Log.i("twonav", "JNI_ChangeLanguage " + codLang);
		String anterior = activity.getResources().getConfiguration().locale.getDisplayName();
		
		// Replaces the locale in the activity's resource configuration, so strings loaded
		// afterwards use the new language; views already built keep their text. Returns true in
		// every case.
		Locale miLocale = new Locale(codLang);
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = miLocale;
		res.updateConfiguration(conf, dm);
		
		Log.i("twonav", "FIN JNI_ChangeLanguage "+codLang+" previous "+anterior+" new "+activity.getResources().getConfiguration().locale.getDisplayName());
		return true;
	}

	public void JNI_SetOpenGLViewCallBack(boolean enable) {
		// Only logs; the enable flag has no effect.
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_SetOpenGLViewCallBack() {" + enable);}
		if (TwoNavActivity.settings.debug) {Log.v("twonav","_________________JNI_SetOpenGLViewCallBack() }");}
	}

}
