package com.calvitec.common;

import android.app.Activity;

/**
 * Session that the push messaging code works with
 */
public interface AppSession {

    /**
     * returns the activity of the session
     */
    public Activity getActivity();

    /**
     * delivers a received message and its payload
     */
    public void deliverMessage(String msg, String pr);

    /**
     * receives the new registration id
     */
    public void setRegistrationId(String regid);

    /**
     * returns the GCM sender id
     */
    public String getSenderId();

}
