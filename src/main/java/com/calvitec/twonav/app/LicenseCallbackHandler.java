/*
 * License-check callback that reports the outcome to the engine and then lets the licensed
 * activity go on with startup. A message is sent only when the licensed activity has license
 * messages enabled and its test check passes. The allowed result sends code 602, the not-allowed
 * and unconfirmed results send 604, and the error result goes through the unconfirmed path. The
 * package name chooses which messages are posted, and a failed post sets the activity's
 * licenseRestricted flag.
 */
package com.calvitec.twonav.app;

import android.util.Log;

import com.android.vending.licensing.l;
import com.android.vending.licensing.m;

import java.util.GregorianCalendar;
import java.util.Random;

class LicenseCallbackHandler implements l {
	/**
	 * Used to post engine messages and to read the package name.
	 */
	final TwoNavActivity activity;
    /**
     * Holds the flags read here and takes the restriction result and the startup call.
     */
    TwoNavActivity licensedActivity;

    public LicenseCallbackHandler(TwoNavActivity activity, TwoNavActivity licensedActivity) {
		this.activity = activity;
        this.licensedActivity = licensedActivity;
    }

    /**
     * Posts one message whose two parameters add up to baseParam1. A jitter from 0 to 1999, drawn
     * from a generator seeded with the current time, is subtracted from the first parameter and
     * passed as the second. For a base of 975 and a jitter of 300, the engine gets 675 and 300.
     * Returns whatever the post returns.
     */
    private boolean postMessageWithJitter(int messageId, int baseParam1) {
        Random generator = new Random(GregorianCalendar.getInstance().getTimeInMillis());
        int jitter = generator.nextInt(2000);
        return activity.PDAUIEnginePostMessage(messageId, baseParam1 - jitter, jitter);
    }

    /**
     * Second gate beside licenseMessagesEnabled; every result path checks both before sending
     * anything.
     */
    private boolean canSendMessages() {
        return licensedActivity.googleTestEnabled();
    }

    /**
     * The first two package names post one message, and the next two post two each. Any other
     * package posts nothing and counts as success. Because of &&, a failed first post skips the
     * second one.
     */
    private void sendLicenseMessages(int LicenseWMMSG) {
        boolean licenseMessages;
        if (activity.getApplicationContext().getPackageName().equals("com.calvitec.twonavfull") ||
                activity.getApplicationContext().getPackageName().equals("com.calvitec.twonav.app")) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "SendMessages TNF" + LicenseWMMSG);
            licenseMessages = 
                              postMessageWithJitter(LicenseWMMSG, 975);
        } else if (activity.getApplicationContext().getPackageName().equals("com.mapnav.full.centroametica")) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "SendMessages MEF" + LicenseWMMSG);
            licenseMessages = 
                              postMessageWithJitter(LicenseWMMSG, 996) &&
                              postMessageWithJitter(LicenseWMMSG, 1557);
        } else if (activity.getApplicationContext().getPackageName().equals("com.calvitec.twonavtourism.MenorcaCamiCavalls.full")) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "SendMessages MEF" + LicenseWMMSG);
            licenseMessages = 
                              postMessageWithJitter(LicenseWMMSG, 971) &&
                              postMessageWithJitter(LicenseWMMSG, 1721);
        } else { // other packages send no license messages
            licenseMessages = true;
        }
        // A failed post marks the licensed activity as restricted, and full success clears the
        // flag.
        licensedActivity.licenseRestricted = !licenseMessages;
    }

    @Override
    public final void a() {
        if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback Allow");
        if (licensedActivity.licenseMessagesEnabled && canSendMessages()) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
            sendLicenseMessages(602);
        }
        licensedActivity.continueStartup();
    }

    @Override
    public final void b() {
        if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback don't Allow");

        if (licensedActivity.licenseMessagesEnabled && canSendMessages()) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
            sendLicenseMessages(604);
        }
        licensedActivity.continueStartup();
    }

    @Override
    public final void a(m reason) {
        // Only the reason's name is used, for the debug log.
        if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback Error " + reason.name());
        c(); // treated the same as an unconfirmed license
        licensedActivity.continueStartup();
    }
    
    @Override
    public final void c() { // an unconfirmed license is handled as not allowed
        if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback don't know if Allow");
        if (licensedActivity.licenseMessagesEnabled && canSendMessages()) {
            if (TwoNavActivity.settings.debug) Log.v("twonav", "MyLicenseCheckerCallback SendMessages");
            sendLicenseMessages(604);
        }
        licensedActivity.continueStartup();
    }
}
