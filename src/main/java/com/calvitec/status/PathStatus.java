/*
 * Path states, each carrying a short code: 0, 1 or 255.
 */
package com.calvitec.status;

public enum PathStatus {
    NORMAL((short) 0),
    IRREGULAR((short) 1),
    INVALID((short) 255);
    protected short code;

    private PathStatus(short code) {
        this.code = code;
    }

}
