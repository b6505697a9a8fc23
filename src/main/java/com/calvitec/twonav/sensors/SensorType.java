package com.calvitec.twonav.sensors;

/**
 * Kinds of sensor the app switches on (see SensorTypeSwitchMap); the order is the one that map
 * lists.
 */
public enum SensorType {
    CADENCE,
    CYCLING_SPEED,
    HEART_RATE,
    NOTIFICATIONS
}
