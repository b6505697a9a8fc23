/*
 * A SurfaceView that displays frames rendered by the activity's engine and forwards touches to it
 * as numbered messages. surfaceChanged sizes an int colour buffer to the surface, then posts
 * messages for height-only changes, rotation changes and a final message on every change. redraw
 * locks the surface, lets the engine paint into the buffer and draws it. Touch handling uses
 * MotionEvent's per-pointer methods, looked up by reflection at class load, to track one primary
 * and one secondary pointer; it falls back to single-touch coordinates when any lookup failed.
 * surfaceDestroyed drops the buffer so the next surfaceChanged allocates it again.
 */
package com.calvitec.twonav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TouchSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	
	private TwoNavActivity activity;
	/**
	 * The engine-painted frame, width pixels per row. It is null until surfaceChanged and after
	 * surfaceDestroyed, and while null nothing is drawn.
	 */
	private int[]				pixels;
    /**
     * Capacity of pixels in ints; -1 forces allocation on the next surfaceChanged.
     */
    private int bufferSize;
    private int width;
    private int height;
    private SurfaceHolder holder;
    /**
     * Display rotation in degrees (0, 90, 180 or 270), compared in surfaceChanged to detect turns.
     */
    private int rotation;
    /**
     * Pointer ids, not indexes, of the tracked fingers; -1 means none is tracked.
     */
    private int primaryPointerId = -1;
	private int secondaryPointerId = -1;
	
	/**
	 * Prevents redraw from re-entering while a frame is being painted.
	 */
	private boolean drawing = false;

	
	//reflected methods to detect if the phone supports multitouch
	private static Method getPointerIdMethod;
	private static Method getXMethod;
	private static Method getYMethod;
	private static Method getPointerCountMethod;
	/**
	 * Shared by all instances and replaced by each constructor; only its debug flag is read.
	 */
	static private AppSettings config;
	
	static {
		// A missing method leaves its field and any later ones null, which makes onTouchEvent use
		// the single-touch path.
		try {
			getPointerIdMethod = MotionEvent.class.getMethod("getPointerId", int.class);
			getXMethod = MotionEvent.class.getMethod("getX", int.class);
			getYMethod = MotionEvent.class.getMethod("getY", int.class);
			getPointerCountMethod =  MotionEvent.class.getMethod("getPointerCount");
			
		} catch (NoSuchMethodException nsme) {
			// failure, must be older device
			if (config.debug) {
			Log.e("twonav","-- exception on getting class " + nsme.getMessage());
			}


		}

	}

	public TouchSurfaceView(Context context, TwoNavActivity twoNavActivity, AppSettings _config) {
		super(context);

		activity = twoNavActivity;
		config = _config;

		width = 0;
		height = 0;

		pixels = null;

		bufferSize = -1;

		holder = getHolder();
		holder.addCallback(this);

		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Maps Display orientation 0–3 to degrees, so 1 becomes 90; any other value keeps 0.
		int r = display.getOrientation();

		rotation = 0;
		if (r == 0)     rotation = 0;
	    else if (r == 1)     rotation = 90;
	    else if (r == 2)     rotation = 180;
	    else if (r == 3)     rotation = 270;
	    
	}

	/*
		 * The following 4 methods dynamically detect multi-touch for compatibility reasons
		 */
		private static int readPointerCount(MotionEvent TPV) throws IOException {
			int output = 0;
			// The cause of a failed invoke is rethrown unwrapped; an access failure returns 0 and
			// is logged only in debug.
			try {
			    // getPointerCount()
			    output = (Integer)getPointerCountMethod.invoke(TPV);
			} catch (InvocationTargetException e) {
			    Throwable te = e.getCause();
			    if (te instanceof IOException) {
			        throw (IOException)te;
			    } else if (te instanceof RuntimeException) {
			        throw (RuntimeException)te;
			    } else if (te instanceof Error) {
			        throw (Error)te;
			    } else {
			        throw new RuntimeException(e);
			    }
			} catch (IllegalAccessException iae) { 
				if (config.debug) {
				Log.e("twonav" , "-- illegalaccessexception " + iae.getMessage());
				}
			}
			return output;
		}
		
		/**
		 * Returns the id of the pointer at the given index, with the same exception handling as
		 * readPointerCount.
		 */
		private static int readPointerId(MotionEvent TPV, int eventId) throws IOException {
			int output = 0;
			try {
			    // getPointerId(int)
			    output = (Integer)getPointerIdMethod.invoke(TPV, eventId);
			} catch (InvocationTargetException e) {
			    Throwable te = e.getCause();
			    if (config.debug) {
			    Log.e("twonav" , "-- invocationtargetexception " + te.getMessage());
			    }
			    if (te instanceof IOException) {
			        throw (IOException)te;
			    } else if (te instanceof RuntimeException) {
			        throw (RuntimeException)te;
			    } else if (te instanceof Error) {
			        throw (Error)te;
			    } else {
			        throw new RuntimeException(e);
			    }
			} catch (IllegalAccessException iae) { 
				if (config.debug) {
				Log.e("twonav" , "-- illegalaccessexception " + iae.getMessage());
				}
			}
			return output;
		}
		
		private static int readPointerX(MotionEvent TPV, int eventId) throws IOException {
			int output = 0;
			// Coordinates are truncated to whole pixels, so 120.8 gives 120.
			try {
			    // getX(int)
			    output = ((Float)getXMethod.invoke(TPV, eventId)).intValue();
			} catch (InvocationTargetException e) {
			    Throwable te = e.getCause();
			    if (config.debug) {
			    Log.e("twonav" , "-- invocationtargetexception en dameXeventId " + te.getMessage());
			    }
			    if (te instanceof IOException) {
			        throw (IOException)te;
			    } else if (te instanceof RuntimeException) {
			        throw (RuntimeException)te;
			    } else if (te instanceof Error) {
			        throw (Error)te;
			    } else {
			        throw new RuntimeException(e);
			    }
			} catch (IllegalAccessException iae) { 
				if (config.debug) {
				Log.e("twonav" , "-- illegalaccessexception " + iae.getMessage());
				}
			}
			return output;
		}
		
		
		
		private static int readPointerY(MotionEvent TPV, int eventId) throws IOException {
			// Same as readPointerX, but for the vertical coordinate.
			int output = 0;
			try {
			    // getY(int)
			    output = ((Float)getYMethod.invoke(TPV, eventId)).intValue();
			} catch (InvocationTargetException e) {
			    Throwable te = e.getCause();
			    if (te instanceof IOException) {
			        throw (IOException)te;
			    } else if (te instanceof RuntimeException) {
			        throw (RuntimeException)te;
			    } else if (te instanceof Error) {
			        throw (Error)te;
			    } else {
			        throw new RuntimeException(e);
			    }
			} catch (IllegalAccessException iae) { 
				if (config.debug) {
				Log.e("twonav" , "-- illegalaccessexception " + iae.getMessage());
				}
			}
			return output;
		}
		

	public final void redraw() {
		// Drawing is skipped until surfaceChanged has allocated the buffer, and while another
		// redraw is running.
		if (pixels != null) {
			if (!drawing) {
				drawing = true;
				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas(null);
					this.onDraw(canvas);
				} finally {
					// lockCanvas may return null when the surface is not ready, so only a canvas
					// that was actually locked is unlocked.
					if(null != canvas) {
						holder.unlockCanvasAndPost(canvas);

					}
				}
				drawing = false;
			}
		}

	}

	@SuppressLint("WrongCall")
	@Override
    protected final void onDraw(Canvas canvas)
    {
		if (config.debug) {
			Log.e("twonav","_________________onDraw(Canvas canvas)");
    	}

		if(pixels != null)
		{
	    	// Any failure while painting is printed and that frame is dropped.
	    	try{

	    		// The engine fills pixels first. The bitmap is then drawn from offset 0 with a
	    		// stride of width, so the buffer must hold at least width*height ints.
	    		activity.PDAUIEnginePaint(width, height, pixels);

	    		canvas.drawBitmap(pixels, 0 , width, 0, 0, width, height, false, null);

	    	}catch(Throwable t){
	    		t.printStackTrace();
	    	}
    	}
    }
	
	@Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
		if (config.debug) {
			Log.e("twonav","_________________onSizeChanged " + w + "x" + h);
    	}

        super.onSizeChanged(w , h, oldw, oldh);
    }
	

    
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	
    	int eventaction;
    	boolean okMultitouch = true;
    	// All four reflected methods must be present to use the multi-touch path.
    	if (getPointerIdMethod != null && getXMethod != null 
    			&& getYMethod != null && getPointerCountMethod !=null){
    		
            int index = event.getAction();
            // The low byte is the action and the next byte is the pointer index; for example,
            // 0x0105 gives ACTION_POINTER_DOWN for pointer index 1.
            eventaction = index & 0xff;
            try {
	        	// On the first finger down, its id becomes primary and message 513 carries its
	        	// position.
	        	if (eventaction == MotionEvent.ACTION_DOWN) {
	    			//1st primary finger down
	    			primaryPointerId  = readPointerId(event, 0);
	    			activity.PDAUIEnginePostMessage(513, readPointerX(event, 0) ,readPointerY(event, 0));
	    		}  else if (eventaction == MotionEvent.ACTION_MOVE) {
	    			// Every pointer in a move is reported: 512 for the primary id and 37382 for
	    			// any other.
	    			int numeroDedos= readPointerCount(event);
	    			for(int i = 0 ; i< numeroDedos; i++ ){
	    				int eventId = readPointerId(event, i);
	    				if (eventId == primaryPointerId){
	    					//primary pointer moved
	    					activity.PDAUIEnginePostMessage(512, readPointerX(event, i), 
	    							readPointerY(event, i));
	    				} else {
	    					// secondary pointer moved
        					activity.PDAUIEnginePostMessage(37382, readPointerX(event, i), 
	    							readPointerY(event, i));
	    				}
	    			}
	    		} else  if (eventaction ==  MotionEvent.ACTION_UP) {
	    			//1st primary finger up
	    			int id  = readPointerId(event, (index & 0xff00) >> 8);
	    			// On the last finger up, 514 is posted if it was primary and 37381 otherwise,
	    			// and the matching id is cleared.
	    			if (primaryPointerId == id) { 
	    				activity.PDAUIEnginePostMessage(514,  readPointerX(event, (index & 0xff00) >> 8), 
	    						readPointerY(event, (index & 0xff00) >> 8));
	    				primaryPointerId = -1;
	    			}
	    			//secondary finger up
	    			else  {
	    				activity.PDAUIEnginePostMessage(37381, readPointerX(event, (index & 0xff00) >> 8),
	    						readPointerY(event, (index & 0xff00) >> 8));
	    				secondaryPointerId = -1;
	    			}
	    		} else  if (eventaction == MotionEvent.ACTION_POINTER_DOWN) {
	    			int id  = readPointerId(event, (index & 0xff00) >> 8);
	    			// An extra finger becomes secondary (37380) if none is tracked. Otherwise it
	    			// replaces the primary and is posted as a new primary down (513).
	    			if (secondaryPointerId == -1 )  {
	    				secondaryPointerId = id;
	    				activity.PDAUIEnginePostMessage(37380, readPointerX(event, (index & 0xff00) >> 8),
	    						readPointerY(event, (index & 0xff00) >> 8));
	    			}
	    			else  {
	    				primaryPointerId = id;  //Promoting primary finger
	    				activity.PDAUIEnginePostMessage(513, readPointerX(event, (index & 0xff00) >> 8),
	    						readPointerY(event, (index & 0xff00) >> 8));	 //Sending the touch event
	    			}
	    		} else  if (eventaction == MotionEvent.ACTION_POINTER_UP) {
	    			int id  = readPointerId(event, (index & 0xff00) >> 8);
	    			// A finger lifted while others remain follows the same rule as ACTION_UP.
	    			if (id == primaryPointerId)  {
	                    activity.PDAUIEnginePostMessage(514, readPointerX(event, (index & 0xff00) >> 8),
	                    		readPointerY(event, (index & 0xff00) >> 8));
	                    primaryPointerId = -1;
	    			}
	    			else  {
	    				   activity.PDAUIEnginePostMessage(37381, readPointerX(event, (index & 0xff00) >> 8),
	    						   readPointerY(event, (index & 0xff00) >> 8));
	                       secondaryPointerId = -1;
	    			}
	
	    		} else {
	    			// Other actions, such as cancel, are not consumed.
	    			return false;
	    		}
    		} catch(Throwable t){
    			// Any failure, including an exception rethrown by the read helpers, leaves the
    			// event unconsumed.
    			if (config.debug) {
    			Log.e("twonav" , "-- catch: " + t.getMessage() + " " + t.getCause());
    			}
    			return false;
    		}
    	} else 
    		okMultitouch = false;
    	
    	if (okMultitouch == false){
	        int x = (int)event.getX();
	        int y = (int)event.getY();
	        // The raw action is compared unmasked, so only plain down, move and up are handled;
	        // pointer actions return false.
	        eventaction = event.getAction();
	
	        try {
		        if(eventaction == MotionEvent.ACTION_DOWN) 
			        activity.PDAUIEnginePostMessage(513, x, y); 
		        else if (eventaction == MotionEvent.ACTION_MOVE) 
		        	activity.PDAUIEnginePostMessage(512, x, y);
		        else if (eventaction == MotionEvent.ACTION_UP) 
		        	activity.PDAUIEnginePostMessage(514, x, y);
		        else
		        	return false;
    		} catch (Throwable t) {
    			if (config.debug) {
    			Log.e("twonav" , "-- catch: " + t.getMessage() + " " + t.getCause());
    			}
    			return false;    		
    		}
	    	
    	}
    	
        return true;
    }

	@Override
	public final void surfaceChanged(
			@SuppressWarnings("unused") SurfaceHolder holder,
			@SuppressWarnings("unused") int format, int w, int h) {
		if (config.debug) {
			Log.e("twonav","_________________surfaceChanged{ (" + w + "x" + h + ")");
    	}
		
		// The old size is kept so a height-only change can be told apart from a full resize.
		int oldw = width;
		int oldh = height;
		width = w;
		height = h;

		// The buffer only grows: going from 480x800 to 800x480 keeps the same 384000 ints.
		if(bufferSize < (width * height)) {
			if (config.debug) {
				Log.e("twonav","_________________surfaceChanged new buffer size{ (" + bufferSize + "->"  + (width * height) + ")");
	    	}
			if(pixels != null) {
				// The old array is released and a collection is requested before the new one is
				// allocated.
				pixels = null;
				System.gc();
			}
			bufferSize = width * height;
			pixels = new int[bufferSize];


		}
		
		//Comprobamos también la rotación
		int newRotation;
		if (config.debug) {
			Log.e("twonav","_________________mTwoNav.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()");
    	}
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int r = display.getOrientation();
		newRotation = 0;
		if (r == 0)     newRotation = 0;  
	    else if (r == 1)     newRotation = 90;
	    else if (r == 2)     newRotation = 180;
	    else if (r == 3)     newRotation = 270;
		
	    boolean bigger = false;
	    // A height change with the same width and rotation is handled as a sipVisible change
	    // rather than as a rotation.
	    if ( (height != oldh) && (oldw == width) && newRotation == rotation)
	    	bigger = true;
	    
	    if (config.debug) {
			Log.e("twonav","_________________surfaceChanged BIGGER: " + bigger);
    	}
	    
	    
	    if (bigger) {
	    	// sipVisible is true only while message 1026 is posted, and only when the height
	    	// shrank (for example, from 800 to 500); it is reset to false right after.
	    	if (height < oldh) {
	    	      activity.sipVisible = true;
	    	} else
	    	      activity.sipVisible = false;
	
			activity.PDAUIEnginePostMessage(1026, 1, 0); 
			activity.sipVisible = false;
			
		}
	
		// A turn posts message 28 with the new rotation in degrees, for example 270.
		if (rotation != newRotation) {
		    activity.PDAUIEnginePostMessage(28, newRotation, 0);
		    rotation = newRotation;
		}
		
		// Message 1028 is posted after every surface change.
		activity.PDAUIEnginePostMessage(1028, 0, 0);
		
	}
	
	
	
	@Override
	public final void surfaceCreated(@SuppressWarnings("unused") SurfaceHolder holder) {
		if (config.debug) {
			Log.e("twonav","_________________surfaceCreated");
    	}
					
	    
	}
	
	@Override
	public final void surfaceDestroyed(@SuppressWarnings("unused") SurfaceHolder holder) {
		if (config.debug) {
			Log.e("twonav","_________________surfaceDestroyed");
    	}
		
		// Dropping the buffer stops redraw and onDraw until the next surfaceChanged reallocates
		// it.
		pixels = null;
        bufferSize = -1;        
	}
}
