// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;
import android.os.Handler;

/**
 * The release handle an access request returns. With no ANT+ radio every request is answered, on
 * the main thread, with DEPENDENCY_NOT_INSTALLED, no plugin and the state DEAD, unless the handle
 * was closed first. The receivers are kept so a test can answer SUCCESS with a plugin it builds.
 */
public class aa {
	public final int deviceNumber;
	public final g resultReceiver;
	public final f stateReceiver;
	public boolean closed;

	aa(int deviceNumber, g resultReceiver, f stateReceiver) {
		this.deviceNumber = deviceNumber;
		this.resultReceiver = resultReceiver;
		this.stateReceiver = stateReceiver;
	}

	/** Asks for access to a device (the plugins' request calls come here). */
	public static aa request(Context context, int deviceNumber, g resultReceiver, f stateReceiver) {
		final aa handle = new aa(deviceNumber, resultReceiver, stateReceiver);
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!handle.closed)
					handle.resultReceiver.a(null, com.dsi.ant.plugins.antplus.pcc.a.g.DEPENDENCY_NOT_INSTALLED,
							com.dsi.ant.plugins.antplus.pcc.a.d.DEAD);
			}
		});
		return handle;
	}

	/** Closes the handle: releases the device, or drops a request not yet answered. */
	public void c() {
		closed = true;
	}
}
