/*
 * Carries one notification's state and four strings across a Parcel. writeToParcel writes the
 * state as its ordinal and then the four strings, and the Parcel constructor reads them back in
 * that same order, so the two must always change together.
 */
package com.calvitec.twonav;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone notification, posted or removed, as NotificationBridge broadcasts it
 * (extra "TwoNavNotificationEvent" of TN_NOTIFICATIONS_EVENTS).
 */
public class TwoNavNotificationEvent implements Parcelable {

    /**
     * Android looks this field up by its name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new NotificationEventCreator();

    private final NotificationState state;
    private final String packageName;
    private final String ticker;
    private final String title;
    private final String description;

    public TwoNavNotificationEvent(NotificationState state, String pkg, String ticker, String title, String description) {
        this.state = state;
        this.packageName = pkg;
        this.ticker = ticker;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public TwoNavNotificationEvent(Parcel parcel) {
        // values()[ordinal] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum,
        // and reordering the NotificationState constants changes what earlier parcels decode to.
        state = NotificationState.values()[parcel.readInt()];
        packageName = parcel.readString();
        ticker = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
    }

    public NotificationState getState() {
        return state;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // state must be non-null here, since ordinal() on null throws NullPointerException; the
        // strings may be null, because writeString and readString carry null through.
        parcel.writeInt(state.ordinal());
        parcel.writeString(packageName);
        parcel.writeString(ticker);
        parcel.writeString(title);
        parcel.writeString(description);
    }
}
