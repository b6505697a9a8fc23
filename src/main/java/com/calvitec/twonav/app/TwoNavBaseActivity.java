/*
 * Base activity that records device identifiers at creation, routes the back and power keys to
 * abstract hooks, and exchanges broadcast intents with separate services and system-app packages
 * for resume, update, download and shutdown requests. Public final dispatch methods forward
 * outside events to the protected abstract hooks that subclasses implement. Lifecycle state is
 * static: sInstance points at the latest created instance for getInstance, and started follows
 * onStart and onStop. updateApp is the only method that waits, sending stop and polling running
 * services before it asks for the update.
 */
package com.calvitec.twonav.app;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

public abstract class TwoNavBaseActivity extends Activity {

    /**
     * Static, so it is shared by all instances: set in onStart and cleared in onStop.
     */
    protected static boolean started = false;
	
	/**
	 * Assigned at the end of onCreate and never reset here, so it holds the latest created
	 * instance, or null before any onCreate finishes.
	 */
	private static TwoNavBaseActivity sInstance = null; 
	/**
	 * Each identifier is read once in onCreate and stays null when its read throws.
	 */
	protected String serialNumber = null;
	protected String androidId = null;
	protected String telephonyDeviceId = null;
	protected String simSerialNumber = null;
	protected String wifiMacAddress = null;
	
	
	protected abstract void onBackButton();
	
    protected abstract void onPowerConnected();
    protected abstract void onRomUpdateError();
	protected abstract void onPowerLongPress();
	protected abstract void onPowerDisconnected();
	protected abstract void onBatteryLow();
	protected abstract void onBatteryOk();
	protected abstract void onAppUpdateError();
	protected abstract void onRomUpdateReady(int versionNumber, String versionName, String file);
	protected abstract void onRomUpdateAvailable(int versionNumber, String versionName, String url);
    protected abstract void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file);
    protected abstract void onAppUpdateReady(int versionNumber, String versionName, String file);
	
	public static TwoNavBaseActivity getInstance() {
		return sInstance;
	}

	/**
	 * Each dispatch method is a final pass-through to the matching hook, so subclasses change
	 * behaviour by overriding the hook, not the dispatcher.
	 */
	public final void dispatchRomUpdateReady(int versionNumber, String versionName, String file)
    {
    	onRomUpdateReady(versionNumber, versionName, file);
    }


	public final void dispatchRomUpdateAvailable(int versionNumber, String versionName, String url)
    {
    	onRomUpdateAvailable(versionNumber, versionName, url);
    }
    
    public final void dispatchAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file)
    {
    	onAppUpdateAvailable(versionNumber, versionName, url, fileSize, file);
    }
	
	public final void dispatchAppUpdateReady(int versionNumber, String versionName, String file)
    {
    	onAppUpdateReady(versionNumber, versionName, file);
    }

	public final void dispatchRomUpdateError()
	{
	    onRomUpdateError();
	}
	
	/**
	 * Dispatches power connected
	 */
	public final void dispatchPowerConnected()
	{
		onPowerConnected();
	}
	
	/**
	 * Dispatches power disconnected
	 */
	public final void dispatchPowerDisconnected()
	{
		onPowerDisconnected();
	}

	/**
	 * Dispatches battery low
	 */
	public final void dispatchBatteryLow()
	{
		onBatteryLow();
	}

	/** 
	 * Dispatches battery ok
	 */
	public final void dispatchBatteryOk()
	{
		onBatteryOk();
	}
	
	public final void dispatchAppUpdateError()
	{
		onAppUpdateError();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	  
        // Read without a guard; the three reads below each have their own try so one failure does
        // not skip the rest.
        serialNumber = Build.SERIAL;

        try
        { 
        	androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);    	    
        }  
        catch (Exception e)
        {
        	Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        
        try
        {
            final TelephonyManager mTelephony = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
          	
            // Concatenating with an empty string stores a null result as the text null rather than
            // leaving the field null.
            telephonyDeviceId = "" + mTelephony.getDeviceId();
            simSerialNumber = "" + mTelephony.getSimSerialNumber();
        }
        catch (Exception e)
        {
        	Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        
        try
        {
        	// A missing WifiManager or connection info throws inside this try and only leaves
        	// wifiMacAddress null.
        	WifiManager manager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo info = manager.getConnectionInfo();
            
        	wifiMacAddress = info.getMacAddress();
        }
        catch (Exception e)
        {
        	Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        
        // The identifiers go to the log only in a debuggable build.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
    		Log.d(TwoNavBaseActivity.class.getName(), "serialNumber: " + serialNumber);
    		Log.d(TwoNavBaseActivity.class.getName(), "androidId: " + androidId);
    		Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerDeviceId: " + telephonyDeviceId);
    		Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerSimSerialNumber: " + simSerialNumber);
    		Log.d(TwoNavBaseActivity.class.getName(), "wifiMacAddress: " + wifiMacAddress);
        }
        
        
        // Android requires requestWindowFeature before any content is added, so subclasses must
        // call this onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		sInstance = this;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		
		switch(keyCode)
		{
		// Back is consumed: returning true without calling super skips the platform's default back
		// handling and leaves it all to onBackButton.
		case KeyEvent.KEYCODE_BACK:
			
			Log.i(TwoNavBaseActivity.class.getName(), "Back Button press detected");
			
            onBackButton();
			
			processed = true;
			
			break;
		default:
			processed = super.onKeyDown(keyCode, event);
			break;
		}
	   
	    return processed;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean processed = false;
		
		switch(event.getKeyCode())
		{
		// The power key is matched on every event, with no check of action or repeat count, so
		// onPowerLongPress runs for each power key event reaching the activity.
		case KeyEvent.KEYCODE_POWER:
			
			Log.i(TwoNavBaseActivity.class.getName(), "Power Button long-press detected");
			
            onPowerLongPress();
			
			processed = true;
			
			break;
		default:
			// Other keys go to the default dispatch, which is what later calls onKeyDown.
			processed = super.dispatchKeyEvent(event);
			break;
		}
	   
	    return processed;
	}
	
    @Override
    public void onResume() 
    {
		super.onResume();
		
		Intent mIntent = new Intent();
				
		// Every broadcast in this class sets FLAG_INCLUDE_STOPPED_PACKAGES so receivers in
		// packages in the stopped state are still matched.
		mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mIntent.setAction("com.calvitec.twonav.services.resume");
		
		// A resume broadcast goes out on every onResume, not only the first.
		sendBroadcast(mIntent);
    }

    @Override
    public void onStart()
    {
		super.onStart();
        started = true;
    }

    @Override
    public void onStop()
    {
    	super.onStop();
        started = false;
    }

    /**
     * Returns true while any running service's process name contains the services package name.
     */
    private boolean areServicesRunning()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE asks for the whole list of running services.
        List<RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        
        // search for the process: com.calvitec.twonav.services
        for(int i=0; i< list.size(); i++)
        {
            RunningServiceInfo service = list.get(i);
        
            // Substring match: any process whose name contains the services package name counts as
            // running.
            if (service.process.contains("com.calvitec.twonav.services")) 
            {           
                return true;
            } 
        }

        return false;
        
    }
    
    protected final void updateApp(String fname)
    {
        Log.i(TwoNavBaseActivity.class.getName(), "Requesting Update APP to SysApp");
        
        Intent mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.services.stop");
        
        sendBroadcast(mIntent);
        
        // wait until the services are stopped
        while(areServicesRunning())
        {
            try{Thread.sleep(250);}catch(Exception ex){};
        }

        Log.i(TwoNavBaseActivity.class.getName(), "Services stopped, updating app");

        // The update request is sent only after no matching service is left.
        mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.sysapp.updateapp");
        mIntent.putExtra("File", fname);
        
        sendBroadcast(mIntent);
    }
    
    /**
     * Unlike updateApp, the ROM update is requested at once without stopping the services.
     */
    protected final void updateRom(String fname)
    {
        Log.i(TwoNavBaseActivity.class.getName(), "Requesting Update ROM to SysApp");
    	
        Intent mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.sysapp.updaterom");
        mIntent.putExtra("File", fname);
        
        sendBroadcast(mIntent);
    }
    
    /**
     * downloadApp and downloadRom differ only in the action; both carry VersionNumber, VersionName
     * and File extras.
     */
    protected final void downloadApp(int versionNumber, String versionName, String fname)
    {    	
        Intent mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.services.downloadapp");
        mIntent.putExtra("VersionNumber", versionNumber);
        mIntent.putExtra("VersionName", versionName);
        mIntent.putExtra("File", fname);
        
        sendBroadcast(mIntent);
    }
    
    protected final void downloadRom(int versionNumber, String versionName, String fname)
    {    	
        Intent mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.services.downloadrom");
        mIntent.putExtra("VersionNumber", versionNumber);
        mIntent.putExtra("VersionName", versionName);
        mIntent.putExtra("File", fname);
        
        sendBroadcast(mIntent);
    }
    
    /**
     * Stop and shutdown are sent back to back without waiting for the services to end.
     */
    protected final void sendShutdownBroadcasts()
    {
        Log.i(TwoNavBaseActivity.class.getName(), "Requesting Shutdown to SysApp");
    	
        Intent mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.services.stop");
        
        sendBroadcast(mIntent);
         
        // way to shut down the sysapp
        mIntent = new Intent();
        
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mIntent.setAction("com.calvitec.twonav.sysapp.shutdown");
        
        sendBroadcast(mIntent);
    }
    
    /**
     * Only logs and delegates to sendShutdownBroadcasts; the activity itself is not finished here.
     */
    protected final void closeTwoNav()
    {
		Log.i(TwoNavBaseActivity.class.getName(), "Closing TwoNav");
        
        sendShutdownBroadcasts();
    }
}
