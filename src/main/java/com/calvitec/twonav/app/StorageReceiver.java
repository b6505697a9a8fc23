/*
 * Broadcast receiver that forwards each storage broadcast to the activity's onStorageChanged,
 * first logging the intent's data URI when debug settings are on.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class StorageReceiver extends BroadcastReceiver 
{
	
	final TwoNavActivity activity;

    StorageReceiver(final TwoNavActivity activity) 
    {
		this.activity = activity;
	}

    @Override
    public final void onReceive(final Context context, final Intent intent) 
    {
    	if(TwoNavActivity.settings.debug)
            Log.i("test", "Storage: " + intent.getData());
        
        activity.onStorageChanged();
        
    }
}
