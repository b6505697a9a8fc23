// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.g;

/**
 * Bike power plugin. A test builds one to answer an access request with SUCCESS, then fires
 * readings through the receivers the code subscribed.
 */
public class AntPlusBikePowerPcc extends com.dsi.ant.plugins.antplus.pccbase.a_2 {
	public t calculatedPowerReceiver;
	public af torqueEffectivenessReceiver;
	public aa pedalSmoothnessReceiver;
	public x instantaneousCadenceReceiver;
	public z pedalPowerReceiver;
	public ad powerReceiver;
	public s crankCadenceReceiver;

	public AntPlusBikePowerPcc(int deviceNumber) {
		super(deviceNumber);
	}

	/** Requests access to a power meter (see pccbase.aa.request: answered with no ANT+ radio). */
	public static com.dsi.ant.plugins.antplus.pccbase.aa a(Context context, int deviceNumber, g resultReceiver, f stateReceiver) {
		return com.dsi.ant.plugins.antplus.pccbase.aa.request(context, deviceNumber, resultReceiver, stateReceiver);
	}

	/** Subscribes to the calculated power. */
	public void a(t receiver) {
		calculatedPowerReceiver = receiver;
	}

	/** Subscribes to the torque effectiveness. */
	public void a(af receiver) {
		torqueEffectivenessReceiver = receiver;
	}

	/** Subscribes to the pedal smoothness. */
	public void a(aa receiver) {
		pedalSmoothnessReceiver = receiver;
	}

	/** Subscribes to the instantaneous cadence. */
	public void a(x receiver) {
		instantaneousCadenceReceiver = receiver;
	}

	/** Subscribes to the pedal power. */
	public void a(z receiver) {
		pedalPowerReceiver = receiver;
	}

	/** Subscribes to the instantaneous and accumulated power. */
	public void a(ad receiver) {
		powerReceiver = receiver;
	}

	/** Subscribes to the calculated crank cadence. */
	public void a(s receiver) {
		crankCadenceReceiver = receiver;
	}
}
