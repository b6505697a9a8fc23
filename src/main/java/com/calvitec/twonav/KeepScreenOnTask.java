/*
 * Runnable posted to the UI thread by ScreenManager.setKeepScreenOn: a screen timeout of 0 keeps
 * whichever view is active awake, and any other value lets it sleep.
 */
package com.calvitec.twonav;

import android.provider.Settings;

import com.calvitec.twonav.app.TwoNavActivity;

@SuppressWarnings("deprecation")
final class KeepScreenOnTask implements Runnable {

	final ScreenManager screenManager;
	
	KeepScreenOnTask(ScreenManager screenManager) {
		this.screenManager = screenManager;
	}

	public final void run() {
		boolean status;
		
		if (TwoNavActivity.settings.screenTimeout == 0) {
			status = true;
		} else {
			status = false;
		}
		
		if (TwoNavActivity.settings.openGl)
			TwoNavActivity.glView.setKeepScreenOn(status);
		else
			TwoNavActivity.canvasView.setKeepScreenOn(status);
		
		// The timeout is in seconds, so 30 is written as 30000 ms; a negative value writes nothing
		// to the system.
		if (TwoNavActivity.settings.screenTimeout > 0) {
			Settings.System.putInt(screenManager.resolver, Settings.System.SCREEN_OFF_TIMEOUT, TwoNavActivity.settings.screenTimeout * 1000);
		}
	}
}
