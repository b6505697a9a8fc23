/*
 * Forwards each GPS fix through the tracker to the activity, sending -1 for a missing speed,
 * bearing or accuracy.
 */
package com.calvitec.twonav;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
	final GpsTracker tracker;
	
	GpsLocationListener(GpsTracker gpstracker)
	{
		tracker = gpstracker;
	}
	
	public final void onLocationChanged(Location location)
	{
		// whole seconds
		double d = location.getTime() / 1000L;
		// Integer division happens before widening, so a time of 1234567 ms arrives as 1234.0.
		tracker.activity.UpdateLocation(d, location.getLatitude(), location.getLongitude(), location.hasSpeed() ? location.getSpeed() : -1.0F, location.getAltitude(),  
	        location.hasBearing() ? location.getBearing() : -1.0F, location.hasAccuracy() ? location.getAccuracy() : -1.0F);
	}
	public final void onProviderDisabled(String provider)
    {
    }

    public final void onProviderEnabled(String provider)
    {
    }

    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    	
    }
}
