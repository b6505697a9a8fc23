// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc.controls.pccbase;

import android.content.Context;

/** The plugin check. */
public class a_2 {
	/** The installed ANT+ plugin service's version; 0 as none is installed. */
	public static int a(Context context) {
		return 0;
	}
}
