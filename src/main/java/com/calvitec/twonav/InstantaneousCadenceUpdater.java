/*
 * Sets the manager's instantaneousCadence, reached through the listener, to the cadence captured
 * when the task was built; when the debug setting is on, run() also logs the stored value.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

final class InstantaneousCadenceUpdater implements Runnable
{
	final InstantaneousCadenceListener parent;
	final int cadence;

	InstantaneousCadenceUpdater(InstantaneousCadenceListener listener, int cadence)
	{
		parent = listener;
		this.cadence = cadence;
	}

	@Override
	public final void run()
	{
		parent.manager.instantaneousCadence = cadence;
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT InstantaneousCadence  = "+parent.manager.instantaneousCadence);
	}
}
