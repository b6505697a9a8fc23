package com.calvitec.twonav;

import android.util.Log;
import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.dr;
import com.dsi.ant.plugins.antplus.pcc.ds;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

final class SearchCallback implements ds
{
	final AntSensorManager sm;

	SearchCallback(AntSensorManager ps)
	{
		sm = ps;
	}

	/**
	 * Called by multi device search when the search has stopped. If the
	 * search did not succeed, the enabled flag is cleared.
	 */
	@Override
	public final void a(com.dsi.ant.plugins.antplus.pcc.a.g gst)
	{
		if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT onSearchStopped "+gst.toString());
		// Any stop status other than SUCCESS turns the ANT sensor manager off.
		if(gst != com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS)
			sm.enabled = false;
	}

	/**
	 * Called by multi device search to tell us whether ANT RSSI is supported.
	 * A toast is shown when it is unavailable or unknown.
	 */
	@Override
	public final void a(dr ps)
	{
		// Only UNAVAILABLE and UNKNOWN_OLDSERVICE show a toast; any other RSSI state is silent.
		if(ps == dr.UNAVAILABLE)
		{
			Toast.makeText(sm.activity.getApplicationContext(), "Rssi information not available.", 0).show();
		}
		else if(ps == dr.UNKNOWN_OLDSERVICE)
			Toast.makeText(sm.activity.getApplicationContext(), "Rssi might be supported. Please upgrade the plugin service.", 0).show();
	}

	/**
	 * Called by multi device search when a device has been found. The device
	 * is connected if a connection of its type is pending.
	 */
	@Override
	public final void a(MultiDeviceSearch.MultiDeviceSearchResult mdsr)
	{
		// The holder is built for every result but is not used further in this method.
		SearchResultHolder sr = new SearchResultHolder(sm);
		sr.searchResult = mdsr;
		// A device is connected only when a connection of its own type is pending, so a found
		// heart rate strap is ignored unless heartRateConnecting is set.
		if((sm.heartRateConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.HEARTRATE)
		|| (sm.cadenceConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE)
		|| (sm.speedConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD)
		|| (sm.powerConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_POWER))
		{
			if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT Scan&Connect the first ("+mdsr.a()+") [" + mdsr.b() + "] " + mdsr.e_2);
			sm.connectDevice(mdsr.a(), mdsr.b());
		}
		if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT scanFound ("+mdsr.a()+") [" + mdsr.b() + "] " + mdsr.e_2);
		
	}
}
