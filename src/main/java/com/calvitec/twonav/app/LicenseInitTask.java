/*
 * Runnable that creates the activity's BillingManager once, from a fixed key string and a
 * one-element argument array, and leaves an existing manager untouched.
 */
package com.calvitec.twonav.app;

import com.calvitec.twonav.BillingManager;

final class LicenseInitTask implements Runnable {

    final TwoNavJNI jni;
    LicenseInitTask(final TwoNavJNI twoNavJNI) {
        this.jni = twoNavJNI;
    }
    
    
    @Override
    public final void run() {
        
        // The null check makes repeated runs harmless; ConsumeTask and PurchaseTask rely on the
        // manager created here.
        if(jni.activity.billingManager == null)
        {
            
            String[] args = new String[1];
            args[0] = "dummy";
            
            String key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        	
            jni.activity.billingManager = new BillingManager(jni.activity, key, args);
        }
    }
}
