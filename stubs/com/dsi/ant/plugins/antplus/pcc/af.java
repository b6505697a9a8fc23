// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;

/** Receives the left and right torque effectiveness (bike power plugin). */
public interface af {
	void a(BigDecimal leftTorqueEffectiveness, BigDecimal rightTorqueEffectiveness);
}
