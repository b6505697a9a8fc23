/*
 * Runnable that builds a dn from the manager's activity, the sensor types for its device type, and
 * its stateListener and rssiListener. The result is stored in owner.deviceSearch.
 */
package com.calvitec.twonav;

import com.dsi.ant.plugins.antplus.pcc.dn;

final class SensorConnectRunnable implements Runnable
{
	final AntSensorManager owner;
	final int deviceType;
	
	SensorConnectRunnable(AntSensorManager manager, int deviceType)
	{
		owner = manager;
		this.deviceType = deviceType;
	}

	public final void run()
	{
		owner.deviceSearch = new dn(owner.activity, AntSensorManager.sensorTypesFor(deviceType), owner.stateListener,
						owner.rssiListener);
	}
	
}
