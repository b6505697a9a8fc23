/*
 * Wires the app together. onCreate picks the GL or the canvas view from settings.openGl, lays a
 * hidden spinner over it, builds the location, sensor, network, media and social helpers, and
 * registers the battery, storage and notification receivers. It then starts and binds the
 * background service, schedules a one-second timer, and asks the licence checker last. Most
 * platform events (power, battery, storage, push, updates) go to the native engine as message 1029
 * with an event name and a text value, several fields being joined by "|". onDestroy undoes the
 * registrations, and static fields share the settings and the current view with other classes.
 */
package com.calvitec.twonav.app;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.vending.licensing.LicenseChecker;
import com.calvitec.common.AndroidInternetInterface;
import com.calvitec.common.AppSession;
import com.calvitec.common.CompeApplication;
import com.calvitec.common.GcmRegistrar;
import com.calvitec.twonav.AntSensorManager;
import com.calvitec.twonav.AppSettings;
import com.calvitec.twonav.AudioQueuePlayer;
import com.calvitec.twonav.BillingManager;
import com.calvitec.twonav.CompassListener;
import com.calvitec.twonav.GlSurfaceHost;
import com.calvitec.twonav.GpsTracker;
import com.calvitec.twonav.NotificationBridge;
import com.calvitec.twonav.ScreenManager;
import com.calvitec.twonav.SensorReader;
import com.calvitec.twonav.TouchSurfaceView;
import com.calvitec.twonav.TwoNavFacebook;
import com.calvitec.twonav.TwoNavService;
import com.calvitec.twonav.WifiConnector;
import com.calvitec.twonav.bluetooth.BluetoothSensorManager;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

/**
 * The app's start: creates every part, hands each on, and runs the engine on its worker thread
 * once the licence answer is in.
 */
public class TwoNavActivity extends TwoNavBaseActivity implements AppSession, ServiceConnection {

	static {
		// The native methods below are bound through this library, so it must be loaded before any
		// of them is called; if it cannot be loaded, class initialisation fails.
		System.loadLibrary("twonav");
	}

	/**
	 * Read statically by other classes; for example, InstantaneousCadenceUpdater checks
	 * settings.debug before logging.
	 */
	public static AppSettings settings = new AppSettings();
	public static ContentResolver contentResolver;
	/**
	 * onCreate sets only one of glView and canvasView, according to settings.openGl.
	 */
	public static GlSurfaceHost glView;
	public static TouchSurfaceView canvasView;
	public static TwoNavFacebook facebookActivity;
	/**
	 * Set to true by setRegistrationId; nothing in this class clears it.
	 */
	public static boolean pushRegistrationPending = false;

	public int sdkVersion = Build.VERSION.SDK_INT;
	public AudioManager audioManager;
	public AudioQueuePlayer mediaHelper;
	public GpsTracker locationController;
	public SensorReader sensorReader;
	CompassListener compassListener;
	public BluetoothSensorManager sensorManager;
	public AntSensorManager antManager;
	public WifiConnector wifiControl;
	public ScreenManager deviceControl;
	public BillingManager billingManager;
	public int batteryLevel = -1;
	public int batteryStatus = -1;
	public Timer timer;
	/**
	 * Assigned only in continueStartup and never cleared here, so the engine thread is created at
	 * most once per activity.
	 */
	public ActivityStartThread workerThread;
	public boolean isShuttingDown = false;
	public boolean keyboardVisible = false;
	public boolean sipVisible = false;
	public int runMode = 0;
	public boolean licenseMessagesEnabled = true;
	public boolean licenseRestricted = false;

	public TwoNavJNI jni;
	public AndroidInternetInterface internetInterface;
	BatteryReceiver batteryReceiver;
	StorageReceiver storageReceiver;
	NotificationEventReceiver notificationReceiver;
	UiLifecycleHelper facebookHelper;

	public EditText editText;
	public FrameLayout.LayoutParams editTextLayoutParams;
	public int editTextBoxId = 1;
	public int editTextMode;
	public String editTextValue;
	public boolean editTextVisible = false;
	public boolean showEditText = false;
	public int editTextWidth, editTextHeight;
	public int editTextLeft, editTextTop, editTextRight, editTextBottom;
	public Runnable editTextRunnable = new EditTextShower(this);

	public ImageView spinner;
	public AnimationDrawable spinnerAnimation;
	public boolean spinnerReady = false;
	public boolean spinnerVisible = false;
	public boolean spinnerTinted = false;
	public int spinnerTint;
	public boolean sandClockAnimated = false;
	public Runnable sandClockRunnable = new SpinnerUpdateTask(this);

	public Bundle shareBundle;
	public Bundle feedParams;
	public Session facebookSession;
	public WebDialog feedDialog;
	/**
	 * One permit, so only one feed dialog is pending at a time. onFacebookSessionOpened blocks on
	 * it, so the permit has to be released when a dialog ends, or every later share waits.
	 */
	public Semaphore publishLock = new Semaphore(1);

	public native boolean PDAUIEnginePostMessage(int message, int param1, int param2);
	/**
	 * message is the numeric engine message; this class always uses 1029 with name selecting the
	 * event and value carrying its text.
	 */
	public native boolean PDAUIEnginePostMessageString(int message, String name, String value);
	public native boolean PDAUIEnginePostMessageBuffer(int message, String name, byte[] buffer, int length);
	public native void PDAUIEnginePaint(int width, int height, int[] pixels);
	public native void UpdateLocation(double time, double latitude, double longitude, float speed, double altitude, float bearing, float accuracy);
	public native void UpdateMagneticBearing(float bearing);
	public native boolean UpdateMonitor(int done, int total, String text, String name, int monitor);
	public native void PDAUIEngineRun(TwoNavJNI jni, AndroidInternetInterface internet);
	public static native boolean PDAUIEngineRunCommand(int command, String value);
	public static native void SendFacebookData(String name, String link, String username, String email, String id, String firstName, String lastName);
	/**
	 * Turns a key event into the key value that onBackButton posts to the engine.
	 */
	public static native int CreateMessageData(KeyEvent event);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentResolver = getContentResolver();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (settings.openGl) {
			glView = new GlSurfaceHost(this);
			setContentView(glView);
			// onShown only asks for a frame; the render thread draws it once the surface exists,
			// so calling it before the surface is created is fine.
			glView.onShown();
		} else {
			canvasView = new TouchSurfaceView(this, this, settings);
			setContentView(canvasView);
		}
		spinner = new ImageView(this);
		spinner.setImageResource(R.drawable.sandclock);
		// The cast holds only if the sandclock resource is an animation drawable; otherwise it
		// throws ClassCastException.
		spinnerAnimation = (AnimationDrawable) spinner.getDrawable();
		spinner.setVisibility(View.INVISIBLE);
		addContentView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Set only after the spinner has been added to the layout, so code that checks the flag
		// finds a usable view.
		spinnerReady = true;
		SoftKeyboardResizer.attach(this);

		jni = new TwoNavJNI(this);
		// jni and internetInterface are the two objects that runWorker later hands to the native
		// engine, so they must exist before the worker starts.
		internetInterface = new AndroidInternetInterface(this, new UpdateMonitorAdapter(this), settings);
		locationController = new GpsTracker(this, settings);
		compassListener = new CompassListener(this, settings);
		sensorReader = new SensorReader(this);
		// A shared instance is obtained here rather than created, and onDestroy releases it.
		sensorManager = BluetoothSensorManager.getInstance();
		antManager = new AntSensorManager(this);
		wifiControl = new WifiConnector(this);
		deviceControl = new ScreenManager(this);
		mediaHelper = new AudioQueuePlayer(getAssets(), audioManager, settings);
		facebookHelper = new UiLifecycleHelper(this, new NoOpSessionCallback(this));

		batteryReceiver = new BatteryReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		storageReceiver = new StorageReceiver(this);
		IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: URI, and a filter that has actions but no data scheme
		// would not match intents that carry data, so this line is needed for the storage events
		// to arrive.
		storageFilter.addDataScheme("file");
		registerReceiver(storageReceiver, storageFilter);
		notificationReceiver = new NotificationEventReceiver(this);
		// NotificationBridge broadcasts with this action; NotificationEventReceiver turns posted
		// notifications into engine popups.
		registerReceiver(notificationReceiver, new IntentFilter("TN_NOTIFICATIONS_EVENTS"));
		NotificationBridge.setActivity(this);

		startService(new Intent(this, TwoNavService.class));
		// The service is both started and bound: the started state keeps it running after
		// unbindService in onDestroy, while the binding callbacks below do nothing.
		bindService(new Intent(this, TwoNavService.class), this, Context.BIND_AUTO_CREATE);

		timer = new Timer();
		// Timer tasks run on the Timer's own background thread, first after one second and then
		// once a second; onDestroy cancels the timer.
		timer.schedule(new ActivityTimerTask(this), 1000, 1000);

		CompeApplication.startSession(this);
		new GcmRegistrar().register();
		String pushMessage = getIntent().getStringExtra("AppIntentMsg");
		if (pushMessage != null) {
			// A push that launched the activity is forwarded like any other push. A null
			// AppIntentPrData shows up as text, so message "hi" gives "hi|null".
			deliverMessage(pushMessage, getIntent().getStringExtra("AppIntentPrData"));
		}

		// The engine is not started in onCreate; continueStartup does that later.
		new LicenseChecker(this).checkAccess(new LicenseCallbackHandler(this, this));
	}

	/**
	 * The licence answer is in: the engine's worker thread is started once.
	 */
	void continueStartup() {
		if (workerThread == null) {
			workerThread = new ActivityStartThread(this);
			// The thread object is made here, and ThreadStarter is run on the UI thread with this
			// activity.
			runOnUiThread(new ThreadStarter(this));
		}
	}

	void runWorker() {
		PDAUIEngineRun(jni, internetInterface);
	}

	/**
	 * The timer tick: the engine gets message 275 on the UI thread.
	 */
	void onTimerTick() {
		runOnUiThread(new PostMessageRunnable(this));
	}

	/**
	 * Makes the floating edit box ready, added over the map on first use.
	 */
	void prepareEditText(int id) {
		// The box is created once and then reused, so id is applied only on the first call; later
		// calls with another id keep the first one.
		if (editText == null) {
			editText = new EditText(this);
			editText.setId(id);
			editText.addTextChangedListener(new EditTextWatcher(this));
			editTextLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		// The box is re-added only when it has no parent, because adding a view that already has a
		// parent throws IllegalStateException.
		if (editText.getParent() == null) {
			addContentView(editText, editTextLayoutParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		deviceControl.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		deviceControl.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// billingManager is never assigned in this class and may be null, hence the check here and
		// in onDestroy.
		if (billingManager != null) {
			billingManager.handleActivityResult(requestCode, resultCode, data);
		}
		facebookHelper.onActivityResult(requestCode, resultCode, data, new FacebookCallback(this));
	}

	@Override
	protected void onDestroy() {
		// Stopped first, so no more ticks are scheduled while the rest is torn down.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Each receiver registered in onCreate has to be unregistered, or the system reports a
		// leaked receiver.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(storageReceiver);
		unregisterReceiver(notificationReceiver);
		unbindService(this);
		if (billingManager != null) {
			billingManager.dispose();
		}
		antManager.closeAll();
		sensorManager.release();
		compassListener.finalize();
		sensorReader.finalize();
		// If jni has taken the keyguard lock, it is re-enabled so the lock screen is not left
		// disabled after exit.
		if (jni.keyguardLock != null) {
			jni.keyguardLock.reenableKeyguard();
		}
		CompeApplication.clearSession();
		if (settings.updateAtExit) {
			// An update that onAppUpdateReady recorded is handed to updateApp as the activity goes
			// away, with its path rebuilt from the directory and the file name.
			updateApp(new File(settings.updatePath, settings.updateName).getPath());
		}
		super.onDestroy();
	}

	public void checkForUpdates() {
		Intent mIntent = new Intent();
		// Without this flag, broadcasts skip receivers in packages that are in the stopped state.
		mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mIntent.setAction("com.calvitec.twonav.services.checkforupdates");
		sendBroadcast(mIntent);
	}

	public void checkPhoneState() {
		try {
			TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing permission, is only logged and leaves the fields as
			// they were; a null id becomes the text "null".
			telephonyDeviceId = "" + mTelephony.getDeviceId();
			simSerialNumber = "" + mTelephony.getSimSerialNumber();
		} catch (Exception e) {
			Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
		}
	}

	public void checkWifiState() {
		try {
			wifiMacAddress = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
		}
	}

	/**
	 * Reads the ro.serialno system property.
	 */
	public static String getSerialNumber() throws IOException {
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection;
			// get(String) is static, which is why the receiver is null. Any reflective failure is
			// rethrown as an IOException.
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.serialno");
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	public static int getNotificationIcon() {
		return R.drawable.iconbar3;
	}

	public static String getNotificationTitle() {
		return "TwoNav";
	}

	public boolean googleTestEnabled() {
		return settings.active;
	}

	/**
	 * Shares shareBundle in a feed dialog, opening the session first when it is not open.
	 */
	public void shareOnFacebook() {
		facebookSession = Session.getActiveSession();
		if (facebookSession != null && facebookSession.isOpened()) {
			onFacebookSessionOpened();
		} else {
			// true lets the session open with login UI; SessionOpenedCallback carries the share on
			// from there.
			Session.openActiveSession(this, true, new SessionOpenedCallback(this));
		}
	}

	/**
	 * Waits until the previous feed dialog is dismissed, then shows the next one.
	 */
	public void onFacebookSessionOpened() {
		facebookSession = Session.getActiveSession();
		try {
			// Blocks the calling thread until the permit is free; if the wait is interrupted, the
			// share is dropped without showing a dialog.
			publishLock.acquire();
		} catch (InterruptedException e) {
			return;
		}
		// Set only while the permit is held, so a waiting share cannot replace the bundle of the
		// dialog that is being shown.
		feedParams = shareBundle;
		runOnUiThread(new FeedDialogTask(this));
	}

	public void onStorageChanged() {
		PDAUIEnginePostMessageString(1029, "compeEngine_storageChanged", "");
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void deliverMessage(String msg, String pr) {
		// For example, msg "a" and pr "b" post the value "a|b".
		PDAUIEnginePostMessageString(1029, "compeEngine_pushMessage", msg + "|" + pr);
	}

	@Override
	public void setRegistrationId(String regid) {
		pushRegistrationPending = true;
		// The flag is set on the calling thread, which may not be the UI thread; the id is then
		// handed to PushRegistrationLogger on the UI thread.
		runOnUiThread(new PushRegistrationLogger(regid));
	}

	@Override
	public String getSenderId() {
		return getString(R.string.push_sender_id);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private void showDialog(String title, String message, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		// The OK button is always present and dismisses the dialog even when positive is null;
		// with a null negative listener the dialog has only that one button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, positive);
		if (negative != null) {
			builder.setNegativeButton(android.R.string.cancel, negative);
		}
		builder.show();
	}

	@Override
	protected void onBackButton() {
		// The same key value is posted twice, first with message 256 and then with 257, so the
		// engine gets both messages for a single back press.
		int key = CreateMessageData(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PDAUIEnginePostMessage(256, key, 0);
		PDAUIEnginePostMessage(257, key, 0);
	}

	@Override
	protected void onPowerLongPress() {
		showDialog("TwoNav", "Close TwoNav?", new CloseAppClickListener(this), new CancelClickListener(this));
	}

	@Override
	protected void onPowerConnected() {
		PDAUIEnginePostMessageString(1029, "compeEngine_powerState", "connected");
	}

	@Override
	protected void onPowerDisconnected() {
		PDAUIEnginePostMessageString(1029, "compeEngine_powerState", "disconnected");
	}

	@Override
	protected void onBatteryLow() {
		PDAUIEnginePostMessageString(1029, "compeEngine_batteryState", "low");
	}

	@Override
	protected void onBatteryOk() {
		PDAUIEnginePostMessageString(1029, "compeEngine_batteryState", "ok");
	}

	@Override
	protected void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file) {
		// For example, version 12, name "3.1", url u, size 2048 and file f give "12|3.1|u|2048|f".
		PDAUIEnginePostMessageString(1029, "compeEngine_appUpdateAvailable", versionNumber + "|" + versionName + "|" + url + "|" + fileSize + "|" + file);
	}

	@Override
	protected void onAppUpdateReady(int versionNumber, String versionName, String file) {
		// Only records the file here; onDestroy installs it. For example, "dir/app.apk" gives
		// updatePath "dir" and updateName "app.apk".
		settings.updateAtExit = true;
		settings.updatePath = new File(file).getParent();
		settings.updateName = new File(file).getName();
		showDialog("TwoNav " + versionName, "The update will be installed when TwoNav closes.", new NoticeClickListener(this), null);
	}

	@Override
	protected void onAppUpdateError() {
		showDialog("TwoNav", "The application update could not be downloaded.", new NoticeClickListener(this), null);
	}

	@Override
	protected void onRomUpdateAvailable(int versionNumber, String versionName, String url) {
		// ConfirmActionListener receives the version and url so that OK can act on this particular
		// update.
		showDialog("System " + versionName, "A system update is available. Download it?", new ConfirmActionListener(this, versionNumber, versionName, url), new CancelClickListener(this));
	}

	@Override
	protected void onRomUpdateReady(int versionNumber, String versionName, String file) {
		// RetryClickListener gets the downloaded file to use when OK is pressed.
		showDialog("System " + versionName, "The system update is ready. Install it now?", new RetryClickListener(this, file), new CancelClickListener(this));
	}

	@Override
	protected void onRomUpdateError() {
		showDialog("System", "The system update could not be downloaded.", new CloseClickListener(this), null);
	}
}
