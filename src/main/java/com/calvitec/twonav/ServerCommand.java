/*
 * Runs one named post to the engine on the UI thread and makes the calling thread wait for the
 * result. execute() hands run() to runOnUiThread, then blocks on doneSignal. run() posts the
 * string, or the buffer with its length, stores success and releases the semaphore.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.concurrent.Semaphore;

public final class ServerCommand 
	implements Runnable
{
	Semaphore doneSignal = new Semaphore(0), spareSignal = new Semaphore(0);
	CommandType type;
	TwoNavActivity activity;
	String stringValue;
	byte [] bytes;
	int length;
	boolean success;
	String name;
	
	public boolean execute()
	{
		// When already on the UI thread, runOnUiThread runs the command at once, so the permit is
		// released before acquire() and nothing waits.
		activity.runOnUiThread(this);

	    try 
	    { 
	    	doneSignal.acquire();
	    } 
	    catch (InterruptedException ex) 
	    {
	    	// An interrupt ends the wait early; success is then whatever run() has set, false if
	    	// it has not run yet.
	    	Log.e("twonav", "TwoNavCommand semaphore exception: \"" + ex.getMessage() + "\"");
	    }
	    
		return success;
	}

	public ServerCommand(TwoNavActivity _activity, String _name, String s)
	{
		type = CommandType.TYPE_STRING;
		stringValue = s;
		name = _name;
		activity = _activity;
	}

	public ServerCommand(TwoNavActivity _activity, String _name, byte[] buffer, int n)
	{
		type = CommandType.TYPE_BYTES;
		bytes = buffer;
		name = _name;
		activity = _activity;
		length = n;            
	}
	@Override
	public void run() 
	{
		switch(type)
		{
			case TYPE_BYTES:
				success = activity.PDAUIEnginePostMessageBuffer(1031, name, bytes, length);
				break;
			case TYPE_STRING:
				success = activity.PDAUIEnginePostMessageString(1029, name, stringValue);
				Log.e("TN Command", "Command: " + name + " / Value:" + stringValue);
				break;
			default:
				break;
		}
		
		// Released on every path, including an unmatched type, so execute() is never left waiting
		// after run() has finished.
		doneSignal.release();
	}
}
