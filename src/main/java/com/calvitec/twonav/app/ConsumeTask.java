/*
 * Runnable that hands its stored argument to the activity's billing manager for consumption;
 * billingManager must already exist when it runs.
 */
package com.calvitec.twonav.app;

final class ConsumeTask implements Runnable {

    final String arg;
    final TwoNavJNI jni;

    ConsumeTask(final TwoNavJNI twoNavJNI, final String arg2) {
        this.jni = twoNavJNI;
        this.arg = arg2;
    }

    @Override
    public final void run() {
            jni.activity.billingManager.consume(arg);
    }
}
