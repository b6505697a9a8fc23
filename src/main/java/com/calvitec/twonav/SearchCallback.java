package com.calvitec.twonav;

import android.util.Log;
import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.dr;
import com.dsi.ant.plugins.antplus.pcc.ds;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

final class SearchCallback implements ds
{
	final AntSensorManager manager;

	SearchCallback(AntSensorManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Called by multi device search when the search has stopped. If the
	 * search did not succeed, the enabled flag is cleared.
	 */
	@Override
	public final void a(com.dsi.ant.plugins.antplus.pcc.a.g result)
	{
		if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT onSearchStopped "+result.toString());
		// Any stop status other than SUCCESS turns the ANT sensor manager off.
		if(result != com.dsi.ant.plugins.antplus.pcc.a.g.SUCCESS)
			manager.enabled = false;
	}

	/**
	 * Called by multi device search to tell us whether ANT RSSI is supported.
	 * A toast is shown when it is unavailable or unknown.
	 */
	@Override
	public final void a(dr rssiSupport)
	{
		// Only UNAVAILABLE and UNKNOWN_OLDSERVICE show a toast; any other RSSI state is silent.
		if(rssiSupport == dr.UNAVAILABLE)
		{
			Toast.makeText(manager.activity.getApplicationContext(), "Rssi information not available.", Toast.LENGTH_SHORT).show();
		}
		else if(rssiSupport == dr.UNKNOWN_OLDSERVICE)
			Toast.makeText(manager.activity.getApplicationContext(), "Rssi might be supported. Please upgrade the plugin service.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called by multi device search when a device has been found. The device
	 * is connected if a connection of its type is pending.
	 */
	@Override
	public final void a(MultiDeviceSearch.MultiDeviceSearchResult mdsr)
	{
		// The holder is built for every result but is not used further in this method.
		SearchResultHolder sr = new SearchResultHolder(manager);
		sr.searchResult = mdsr;
		// A device is connected only when a connection of its own type is pending, so a found
		// heart rate strap is ignored unless heartRateConnecting is set.
		if((manager.heartRateConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.HEARTRATE)
		|| (manager.cadenceConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE)
		|| (manager.speedConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD)
		|| (manager.powerConnecting && mdsr.a() == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_POWER))
		{
			if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT Scan&Connect the first ("+mdsr.a()+") [" + mdsr.b() + "] " + mdsr.e_2);
			manager.connectDevice(mdsr.a(), mdsr.b());
		}
		if(TwoNavActivity.settings.debug)Log.i("ANT+", "TwoNavANT scanFound ("+mdsr.a()+") [" + mdsr.b() + "] " + mdsr.e_2);
		
	}
}
