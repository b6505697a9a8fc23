package com.calvitec.common;

/**
 * Switches read by HttpTransfer: debug adds the failure tags to the results and logs each step,
 * resumeDownloads makes file downloads go through a ".part" file that a later download resumes.
 */
public class TransferSettings {

    public boolean debug = false;
    public boolean active = false;
    /**
     * Off by default, so downloads do not go through a ".part" file.
     */
    public boolean resumeDownloads = false;
}
