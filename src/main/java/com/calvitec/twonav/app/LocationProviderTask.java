/*
 * Runnable that turns GPS on or off through the activity's location controller, passing the enable
 * flag chosen at construction with the LocationManager fetched at run time.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.location.LocationManager;

final class LocationProviderTask implements Runnable
{
    final TwoNavJNI jni;
    final boolean enable;

    LocationProviderTask(final TwoNavJNI twoNavJNI, final boolean enable)
    {
        this.jni = twoNavJNI;
        this.enable = enable;

    }

    @Override
    public final void run()
    {
        LocationManager manager = (LocationManager) jni.activity.getSystemService( Context.LOCATION_SERVICE );
        jni.activity.locationController.setGpsEnabled(enable, manager);
    }
}
