package com.calvitec.twonav;

/**
 * Moves each power sample from the plugin's callback thread onto the UI thread, where the sensor
 * manager's fields are written.
 */
final class AccumulatedPowerListener implements com.dsi.ant.plugins.antplus.pcc.ad
{
	final AntSensorManager manager;

	AccumulatedPowerListener(AntSensorManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Passes the instantaneous and accumulated power to the UI thread.
	 */
	@Override
	public final void a(final int instantaneousPower, final long accumulatedPower)
	{
		// The argument order differs from this method's: the long goes before the int.
		manager.activity.runOnUiThread(new AccumulatedPowerTask(this, accumulatedPower, instantaneousPower));
	}
}
