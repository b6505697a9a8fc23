/*
 * Receives the logged-in user's profile and passes name, link, username, email, id and first and
 * last names to the activity's static SendFacebookData. It then finishes the Facebook activity
 * whether that succeeded or not.
 */
package com.calvitec.twonav;

import android.util.Log;
import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

final class FacebookUserCallback implements Request.GraphUserCallback 
{
	final FacebookSessionCallback sessionCallback;
	
	FacebookUserCallback(FacebookSessionCallback _facebookSessionCallback)
	{
		sessionCallback = _facebookSessionCallback;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) 
	{
		try
		{
			if (sessionCallback.facebook.settings.debug)
				Log.d("twonav", "***** facebook onCompleted");
			
			// Email is read from the raw property map. If the key is absent, get() returns null
			// and toString() throws, which lands in the catch below.
			TwoNavActivity.SendFacebookData(user.getName(), user.getLink(), user.getUsername(), 
					  user.asMap().get("email").toString(), user.getId(), user.getFirstName(), user.getLastName());
			
			if (sessionCallback.facebook.settings.debug)
				Toast.makeText(sessionCallback.facebook.activity, "***** facebook Datos de Facebook capturados correctamente!!!", Toast.LENGTH_LONG).show();
			
			sessionCallback.facebook.activity.finish();  
			
		}
		catch (Throwable ex)
		{
			// Any failure, including a null user, still finishes the activity, so the login screen
			// never stays open.
			if (sessionCallback.facebook.settings.debug)
				Toast.makeText(sessionCallback.facebook.activity, "Error capturando Datos de Facebook!!! "+ex.toString(), Toast.LENGTH_LONG).show();
			
			sessionCallback.facebook.activity.finish();
		}
	}			
}
