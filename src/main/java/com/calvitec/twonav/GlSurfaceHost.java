package com.calvitec.twonav;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The GL map view. Its RenderThread draws a frame into an EGL surface over this view's surface
 * each time the engine asks for one (repaint); the engine draws it with GL just before the swap.
 * ShowRendererViewTask puts the view on screen (isReadyToShow, onShown).
 */
public final class GlSurfaceHost extends SurfaceView implements SurfaceHolder.Callback {

	/** One permit: only one render thread holds the EGL setup at a time. */
	static final Semaphore frameSemaphore = new Semaphore(1);

	/** The context of the render thread that holds the EGL setup, null while none does. */
	static volatile EGLContext renderContext;

	final TwoNavActivity activity;
	final ColorConfigChooser configChooser;
	private final RenderThread renderThread;
	/** Set by a surface size change, read and cleared by the render thread before a frame. */
	boolean sizeChanged;
	/**
	 * Set only by onShown and never cleared here. It is volatile so readers on other threads see
	 * the write.
	 */
	private volatile boolean shown;

	/**
	 * Starts the render thread at once; it waits for a surface and for frame requests.
	 */
	public GlSurfaceHost(TwoNavActivity activity) {
		super(activity);
		this.activity = activity;
		configChooser = new Rgb565ConfigChooser();
		// Set before the surface is created, so the surface the holder makes uses this format.
		getHolder().setFormat(PixelFormat.RGB_565);
		getHolder().addCallback(this);
		renderThread = new RenderThread();
		// Assigned before start(), so the thread sees the view from its first step.
		renderThread.view = this;
		// Frames are drawn only when the engine asks for one (repaint).
		renderThread.setRenderMode(0);
		renderThread.start();
	}

	/**
	 * The EGL context of the render thread, or null while no render thread has one.
	 */
	public static EGLContext getEglContext() {
		return renderContext;
	}

	/**
	 * True once the view is on screen and its render thread runs: repaint() then draws.
	 */
	public final boolean isReady() {
		// isAlive turns false once the thread has ended, so a detached view no longer counts as
		// ready.
		return shown && renderThread.isAlive();
	}

	/**
	 * Asks the render thread for a frame.
	 */
	public final void repaint() {
		renderThread.requestRender();
	}

	/**
	 * True while the render thread runs and the view has not been put on screen yet.
	 */
	public final boolean isReadyToShow() {
		// shown is never cleared, so this turns false for good after onShown and the view is shown
		// at most once.
		return !shown && renderThread.isAlive();
	}

	/**
	 * The view has been put on screen: asks for the first frame, drawn once the surface exists.
	 */
	public final void onShown() {
		// Set before repaint, so isReady is already true when the frame is requested.
		shown = true;
		repaint();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		renderThread.surfaceCreated();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderThread.onWindowResize(w, h);
		// As the canvas view does after every surface change.
		activity.PDAUIEnginePostMessage(1028, 0, 0);
	}

	/**
	 * Returns once the render thread has released its EGL surface.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		renderThread.surfaceDestroyed();
	}

	/**
	 * The view left the window: the render thread ends.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The render thread is stopped and waited for after the view has left its window.
		renderThread.requestExitAndWait();
	}
}
