// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;

/** Receives the calculated power (bike power plugin). */
public interface t {
	void a(BigDecimal calculatedPower);
}
