// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import java.util.EnumSet;

/** Receives heart-rate data (heart-rate plugin). */
public interface cu {
	void a(long estTimestamp, EnumSet eventFlags, int computedHeartRate, long heartBeatCount, cs dataState);
}
