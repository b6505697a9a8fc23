/*
 * Looks up the device sensors once, at construction, and keeps one SensorListener for each
 * supported type: light, proximity, pressure, relative humidity and ambient temperature. hasSensor
 * tells whether a type got a listener, getSensorValue returns that listener's latest converted
 * reading, and finalize unregisters all of them. Registration happens inside the constructor, so
 * listeners receive events as soon as the reader exists.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.List;

public final class SensorReader {
	
	SensorManager sensorManager;
    /**
     * Raw list of every sensor the manager reports, walked once by initSensors.
     */
    List sensorList;
    
    private SensorListener pressureListener = null;
    private SensorListener humidityListener = null;
    private SensorListener ambientTemperatureListener = null;
    private SensorListener proximityListener = null;
    private SensorListener lightListener = null;
    
    
    TwoNavActivity activity;
    
    public SensorReader(TwoNavActivity activity) {
        this.activity = activity;
    	sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
    	
    	if (sensorManager != null)
    		sensorList =sensorManager.getSensorList(Sensor.TYPE_ALL);
     
    	// Init Current Sensors
    	initSensors();
    	
    	if (TwoNavActivity.settings.debug)
    		Log.i("KRT SENSORS" , "Init");
    }

    private void initSensors() {

    	// The default is the platform's normal delay constant; on Gingerbread and later, 1000000
    	// µs suggests a period of about one second.
    	int tipo = SensorManager.SENSOR_DELAY_NORMAL;
    	
    	// Newer APIs accept the sampling period in microseconds
    	if (activity.sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
    		tipo = 1000000;
    	
    	// If a type appears more than once, the first sensor in the list wins and later ones get
    	// no listener.
    	for(Sensor sensor : (List<Sensor>)sensorList)
    		
    		if (!hasSensor(sensor.getType()))
    		switch(sensor.getType()) {
    		// Constructing a listener registers it immediately, so each assignment here also
    		// starts event delivery.
    		case Sensor.TYPE_PROXIMITY:
    			proximityListener = new SensorListener(this, sensor, tipo);
    			break;
    		case Sensor.TYPE_PRESSURE:
    			pressureListener = new SensorListener(this, sensor, tipo);
    			break;
    		case Sensor.TYPE_RELATIVE_HUMIDITY:
    			humidityListener = new SensorListener(this, sensor, tipo);
    			break;
    		case Sensor.TYPE_AMBIENT_TEMPERATURE:
    			ambientTemperatureListener = new SensorListener(this,sensor, tipo);
    			break;
    		case Sensor.TYPE_LIGHT:
    			lightListener = new SensorListener(this,sensor, tipo);
    			break;
    		}
    }
    
    public final boolean hasSensor(int id) {
    	// True only for the five handled types whose listener exists; any other type id returns
    	// false.
    	boolean toret = true;
    	
    	switch(id) {
		case Sensor.TYPE_LIGHT:
    		if (lightListener == null)
    			toret = false;
    		break;
    	case Sensor.TYPE_PROXIMITY:
    		if (proximityListener == null)
    			toret = false;
    		break;
    	case Sensor.TYPE_PRESSURE:
    		if (pressureListener == null)
    			toret = false;
    		break;
    	case Sensor.TYPE_RELATIVE_HUMIDITY:
    		if (humidityListener == null)
    			toret = false;
    		break;
    	case Sensor.TYPE_AMBIENT_TEMPERATURE:
    		if (ambientTemperatureListener == null)
    			toret = false;
			break;
    	default:
    		toret = false;
    		break;
    	}
    	
    	return toret;
    }

	public final float getSensorValue(int id) {
		// -1 means there is no listener for this type; a listener that has not yet received an
		// event returns 0.
		float toret = -1;
		
		if (hasSensor(id))
			switch (id) {
	    	case Sensor.TYPE_LIGHT:
	    		toret = lightListener.getValue();
	    		break;
	    	case Sensor.TYPE_PROXIMITY:
	    		toret = proximityListener.getValue();
	    		break;
	    	case Sensor.TYPE_PRESSURE:
	    		toret = pressureListener.getValue();
	    		break;
	    	case Sensor.TYPE_RELATIVE_HUMIDITY:
	    		toret = humidityListener.getValue();
	    		break;
	    	case Sensor.TYPE_AMBIENT_TEMPERATURE:
	    		toret = ambientTemperatureListener.getValue();
	    		break;
		}
		return toret;
	}

	/**
	 * Unregisters the listeners; the activity calls it at destroy, since the sensor service keeps
	 * them, and so this reader, from being collected.
	 */
	public final void finalize() {
		// Each stop is guarded, so types that never got a listener are skipped.
		if (humidityListener != null)
			humidityListener.stop();
		
		if (pressureListener != null)
			pressureListener.stop();

		if (lightListener != null)
			lightListener.stop();
		
		if (ambientTemperatureListener != null)
			ambientTemperatureListener.stop();
		
		if (proximityListener != null)
			proximityListener.stop();
	}
}
