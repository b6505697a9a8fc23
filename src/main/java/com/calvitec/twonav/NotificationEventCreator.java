/*
 * Rebuilds TwoNavNotificationEvent objects from a Parcel through their parcel constructor, and
 * allocates typed arrays of a given size.
 */
package com.calvitec.twonav;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationEventCreator implements Parcelable.Creator
{
	NotificationEventCreator()
    {
    }

    @Override
	public final TwoNavNotificationEvent createFromParcel(Parcel parcel)
    {
        return new TwoNavNotificationEvent(parcel);
    }

    @Override
	public final TwoNavNotificationEvent[] newArray(int i)
    {
        return new TwoNavNotificationEvent[i];
    }
}
