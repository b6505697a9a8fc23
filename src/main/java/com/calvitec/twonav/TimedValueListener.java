package com.calvitec.twonav;

final class TimedValueListener implements com.dsi.ant.plugins.antplus.pcc.ad
{
	final AntSensorManager sm;

	TimedValueListener(AntSensorManager ps)
	{
		sm = ps;
	}

	/**
	 * Passes the received value and its long counterpart to the UI thread.
	 */
	@Override
	public final void a(final int value, final long l)
	{
		// The argument order differs from this method's: the long goes before the int.
		sm.activity.runOnUiThread(new AccumulatedPowerTask(this, l, value));
	}
}
