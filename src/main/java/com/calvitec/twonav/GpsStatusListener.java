/*
 * On each GPS status event, refreshes the tracker's shared GpsStatus and rebuilds its satellite
 * summary string, with one fixed-width record per satellite.
 */
package com.calvitec.twonav;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;

import java.util.Iterator;

final class GpsStatusListener implements android.location.GpsStatus.Listener
{
    GpsStatusListener(GpsTracker gpstracker, LocationManager locationmanager)
    {
        tracker = gpstracker;
        locationManager = locationmanager;
    }

    public final void onGpsStatusChanged(int event)
    {
        switch(event)
        {
        // Unknown event codes are logged, and known ones do nothing here; every event still goes
        // on to the refresh below.
        default:
        	Log.v("twonav", "Invalid status");
            break;

        case GpsStatus.GPS_EVENT_STARTED:
        case GpsStatus.GPS_EVENT_STOPPED:
        case GpsStatus.GPS_EVENT_FIRST_FIX:
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
        	break;
        }
        
        // The first call lets getGpsStatus allocate the object; later calls refill that same
        // object in place.
        if(tracker.gpsStatus == null)
        {
        	tracker.gpsStatus = locationManager.getGpsStatus(null);
        } 
        else
        {
            locationManager.getGpsStatus(tracker.gpsStatus);
        }
		// Cleared first so the string describes only the current satellite list.
		tracker.satelliteInfo = ""; //reset string
        if(tracker.gpsStatus != null)
        {
            tracker.satellites = tracker.gpsStatus.getSatellites();
            
            GpsSatellite satellite;
            for(Iterator iterator = tracker.satellites.iterator(); iterator.hasNext();)
            {
                satellite = (GpsSatellite)iterator.next();
                // Casts truncate the float values: PRN 5, elevation 45.7, azimuth 180, SNR 30.2,
                // used in fix gives "005,045,180,030,1;".
                tracker.satelliteInfo =  tracker.satelliteInfo + String.format("%03d,%03d,%03d,%03d,%01d;", 
                		satellite.getPrn(), (int)satellite.getElevation(), (int)satellite.getAzimuth(), 
                		(int)satellite.getSnr(), satellite.usedInFix()?1:0);
                
            }
        }
    }
 
    final GpsTracker tracker;
    final LocationManager locationManager;
}
