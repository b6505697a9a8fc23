// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc.a;

/**
 * Result of a search or of an access request. With no ANT+ radio the plugin service is not there,
 * so the stand-in answers DEPENDENCY_NOT_INSTALLED; only a test's own call hands out SUCCESS.
 */
public enum g {
	SUCCESS, DEPENDENCY_NOT_INSTALLED
}
