package com.calvitec.twonav;

/**
 * Forwards instantaneous cadence to the UI thread instead of writing it from the plugin callback
 * thread.
 */
final class CadenceListener2 implements com.dsi.ant.plugins.antplus.pcc.x
{
	final AntSensorManager sm;

	CadenceListener2(AntSensorManager ps)
	{
		sm = ps;
	}

	/**
	 * Receives the instantaneous cadence and stores it on the UI thread.
	 */
	@Override
	public final void a(final int cadence)
	{
		sm.activity.runOnUiThread(new CadenceUpdater(this, cadence));
	}
}
