// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

/** Receives the events of a multi device search. */
public interface ds {
	/** The search has stopped, with its result. */
	void a(com.dsi.ant.plugins.antplus.pcc.a.g result);

	/** Whether signal strength will be reported. */
	void a(dr rssiSupport);

	/** A device has been found. */
	void a(MultiDeviceSearch.MultiDeviceSearchResult result);
}
