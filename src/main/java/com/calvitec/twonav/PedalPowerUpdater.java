/*
 * Runnable posted to the UI thread that copies one pedal power reading into the shared
 * AntSensorManager field and logs it when debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

final class PedalPowerUpdater implements Runnable
{
	final PedalPowerListener parent;
	final int power;

	PedalPowerUpdater(PedalPowerListener listener, int power)
	{
		parent = listener;
		this.power = power;
	}

	@Override
	public final void run()
	{
		parent.manager.pedalPower = power;
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT PedalPower  = "+parent.manager.pedalPower);
	}
}
