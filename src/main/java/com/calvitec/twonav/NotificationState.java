package com.calvitec.twonav;

/**
 * States that a notification event can report.
 */
public enum NotificationState {
    NONE, POSTED, REMOVED;
}
