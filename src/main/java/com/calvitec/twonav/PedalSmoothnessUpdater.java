package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

/**
 * Runnable posted to the UI thread so the smoothness fields of the sensor manager are written only
 * there.
 */
final class PedalSmoothnessUpdater implements Runnable
{
	final PedalSmoothnessListener owner;
	final BigDecimal leftSmoothness;
	final BigDecimal rightSmoothness;


	PedalSmoothnessUpdater(PedalSmoothnessListener po, BigDecimal bdl, BigDecimal bdr)
	{
		owner = po;
		leftSmoothness = bdl;
		rightSmoothness = bdr;
	}

	@Override
	public final void run()
	{
		// BigDecimal to float may lose precision; both sides are stored before either is logged.
		owner.activity.leftPedalSmoothness = leftSmoothness.floatValue();
        owner.activity.rightPedalSmoothness  = rightSmoothness.floatValue();
	
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT LeftPedalSmoothnes  = "+owner.activity.leftPedalSmoothness);
        if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT RightPedalSmoothnes = "+owner.activity.rightPedalSmoothness);
	}
}
