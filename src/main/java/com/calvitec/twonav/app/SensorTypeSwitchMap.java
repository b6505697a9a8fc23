/*
 * Table that turns a SensorType's ordinal into a small fixed number for switching: CADENCE 1,
 * CYCLING_SPEED 2, HEART_RATE 3, NOTIFICATIONS 4, every other ordinal 0.
 */
package com.calvitec.twonav.app;

import com.calvitec.twonav.sensors.SensorType;

final class SensorTypeSwitchMap {

    // Maps SensorType ordinals to switch case labels
	static final int[] $SwitchMap$com$calvitec$twonav$sensors$SensorType = new int[SensorType.values().length];
 
	static  {
		// Each entry has its own NoSuchFieldError catch, so a constant missing at run time leaves
		// only its slot at 0.
		try 
		{
			$SwitchMap$com$calvitec$twonav$sensors$SensorType[SensorType.CADENCE.ordinal()] = 1;
		}
		catch(NoSuchFieldError _ex) { }
		try 
		{
			$SwitchMap$com$calvitec$twonav$sensors$SensorType[SensorType.CYCLING_SPEED.ordinal()] = 2;
		}
		catch(NoSuchFieldError _ex) { }
		try 
		{
			$SwitchMap$com$calvitec$twonav$sensors$SensorType[SensorType.HEART_RATE.ordinal()] = 3;
		}
		catch(NoSuchFieldError _ex) { }
		try 
		{
			$SwitchMap$com$calvitec$twonav$sensors$SensorType[SensorType.NOTIFICATIONS.ordinal()] = 4;
		}
		catch(NoSuchFieldError _ex) { }
	}
}
