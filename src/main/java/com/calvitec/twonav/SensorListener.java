/*
 * Registers itself for one sensor on the owning SensorReader's manager and keeps the latest
 * reading, converted per sensor type, for getValue to return. The value is 0 until the first event
 * arrives.
 */
package com.calvitec.twonav;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class SensorListener implements SensorEventListener {

	final SensorReader owner;
	Sensor sensor;
	int period;
	float value;
	
	SensorListener(SensorReader sensorReader, Sensor sensor, int period) {
		owner = sensorReader;
		this.period = period;
		this.sensor = sensor;
    	// A null sensor is never registered, and stop then returns false.
    	if (this.sensor != null)
    		owner.sensorManager.registerListener(this, this.sensor, this.period);
	}

	public final boolean stop() {
		if (sensor != null) {
			owner.sensorManager.unregisterListener(this, sensor);
			return true;
		}
		
		return false;
	}

	public final float getValue() {
		return value;
	}
	
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		
		float f = event.values[0];
        

        // Proximity is divided by 100 to give metres, pressure is multiplied by 100 to give
        // pascals (1013.25 becomes 101325), and temperature is shifted by 273.15 to kelvin. Light,
        // humidity and any other type keep values[0] unchanged.
        switch(sensor.getType()) {
    		case Sensor.TYPE_PROXIMITY:
    			f = event.values[0];
    			
    			//en metros
    			f = f /100;
    			break;
    		case Sensor.TYPE_PRESSURE:
    			f = event.values[0];
    			
    			// La pasamos a Pascales
    			f = f * 100;
    			break;
    		case Sensor.TYPE_RELATIVE_HUMIDITY:
    			
    			//The relative humidity in percent:
                //        0.0 (dry air)
                //       100.0 (saturated air)
    			f = event.values[0];
    			break;
    		case Sensor.TYPE_AMBIENT_TEMPERATURE:
    			f = event.values[0];
    			
    			// La pasamos a Kelvin
    			f = f + 273.15f;
    			break;
		}
        
        value = f;
	}
}
