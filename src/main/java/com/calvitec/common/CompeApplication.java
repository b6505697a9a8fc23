/*
 * Holds the push messaging session in static fields shared by the whole process. startSession
 * marks it open and connected. restoreSession swaps the session in but marks it not open.
 * clearSession drops it and marks it disconnected, leaving the open flag unchanged.
 */
package com.calvitec.common;

import android.app.Application;

public class CompeApplication extends Application {

    private static boolean sessionOpen = false;
    private static boolean connected = false;
    private static AppSession session = null;

    public static void startSession(AppSession tnsession) {
        session = tnsession;
        sessionOpen = true;
        connected = true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void restoreSession(AppSession tnsession) {
        session = tnsession;
        sessionOpen = false;
    }

    public static boolean isSessionOpen() {
        return sessionOpen;
    }

    public static void clearSession() {
        session = null;
        connected = false;
    }

    public static AppSession getSession() {
        return session;
    }
}
