package com.calvitec.twonav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Entry point for share and view intents; payloads are read but not acted on yet.
 */
public class FilesReceiver extends Activity {

    public FilesReceiver() {
        // Logging follows a fresh AppSettings instance built on each construction.
        if (new AppSettings().debug) Log.i("twonav", "FilesReceiver CONSTRUCT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Without a MIME type no branch runs.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                intent.getStringExtra(Intent.EXTRA_TEXT); // text is read but not used
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                intent.getStringExtra(Intent.EXTRA_TEXT); // text is read but not used
            }
        } else if (Intent.ACTION_VIEW.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // For a view intent, the stream extra is read only when the type is text/plain.
                intent.getParcelableExtra(Intent.EXTRA_STREAM); // stream is read but not used
            }
        }
    }

}
