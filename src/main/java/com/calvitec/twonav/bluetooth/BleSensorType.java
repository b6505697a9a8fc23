/*
 * Sensor kinds without the combined entry; BaseSensor.toSensorType decodes their ordinals.
 */
package com.calvitec.twonav.bluetooth;

public enum BleSensorType {
    HEART_RATE,
    CADENCE,
    CYCLING_SPEED,
    NOTIFICATIONS
}
