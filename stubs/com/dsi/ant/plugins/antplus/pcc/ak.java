// Stand-in for the ANT+ plugin library (a device service): there is no ANT+ radio here.
package com.dsi.ant.plugins.antplus.pcc;

import java.math.BigDecimal;

/** Receives the calculated speed (bike speed plugin), worked out with the wheel circumference it is built with. */
public abstract class ak {
	/** Wheel circumference in metres. */
	public final BigDecimal wheelCircumference;

	public ak(BigDecimal wheelCircumference) {
		this.wheelCircumference = wheelCircumference;
	}

	public abstract void a(BigDecimal calculatedSpeed);
}
