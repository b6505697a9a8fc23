// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch;

import java.util.EnumSet;

/**
 * A multi device search. With no ANT+ radio it finds nothing: it stops at once, on the main
 * thread, with DEPENDENCY_NOT_INSTALLED. The receivers are kept so a test can play a found device
 * (searchReceiver.a(new MultiDeviceSearch.MultiDeviceSearchResult(...))) or a signal strength.
 */
public class dn extends MultiDeviceSearch {
	public final EnumSet<com.dsi.ant.plugins.antplus.pcc.a.e> deviceTypes;
	public final ds searchReceiver;
	public final dq rssiReceiver;

	public dn(Context context, EnumSet<com.dsi.ant.plugins.antplus.pcc.a.e> deviceTypes, ds searchReceiver, dq rssiReceiver) {
		this.deviceTypes = deviceTypes;
		this.searchReceiver = searchReceiver;
		this.rssiReceiver = rssiReceiver;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dn.this.searchReceiver.a(com.dsi.ant.plugins.antplus.pcc.a.g.DEPENDENCY_NOT_INSTALLED);
			}
		});
	}
}
