/*
 * Device kinds whose ordinal is reported to the app and decoded by BaseSensor.toDeviceType.
 */
package com.calvitec.twonav.bluetooth;

public enum BleDeviceType {
    HEART_RATE,
    CADENCE_AND_CYCLING_SPEED,
    CADENCE,
    CYCLING_SPEED,
    NOTIFICATIONS
}
