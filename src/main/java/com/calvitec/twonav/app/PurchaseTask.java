/*
 * Runnable that starts a purchase of its stored argument through the activity's billing manager,
 * which must already exist when it runs.
 */
package com.calvitec.twonav.app;

final class PurchaseTask implements Runnable {

    final String arg;
    final TwoNavJNI jni;
    
    PurchaseTask(final TwoNavJNI twoNavJNI, final String arg2) {
        jni = twoNavJNI;
        arg = arg2;
    }

    @Override
    public final void run() {

            jni.activity.billingManager.purchase(arg);

    }
}
