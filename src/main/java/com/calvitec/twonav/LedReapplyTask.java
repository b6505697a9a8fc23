package com.calvitec.twonav;

/**
 * Re-sends the LED state cached in ScreenManager, run with a delay from onPause.
 */
final class LedReapplyTask implements Runnable {
	
	final ScreenManager ScreenManager;

	LedReapplyTask(ScreenManager screenManager) {
		ScreenManager = screenManager;
	}

	public final void run() {
		ScreenManager.applyLed(ScreenManager.ledColor, ScreenManager.ledMode, ScreenManager.ledOnMs, ScreenManager.ledOffMs);
	}
}
