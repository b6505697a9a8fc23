/*
 * Wraps the system display settings, the requested orientation and the notification LED for the
 * app. Brightness and brightness mode are read and written through the system settings content
 * resolver. Keep-screen-on is stored in the shared app settings and then applied by
 * KeepScreenOnTask on the UI thread. The LED is driven by notification id 3, which is posted or
 * cancelled. The last LED request is kept in fields so that onPause can re-apply it one second
 * later through LedReapplyTask.
 */
package com.calvitec.twonav;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public final class ScreenManager {
	
	private int brightness;
	TwoNavActivity activity;
	ContentResolver resolver;
	boolean paused;
	int ledState = 0;
	/**
	 * These fields hold the last LED request, which LedReapplyTask reuses; the defaults are green
	 * (colour 1), blinking 250 ms on and 4500 ms off.
	 */
	int ledColor = 1;
	int ledMode = -1;
	int ledOnMs = 250;
	int ledOffMs = 4500;
	/**
	 * The handler is bound to the looper of the constructing thread; onPause posts the delayed LED
	 * re-apply here.
	 */
	private Handler handler = new Handler();
	
	public ScreenManager(TwoNavActivity activity) {
		this.activity = activity;
		resolver = TwoNavActivity.contentResolver;
	}
	
	public final int getBrightness(){
		
		int toret = -1;
		try {
			brightness = Settings.System.getInt(resolver , android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// Converts the 0–255 system value to a rounded percentage: for example, 128 / 2.55 =
			// 50.2, plus 0.5, truncates to 50. The result stays -1 if the setting cannot be read.
			toret = (int) (((double)brightness /2.55) + 0.5);
		} catch (Settings.SettingNotFoundException e) {
			Log.e("Error" , "Cannot access system brightness");
			e.printStackTrace();
		}
		return toret;
		
	}

	public final void setLedStatus(int color, int mode, int ledOnMS, int ledOffMS) {
		ledColor = color;
		ledMode = mode;
		ledOnMs = ledOnMS;
		ledOffMs = ledOffMS;
		
		// The fields are stored first, so a re-apply after a pause repeats this same request.
		applyLed(color, mode, ledOnMS, ledOffMS);
		
		Log.v("DEG" , "JNI_Set_LedStatus: " + ledColor + ledMode + ledOnMs + ledOffMs + paused);
	}
	
	public final boolean setBrightness(int brightness){
		
		// Converts a percentage to 0–255, truncated and then clamped: 50 gives 127, and 120 gives
		// 306, which is clamped to 255.
		this.brightness = (int) (brightness * 2.55);
		if (this.brightness < 0)
			this.brightness = 0;
		else if (this.brightness > 255)
			this.brightness = 255;
		
			
		Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS ,this.brightness);
		
		Log.e("TwoNavaScreenManager", "JNI_SetBrightness");		
		
		return true;
	}

	public final boolean setLandscapeLock(boolean lock) {
		if (lock) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
		return true;
	}

	public final int getAutoBrightnessMode(){
		// Returns 0 when the setting cannot be read.
		int toret = 0;
		try {
			toret = Settings.System.getInt(resolver , android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			Log.e("Error" , "Cannot access system AutoBrightness");
			e.printStackTrace();
		}
		return toret;
	}
	
	public final boolean setScreenOrientation(int orientation) {
		
		
		// Codes 0, 1, 2 and 4 select portrait, reverse landscape, reverse portrait and landscape;
		// any other code changes nothing but still returns true.
		switch(orientation) {
		case 0:
			//Portrait
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      	break;
		case 1:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	      	break;
		case 2:
			//Portrait Invertido
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	      	break;
		case 4:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	      	break;
	     default:
	     	break;
		}
		return true;
	}
	
	
	
	public final void setKeepScreenOn(int status) {
		
		if (TwoNavActivity.settings.debug)
			Log.v("twonav" , "_________________JNI_SetKeepScreenOnCallBack() {} " + status);
		
		// The shared setting is written before the task is posted because KeepScreenOnTask reads
		// it from there; views may only be changed on the UI thread.
		TwoNavActivity.settings.screenTimeout = status;
		
		activity.runOnUiThread(new KeepScreenOnTask(this));
	}
	
	public final void setAutoBrightnessMode(int status) {
		// 0 selects manual and 1 automatic brightness; other values are ignored.
		switch (status) {
		case 0:
			Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE , Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			break;
		case 1:
			Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE , Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			break;
		}
		
		
	}

	public final void applyLed(int color, int mode, int ledOnMS, int ledOffMS) {
		NotificationManager notMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		
        Notification notification = new Notification();
                
        // An unknown colour code leaves ledARGB as the new Notification has it.
        switch (color) {
        case 0: // RED
        	notification.ledARGB = 0xffff0000;
        	break;
    	case 1: // GREEN
    		notification.ledARGB = 0xff00ff00;
        	break;
    	case 2: // YELLOW
    		notification.ledARGB =  0xffffff00;
        	break;
    	case 3: // MAGENTA
    		notification.ledARGB = 0xffff00ff;
    		break;
    	case 4: // BLUE
    		notification.ledARGB = 0xff0000ff;
    		break;
    	case 5: // CYAN
    		notification.ledARGB = 0xff00ffff;
    		break;
    	case 6: // GRAY
    		notification.ledARGB = 0xff888888;
    		break;
    	case 7: // WHITE
    		notification.ledARGB = 0xffffffff;
    		break;
    	default:
    		break;
        }
        // Blink (-1) uses the caller's timings; 1 keeps the LED lit with on 1 ms and off 0 ms; 0
        // zeroes both timings so the notification is cancelled below.
        switch (mode) {
        case -1:                                               //ANDROID_LED_MODE_BLINK
        	notification.ledOnMS = ledOnMS;
        	notification.ledOffMS = ledOffMS;			
        	break;
        case 0:                                             //ANDROID_LED_MODE_OFF
        	notification.ledOnMS = 0;
        	notification.ledOffMS = 0;
        	break;
        case 1:                                            //ANDROID_LED_MODE_ON
        	notification.ledOnMS = 1;
        	notification.ledOffMS = 0;
        	break;
        default:
        	break;
        }
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // When both timings are zero the LED is off, so id 3 is cancelled; this also happens for
        // blink with 0/0 timings. Otherwise id 3 is posted or replaced.
        if (notification.ledOnMS == 0 && notification.ledOffMS == 0) {
                        notMgr.cancel(3);
        } else notMgr.notify(3, notification);
        
        if (TwoNavActivity.settings.debug)
			Log.v("DEG" , "Set_Led sin JNI" + color + mode + ledOnMS + ledOffMS + paused);
	}
	
	

	public final void onPause() {
		// The paused flag is only logged here. The delayed task applies whatever LED fields are
		// stored when it fires.
		paused = true;
		
		// Reapply the LED state after a second
		handler.postDelayed(new LedReapplyTask(this), 1000);
		
		if (TwoNavActivity.settings.debug)
			Log.v("DEG" , "ScreenManager PAUSE " + ledColor + ledMode + ledOnMs + ledOffMs);
	}

	public final void onResume() {
		paused = false;
		
		if (TwoNavActivity.settings.debug)
			Log.v("DEG" , "ScreenManager RESUME");
		
	}
}
