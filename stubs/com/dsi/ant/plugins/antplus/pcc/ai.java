// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.aa;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.g;

/**
 * Bike speed plugin. A test builds one to answer an access request with SUCCESS, then fires
 * readings through the receiver the code subscribed.
 */
public class ai extends com.dsi.ant.plugins.antplus.pccbase.a_2 {
	final boolean combined;
	public ak speedReceiver;

	public ai(int deviceNumber, boolean combined) {
		super(deviceNumber);
		this.combined = combined;
	}

	/** Requests access to a speed sensor, or the speed side of a combined speed-and-cadence one (see aa.request: answered with no ANT+ radio). */
	public static aa a(Context context, int deviceNumber, boolean combined, g resultReceiver, f stateReceiver) {
		return aa.request(context, deviceNumber, resultReceiver, stateReceiver);
	}

	/** Subscribes to the calculated speed. */
	public void a(ak receiver) {
		speedReceiver = receiver;
	}

	/** Whether the device is a combined speed-and-cadence sensor. */
	public boolean c() {
		return combined;
	}
}
