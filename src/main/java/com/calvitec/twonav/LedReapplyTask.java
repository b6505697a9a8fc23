/*
 * Runnable that re-applies the LED colour, mode and timings last stored in ScreenManager; onPause
 * schedules it one second later.
 */
package com.calvitec.twonav;

final class LedReapplyTask implements Runnable {
	
	final ScreenManager screenManager;

	LedReapplyTask(ScreenManager screenManager) {
		this.screenManager = screenManager;
	}

	public final void run() {
		screenManager.applyLed(screenManager.ledColor, screenManager.ledMode, screenManager.ledOnMs, screenManager.ledOffMs);
	}
}
