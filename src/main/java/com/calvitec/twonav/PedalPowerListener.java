package com.calvitec.twonav;

/**
 * Forwards pedal power to the UI thread instead of writing it from the plugin callback thread.
 */
final class PedalPowerListener implements com.dsi.ant.plugins.antplus.pcc.z
{
	final AntSensorManager manager;

	PedalPowerListener(AntSensorManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Receives the pedal power and stores it on the UI thread.
	 */
	@Override
	public final void a(final int power)
	{
		manager.activity.runOnUiThread(new PedalPowerUpdater(this, power));
	}
}
