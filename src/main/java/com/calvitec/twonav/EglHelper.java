package com.calvitec.twonav;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The EGL work of a RenderThread, over EGL10: display and context (start/finish), a window
 * surface over the view's holder (createSurface/destroySurface) and the buffer swap.
 */
final class EglHelper {
	private final GlSurfaceHost view;
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	EGLConfig eglConfig;

	EglHelper(GlSurfaceHost view) {
		this.view = view;
	}

	/**
	 * Opens the default display, chooses the view's configuration and creates the context, which
	 * GlSurfaceHost.getEglContext() then hands out.
	 */
	public final void start() {
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// The major and minor version that EGL writes into this array are not used.
		egl.eglInitialize(eglDisplay, new int[2]);
		eglConfig = view.configChooser.chooseConfig(egl, eglDisplay);
		// There is no shared context and no attribute list, so the context gets EGL's default
		// client version.
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
		// Published as soon as the context exists, before any surface. finish() clears it only if
		// it still holds this one.
		GlSurfaceHost.renderContext = eglContext;
		eglSurface = null;
	}

	/**
	 * Replaces the window surface by one over the holder's surface and makes it current with the
	 * context on the calling thread.
	 */
	public final void createSurface(SurfaceHolder holder) {
		// The previous surface is unbound and released before a new one is made over the holder.
		destroySurface();
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	/**
	 * Shows the frame drawn into the current surface.
	 */
	public final void swap() {
		// The surface must be current on the calling thread, as createSurface leaves it.
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	/**
	 * Releases the window surface, if there is one; the context stays.
	 */
	public final void destroySurface() {
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			// Unbind first, because EGL defers destroying a surface that is still current on this
			// thread.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		eglSurface = null;
	}

	/**
	 * Destroys the context and closes the display; start() opens them again.
	 */
	public final void finish() {
		if (eglContext != null) {
			egl.eglDestroyContext(eglDisplay, eglContext);
			// Another helper's start() may have replaced it, so only this helper's own context is
			// cleared.
			if (GlSurfaceHost.renderContext == eglContext) {
				GlSurfaceHost.renderContext = null;
			}
			eglContext = null;
		}
		if (eglDisplay != null) {
			// The display is terminated after the context, since destroying the context needs the
			// display open.
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
