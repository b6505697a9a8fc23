package com.calvitec.twonav;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the EGL configuration whose red, green and blue sizes are exactly the ones set by the
 * subclass; when none matches exactly, the first configuration that has at least those sizes.
 */
class ColorConfigChooser {
	/**
	 * Set by the subclass before chooseConfig runs. The spec asks EGL for at least these bit
	 * counts.
	 */
	protected int redSize;
	protected int greenSize;
	protected int blueSize;

	/**
	 * Returns null when the display has no configuration with at least the wanted sizes.
	 */
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] spec = {
				EGL10.EGL_RED_SIZE, redSize,
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_NONE };
		int[] count = new int[1];
		// With no array, this first call only counts the matching configurations, so the array
		// below can be sized.
		egl.eglChooseConfig(display, spec, null, 0, count);
		if (count[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, spec, configs, count[0], count);
		// EGL lists deeper colour first, so the exact sizes have to be looked for.
		for (EGLConfig config : configs) {
			// The second call may fill fewer entries than counted, which leaves the rest null.
			if (config != null
					&& attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
					&& attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
					&& attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize) {
				return config;
			}
		}
		// With no exact match, this is EGL's first config, which has at least the wanted sizes.
		return configs[0];
	}

	private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name) {
		int[] value = new int[1];
		if (egl.eglGetConfigAttrib(display, config, name, value)) {
			return value[0];
		}
		// A failed query counts as size 0, so such a config matches only when 0 was wanted.
		return 0;
	}
}
