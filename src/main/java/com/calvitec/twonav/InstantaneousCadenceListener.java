package com.calvitec.twonav;

/**
 * Forwards instantaneous cadence to the UI thread instead of writing it from the plugin callback
 * thread.
 */
final class InstantaneousCadenceListener implements com.dsi.ant.plugins.antplus.pcc.x
{
	final AntSensorManager manager;

	InstantaneousCadenceListener(AntSensorManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Receives the instantaneous cadence and stores it on the UI thread.
	 */
	@Override
	public final void a(final int cadence)
	{
		// The store happens later on the UI thread, after this callback has returned.
		manager.activity.runOnUiThread(new InstantaneousCadenceUpdater(this, cadence));
	}
}
