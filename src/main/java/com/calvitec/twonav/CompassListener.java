/*
 * Registers for orientation sensor events as soon as it is built. Each reading's first value goes
 * to the activity as the magnetic bearing. Other sensor types are only logged in debug mode.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

public final class CompassListener implements SensorEventListener
{
	private final SensorManager sensorManager;
	private TwoNavActivity activity;
	private AppSettings settings;

	public CompassListener(TwoNavActivity _activity, AppSettings _settings) 
	{
		activity = _activity;
		settings = _settings;
		
		sensorManager = (SensorManager) activity.getBaseContext().getSystemService(Context.SENSOR_SERVICE);
		// Uses the UI delay rate; there is no separate start call, so events flow from
		// construction until finalize() unregisters.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}
	
	/**
	 * Unregisters the listener; the activity calls it at destroy, since the sensor service keeps
	 * the listener from being collected.
	 */
	@Override
	public void finalize()
	{
		sensorManager.unregisterListener(this);		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		switch(event.sensor.getType())
		{
	        case Sensor.TYPE_ORIENTATION:
	        	// For TYPE_ORIENTATION, values[0] is the azimuth in degrees, 0 to 360.
	        	activity.UpdateMagneticBearing(event.values[0]);
	            break;
	        
		    default:
		    	if(settings.debug)
				    Log.v("twonav", "Sensor Type " + event.sensor.getType());
		    	
		    	break;
		}
	}

}
