/*
 * Uncaught-exception handler that passes each throwable it receives to
 * TwoNavApplication.handleFatalError, which logs it and ends the process with status 1.
 */
package com.calvitec.twonav.app;

final class CrashHandler implements Thread.UncaughtExceptionHandler 
{
    final TwoNavApplication application;

    CrashHandler(TwoNavApplication application) 
    { 
        this.application = application; 
    }

    @Override
    public final void uncaughtException(final Thread t, final Throwable ex) 
    {
    	TwoNavApplication.handleFatalError(ex);
    }
}
