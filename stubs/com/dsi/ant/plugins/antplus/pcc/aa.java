// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;

/** Receives the left and right pedal smoothness (bike power plugin). */
public interface aa {
	void a(BigDecimal leftPedalSmoothness, BigDecimal rightPedalSmoothness);
}
