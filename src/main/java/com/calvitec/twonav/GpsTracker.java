/*
 * Owns the GPS listeners and the latest satellite data, which GpsStatusListener writes into the
 * package-level fields. setGpsEnabled always removes any registered listeners first. When enabled,
 * it then registers fresh status and location listeners with the given LocationManager.
 */
package com.calvitec.twonav;

import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.ArrayList;

public final class GpsTracker {

	TwoNavActivity activity;
	/**
	 * Created on the first status event and then reused for every refill.
	 */
	GpsStatus gpsStatus;
	private GpsStatus.Listener statusListener = null;
	private LocationListener locationListener = null;	
	/**
	 * Semicolon-joined satellite records; empty until a status event arrives.
	 */
	String satelliteInfo = "";  						
	private AppSettings settings;
	Iterable satellites;  						
	
	public GpsTracker(TwoNavActivity _activity, AppSettings _settings)
	{
		activity = _activity;
		settings = _settings;
		satellites = new ArrayList();
	}
	
	public String getSatelliteInfo() {
		return satelliteInfo;
	}
	
	public void setGpsEnabled(boolean enabled, LocationManager locationmanager)
	{
		// Removal uses the LocationManager passed in, so callers should pass the same one they
		// used to enable.
		if(locationListener != null) 
		{	
			locationmanager.removeUpdates(locationListener);
			locationListener = null;		
		}	
		if(statusListener != null) 
		{	
			locationmanager.removeGpsStatusListener(statusListener);
			statusListener = null;		
		}	
		if(enabled)
		{
			if(settings.debug) 
				Log.v("twonavgps", "_________________JNI_GPSConnectionCallBack() start");
			if(locationListener == null)
				locationListener = new GpsLocationListener(this);
			statusListener = new GpsStatusListener(this, locationmanager);
			locationmanager.addGpsStatusListener(statusListener);
			// Minimums of 0 ms and 0 m ask the "gps" provider for every update it produces.
			locationmanager.requestLocationUpdates("gps", 0L, 0.0F, locationListener);
		}
	}	
}
