package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Runs on the UI thread and stores one cadence sample on the sensor manager.
 */
final class CadenceUpdater implements Runnable
{
	final CadenceListener2 parent;
	final int cadence;

	CadenceUpdater(CadenceListener2 pt, int i)
	{
		parent = pt;
		cadence = i;
	}

	@Override
	public final void run()
	{
		parent.sm.instantaneousCadence = cadence;
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT InstantaneousCadence  = "+parent.sm.instantaneousCadence);
	}
}
