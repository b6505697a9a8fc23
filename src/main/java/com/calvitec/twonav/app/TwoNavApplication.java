/*
 * Application class that installs CrashHandler as the default uncaught-exception handler at
 * creation; handleFatalError logs the throwable and ends the process with exit status 1.
 */
package com.calvitec.twonav.app;

import android.app.Application;
import android.util.Log;

public class TwoNavApplication  extends Application
{
	
	@Override
	public void onCreate()
	{   
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(this)  );
	}
	
    public static void handleFatalError(final Throwable ex) 
    {
        Log.e(TwoNavBaseActivity.class.getName(), "Fatal error on TwoNav Application", ex);
        System.exit(1);
    }
}
