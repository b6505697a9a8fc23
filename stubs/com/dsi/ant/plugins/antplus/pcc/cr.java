// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.aa;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.g;

/**
 * Heart-rate plugin. A test builds one to answer an access request with SUCCESS, then fires
 * readings through the receiver the code subscribed.
 */
public class cr extends com.dsi.ant.plugins.antplus.pccbase.a_2 {
	public cu heartRateReceiver;

	public cr(int deviceNumber) {
		super(deviceNumber);
	}

	/** Requests access to a heart-rate strap (see aa.request: answered with no ANT+ radio). */
	public static aa a(Context context, int deviceNumber, g resultReceiver, f stateReceiver) {
		return aa.request(context, deviceNumber, resultReceiver, stateReceiver);
	}

	/** Subscribes to heart-rate data. */
	public void a(cu receiver) {
		heartRateReceiver = receiver;
	}
}
