package com.calvitec.common;

/**
 * Receives the progress of a transfer; answering false cancels it.
 */
public interface MonitorCallback {

    /**
     * done and total are in bytes (total 0 or less when unknown), text is the progress text,
     * name the file's bare name and monitor the id the transfer was tagged with.
     */
    public boolean onProgress(int done, int total, String text, String name, int monitor);
}
