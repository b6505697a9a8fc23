package com.calvitec.twonav;

import java.util.ArrayList;

/**
 * Drives an EGL surface on its own thread: it drains queued events, waits for a usable surface and
 * a frame request, then swaps buffers until asked to exit.
 */
final class RenderThread extends Thread {
    RenderThread() {
        super();
        this.width = 0;
        this.height = 0;
        // A render mode of 1 draws continuously; any other value draws only after a render
        // request.
        this.renderMode = 1;
        this.hasSurface = false;
        this.eventQueue = new ArrayList<Runnable>();
    }


    /**
     * Removes the oldest queued event, or returns null when the queue is empty.
     */
    private Runnable takeEvent() {
        synchronized (this) {
            if (eventQueue.size() > 0) {
                return (Runnable) eventQueue.remove(0);
            }
        }
        return null;
    }

    /**
     * Sets the exit flag, wakes the loop if it is waiting, then blocks until the thread ends. An
     * interrupt during the join is passed on to the caller's thread.
     */
    public final void requestExitAndWait() {
        // don't call this from RenderThread thread or it is a guaranteed
        // deadlock!
        synchronized(this) {
            shouldExit = true;
            notify();
        }
        try {
            join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets the render mode (see the constructor) and wakes the loop.
     */
    public final void setRenderMode(int mode) {
        synchronized (this) {
            renderMode = mode;
            notify();
        }
    }

    /**
     * Asks for one frame and wakes the loop.
     */
    public final void requestRender() {
        synchronized (this) {
            requestRender = true;
            notify();
        }
    }

    /**
     * The host surface exists: the loop draws once it also has a size.
     */
    public final void surfaceCreated() {
        synchronized (this) {
            hasSurface = true;
            notify();
        }
    }

    /**
     * The host surface has a new size: the next frame recreates the EGL surface and is drawn.
     */
    public final void onWindowResize(int w, int h) {
        synchronized (this) {
            width = w;
            height = h;
            view.sizeChanged = true;
            requestRender = true;
            notify();
        }
    }

    /**
     * The host surface is going away: blocks until the loop has released the EGL surface, or the
     * thread has ended (a thread that ends notifies its own monitor). An interrupt stops the wait
     * and is passed on to the caller's thread.
     */
    public final void surfaceDestroyed() {
        synchronized (this) {
            hasSurface = false;
            notify();
            while (!hasSurfacePending && isAlive()) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public final void run() {
            try {
                // Only one render thread holds the EGL setup at a time; the permit is released in
                // the outer finally block on every exit path.
                GlSurfaceHost.frameSemaphore.acquire();
            } catch (InterruptedException e) {
                // Returning here skips the outer finally, so a permit that was never taken is not
                // released.
                return;
            }
        try {

            eglHelper = new EglHelper(view);

            try {
                eglHelper.start();
                boolean createEglContext = true;
                boolean createGlInterface = true;

                // Each pass copies the shared state under the lock, then does its EGL work outside
                // the lock.
                while (!shouldExit) {
                    boolean pausing = false;
                    boolean sizeChanged;
                    int w;
                    int h;
                    synchronized (this) {
                        // Let the renderer get all the queued events
                        Runnable event;
                        // Events run while the lock is held, so an event that waits on this
                        // thread's monitor would block the loop.
                        while ((event = takeEvent()) != null) {
                            event.run();
                        }
                        // A pause drops the surface and context now, and they are rebuilt after
                        // the wait below.
                        if (paused) {
                            eglHelper.destroySurface();
                            eglHelper.finish();
                            pausing = true;
                        }

                        // Wait until there is a surface with a valid size and a frame to draw
                        while (!shouldExit && (paused || !hasSurface || width <= 0 || height <= 0
                                || !(requestRender || renderMode == 1))) {
                            if (!hasSurface) {
                                // The pending flag makes the surface release and the notify happen
                                // once per loss of the host surface, not on every wake.
                                if (!hasSurfacePending) {
                                    // The host surface is gone: release the EGL surface
                                    // and wake up whoever waits for this.
                                    eglHelper.destroySurface();
                                    hasSurfacePending = true;
                                    notify();
                                }
                            }
                            wait();
                        }
                        if (shouldExit) {
                            break;
                        }

                        // The size is copied while the lock is held so the rest of the frame sees
                        // one consistent width and height.
                        sizeChanged = view.sizeChanged;
                        w = width;
                        h = height;

                        view.sizeChanged = false;
                        requestRender = false;
                        // A surface that came back after a loss has to be recreated even when its
                        // size is the same.
                        if (hasSurface && hasSurfacePending) {
                            hasSurfacePending = false;
                            sizeChanged = true;
                        }
                    }

                    // Coming back from a pause restarts EGL and forces a new surface and a new
                    // context.
                    if (pausing) {
                        eglHelper.start();
                        sizeChanged = true;
                        createEglContext = true;
                    }

                    if (sizeChanged) {
                        eglHelper.createSurface(view.getHolder());
                        createGlInterface = true;
                    }

                    // The renderer interface declares no callbacks.
                    if (createEglContext) {
                        createEglContext = false;
                    }

                    if (createGlInterface) {
                        createGlInterface = false;
                    }

                    // A zero size skips the swap, which protects the swap from a surface that was
                    // never created.
                    if (w > 0 && h > 0) {
                        view.activity.PDAUIEnginePaint(w, h, null);
                        eglHelper.swap();
                    }
                }
            } finally {
                /*
                 * clean-up everything...
                 */
                eglHelper.destroySurface();
                eglHelper.finish();
            }
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } finally {
            // This release pairs with the acquire at the top of run.
            GlSurfaceHost.frameSemaphore.release();
        }
    }

    private EglHelper eglHelper;
    GlSurfaceHost view;
    private boolean hasSurface;
    private boolean hasSurfacePending;
    private boolean shouldExit;
    private boolean paused;
    private int width;
    private int height;
    private int renderMode;
    private boolean requestRender;
    private ArrayList eventQueue;

    private RenderEventHandler renderListener;

}
