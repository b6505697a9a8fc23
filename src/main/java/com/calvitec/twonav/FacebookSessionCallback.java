/*
 * Reacts to Facebook session state changes. Once the session is open, it requests the current
 * user's profile, which FacebookUserCallback handles. A failed login closes the hosting activity,
 * and other states that are not open are only logged.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookSessionCallback implements Session.StatusCallback 
{
	final TwoNavFacebook facebook;
	  
	FacebookSessionCallback(TwoNavFacebook _facebook)
	{
		facebook = _facebook;
	}
	  
	@Override
	public void call(Session session, SessionState state, Exception ex) 
	{
		if (facebook.settings.debug)
			Log.d("twonav", "***** facebook call "+state.toString());
		
		if (session.isOpened()) 
		{
			Request.executeMeRequestAsync(session, new FacebookUserCallback(this));         
		} 
		else 
		{                
			if (facebook.settings.debug)
				Log.d("twonav", "***** facebook session NO opened "+state.toString());
			
			// Only a failed login ends the activity; other closed or opening states leave it
			// running.
			if (state == SessionState.CLOSED_LOGIN_FAILED)
			{
				if (facebook.settings.debug)
					Log.d("twonav", "***** facebook CLOSED_LOGIN_FAILED!!!");
				facebook.activity.finish();
			}
		}
	}
}
