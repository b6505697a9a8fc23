/*
 * Runnable that logs a push registration id in debug mode and, while a registration is still
 * pending, passes the id to the engine with command 3219.
 */
package com.calvitec.twonav.app;

import android.util.Log;

class PushRegistrationLogger implements Runnable {
	private final String registrationId;

	PushRegistrationLogger(String registrationId) {
		this.registrationId = registrationId;
	}

    @Override
    public final void run() {
        if (TwoNavActivity.settings.debug) Log.i("twonav", "GCM Push PushRegistered deviceRegistrationID:"
                                                                                   + registrationId);
        // The pending flag is static and shared by all instances. Once any run gets the id
        // accepted, later runs skip the command entirely.
        if (TwoNavActivity.pushRegistrationPending) {

            // stays pending until the engine accepts the registration id
            TwoNavActivity.pushRegistrationPending = !TwoNavActivity.PDAUIEngineRunCommand(
                                                                      3219,
                                                                      registrationId);
        }
    }
}
