// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pccbase;

/** A search for ANT+ devices of several types (see com.dsi.ant.plugins.antplus.pcc.dn). */
public class MultiDeviceSearch {

	/** One found device. A test builds one to play a found device to the search receiver. */
	public static class MultiDeviceSearchResult {
		final com.dsi.ant.plugins.antplus.pcc.a.e deviceType;
		final int deviceNumber;
		/** The device's display name. */
		public final String e_2;

		public MultiDeviceSearchResult(com.dsi.ant.plugins.antplus.pcc.a.e deviceType, int deviceNumber, String name) {
			this.deviceType = deviceType;
			this.deviceNumber = deviceNumber;
			this.e_2 = name;
		}

		/** The device type. */
		public com.dsi.ant.plugins.antplus.pcc.a.e a() {
			return deviceType;
		}

		/** The device number. */
		public int b() {
			return deviceNumber;
		}
	}
}
