/*
 * Lets a caller obtain a GL interface object from an implementer.
 */
package com.calvitec.twonav;

import javax.microedition.khronos.opengles.GL;

public interface GLProvider {
	public GL getGL();
}
