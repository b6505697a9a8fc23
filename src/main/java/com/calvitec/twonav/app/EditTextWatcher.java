package com.calvitec.twonav.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Forwards edits of the overlay text box to the engine. Only onTextChanged does anything.
 */
class EditTextWatcher implements TextWatcher {
	private final TwoNavActivity activity;

	EditTextWatcher(TwoNavActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Check the new typed characters and sends messages to engine accordingly
     * <p/>
     * If an enter character was typed, an enter key press is sent to the engine
     * <p/>
     * Otherwise the modified text is sent to the engine
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean bIsEnter = false;
        int intReturnKey;

        // Only the inserted range [start, start + count) is scanned, so a newline already in the
        // text is never reported again.
        final int i = start + count;
        int pos;
        for (pos = start; pos < i; pos++) {
            if (s.charAt(pos) == '\n') {
                bIsEnter = true;
                // Only the first newline in the inserted range is removed and reported. Any later
                // ones stay in the text.
                break;
            }
        }

        if (bIsEnter)
        // set the text without the enter caracter
        {
            activity.editText.setText(TextUtils.concat(s.subSequence(0, pos), s.subSequence(pos + 1, s.length())));
            // set the cursor position where the enter caracter was
            activity.editText.setSelection(pos);

            intReturnKey = TwoNavActivity.CreateMessageData(new KeyEvent(66, KeyEvent.KEYCODE_ENTER));
            Log.e("twonav", "PGJ Sending POSTMESSAGE");
            // send key down and key up of the enter key to the engine
            activity.PDAUIEnginePostMessage(256, intReturnKey, 0);
            activity.PDAUIEnginePostMessage(257, intReturnKey, 0);
        } else  // Modify text case
        {
            // The whole current text is sent, not just the changed part. The engine receives the
            // full value on every edit.
            activity.PDAUIEnginePostMessageString(1029, "compeEngine_modifyTextBoxValue", s.toString());
        }
    }
}
