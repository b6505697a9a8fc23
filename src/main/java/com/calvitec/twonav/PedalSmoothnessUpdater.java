/*
 * Runnable posted to the UI thread that stores one pair of left and right pedal smoothness
 * readings on the shared AntSensorManager, converting each BigDecimal to float, and logs both when
 * debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

final class PedalSmoothnessUpdater implements Runnable
{
	final PedalSmoothnessListener owner;
	final BigDecimal leftSmoothness;
	final BigDecimal rightSmoothness;


	PedalSmoothnessUpdater(PedalSmoothnessListener listener, BigDecimal leftSmoothness, BigDecimal rightSmoothness)
	{
		owner = listener;
		this.leftSmoothness = leftSmoothness;
		this.rightSmoothness = rightSmoothness;
	}

	@Override
	public final void run()
	{
		// floatValue rounds to the nearest float, and a value beyond the float range becomes
		// infinity.
		owner.manager.leftPedalSmoothness = leftSmoothness.floatValue();
        owner.manager.rightPedalSmoothness  = rightSmoothness.floatValue();
	
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT LeftPedalSmoothnes  = "+owner.manager.leftPedalSmoothness);
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT RightPedalSmoothnes = "+owner.manager.rightPedalSmoothness);
	}
}
