/*
 * Buffers characters until a newline, then emits them as one verbose entry tagged GLSurfaceView;
 * flush and close also emit a partial line, empty lines are skipped, and a carriage return stays
 * in the text.
 */
package com.calvitec.twonav;

import android.util.Log;

import java.io.Writer;

/**
 * Writer that sends each completed line to the verbose log.
 */
final class LogWriter extends Writer {

    @Override public void close() {
        flushBuilder();
    }

    @Override public void flush() {
        flushBuilder();
    }

    @Override public void write(char[] buf, int offset, int count) {
        for(int i = 0; i < count; i++) {
            char c = buf[offset + i];
            if ( c == '\n') {
                flushBuilder();
            }
            else {
                buff.append(c);
            }
        }
    }

    /**
     * Example: writing "ab\ncd" logs "ab" at once and keeps "cd" until the next newline, flush or
     * close.
     */
    private void flushBuilder() {
        if (buff.length() > 0) {
            Log.v("GLSurfaceView", buff.toString());
            buff.delete(0, buff.length());
        }
    }

    private StringBuilder buff = new StringBuilder();
}
