package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.dn;

import java.util.EnumSet;

/**
 * Starts an ANT+ search for the sensor types of one device type.
 */
final class SensorConnectRunnable implements Runnable
{
	final AntSensorManager owner;
	final int deviceType;
	
	SensorConnectRunnable(AntSensorManager antsensormanager, int i)
	{
		owner = antsensormanager;
		deviceType = i;
	}

	public final void run()
	{
		AntSensorManager antsensormanager;
	
		antsensormanager = owner;
		// The search object is kept on the manager so later code can reach it.
		EnumSet enumset = AntSensorManager.sensorTypesFor(deviceType);
		owner.deviceSearch = new dn(owner.activity, enumset, owner.stateListener,
						owner.rssiListener);
	}
	
}
