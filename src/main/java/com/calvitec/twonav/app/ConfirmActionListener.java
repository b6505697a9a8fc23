/*
 * Dialog click listener that keeps a ROM version number, version name and file from construction
 * and, when its button is pressed, asks the activity to download that ROM.
 */
package com.calvitec.twonav.app;

import android.content.DialogInterface;

final class ConfirmActionListener implements DialogInterface.OnClickListener
{

    final TwoNavActivity activity;
    final Integer versionNumber;
    final String versionName;
    final String file;

    ConfirmActionListener(final TwoNavActivity activity, final Integer versionNumber, final String versionName, final String file)
    {
        this.activity = activity;
        this.versionNumber = versionNumber;
        this.versionName = versionName;
        this.file = file;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Unboxes versionNumber and passes all three values to downloadRom, which sends them as
        // extras of a downloadrom broadcast.
        activity.downloadRom(versionNumber.intValue(), versionName, file);
    }
}
