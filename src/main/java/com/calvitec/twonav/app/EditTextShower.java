/*
 * Runnable that shows or hides the activity's edit box, using state the activity sets before
 * posting it: a visibility flag, a box id, the text value and four margins. When the box is to be
 * visible, it prepares the box and fills in its text. It then positions the box from the top edge,
 * brings it to the front, gives it focus with the cursor at the end, and forces the soft keyboard
 * open. Otherwise it only hides the box.
 */
package com.calvitec.twonav.app;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EditTextShower implements Runnable {
	private final TwoNavActivity activity;

	EditTextShower(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.editTextVisible) {
            // The hiding branch allows for a null editText, so the box is prepared here before
            // anything below uses it.
            activity.prepareEditText(activity.editTextBoxId);
            activity.editText.setText(activity.editTextValue);

            // With TOP gravity, the margins below measure from the container's top edge.
            activity.editTextLayoutParams.gravity = Gravity.TOP;

            // apply left, top, right, bottom
            activity.editTextLayoutParams.setMargins(activity.editTextLeft, activity.editTextTop, activity.editTextRight, activity.editTextBottom);

            Log.e("twonav", "***** edittext " + activity.editTextLeft + " " +activity.editTextTop + " " + activity.editTextRight + " " +activity.editTextBottom + " ");
            activity.editText.setLayoutParams(activity.editTextLayoutParams);

            activity.editText.bringToFront();
            activity.editText.setSelection(activity.editText.getText().length());
            activity.editText.setVisibility(View.VISIBLE);

            activity.editText.requestFocus();
            // The cursor is moved to the end again once focus has been requested.
            activity.editText.setSelection(activity.editText.getText().length());
            mgr.showSoftInput(activity.editText, InputMethodManager.SHOW_FORCED);
        } else {
            // The box may never have been created, in which case there is nothing to hide.
            if (activity.editText != null) {
                activity.editText.setVisibility(View.GONE);
            }
        }
    }
}
