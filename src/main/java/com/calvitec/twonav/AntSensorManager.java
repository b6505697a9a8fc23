/*
 * Keeps the latest ANT+ sensor readings in public float fields, with -1 meaning no reading, and
 * holds one connection handle per sensor family: heart rate, cadence, speed and bike power.
 * Callers name a sensor by an integer channel id, which sensorTypeOf maps to a SensorDataType.
 * startConnecting flags the family as connecting, disconnects it, then posts SensorConnectRunnable
 * to the UI thread. connectDevice opens handles whose result listeners later set the Pcc fields
 * and clear the flag on SUCCESS. Reading callbacks such as CrankCadenceListener post tasks through
 * the activity's runOnUiThread that write the value fields, and getCachedValue reads them back.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.cr;
import com.dsi.ant.plugins.antplus.pcc.dn;
import com.dsi.ant.plugins.antplus.pcc.dq;
import com.dsi.ant.plugins.antplus.pcc.ds;

import java.util.EnumSet;

/**
 * Handles the interfacing for all ANT+ sensors
 */
public final class AntSensorManager {
    dn deviceSearch;
    // Sensors
    cr hrmPcc = null;
    /**
     * The connection fields are the values returned by the calls in connectDevice; closeAll and
     * disconnectDevice call c() on them. They are separate from the Pcc fields, which the result
     * listeners set on SUCCESS and which HeartRateDeathTask and CadenceDeathTask null on DEAD.
     */
    protected com.dsi.ant.plugins.antplus.pccbase.aa hrmConnection = null;
    com.dsi.ant.plugins.antplus.pcc.a_2 cadencePcc = null;
    com.dsi.ant.plugins.antplus.pccbase.aa cadenceConnection = null;
    com.dsi.ant.plugins.antplus.pcc.ai speedPcc = null;
    com.dsi.ant.plugins.antplus.pccbase.aa speedConnection = null;
    AntPlusBikePowerPcc powerPcc = null;
    com.dsi.ant.plugins.antplus.pccbase.aa powerConnection = null;
    /**
     * Wheel circumference in millimetres; SpeedResultListener divides it by 1000, so the default
     * 2068 reaches SpeedListener as about 2.068.
     */
    float wheelCircumferenceMm = 2068;
    /**
     * -1 means no reading. Every field starts there, and disconnectDevice resets its family to it.
     * getCachedValue also reports 0 as -1.
     */
    public float heartRate = -1;
    public float cadence = -1;
    public float speed = -1;
    public float calculatedPower = -1;
    public float leftTorqueEffectiveness = -1, rightTorqueEffectiveness = -1;
    public float leftPedalSmoothness = -1, rightPedalSmoothness = -1;
    public float instantaneousCadence = -1;
    public float pedalPower = -1;
    public float accumulatedPower = -1;
    public float instantaneousPower = -1;
    public float calculatedCrankCadence = -1;
    
    // State   
    boolean enabled = true;
    /**
     * Set by startConnecting and cleared only by the matching result listener on SUCCESS, so a
     * failed result leaves the flag true.
     */
    boolean heartRateConnecting = false;
    boolean cadenceConnecting = false;
    boolean speedConnecting = false;
    boolean powerConnecting = false;
    // Activity
    TwoNavActivity activity;
    public AntSensorManager(TwoNavActivity activity) {
	this.activity = activity;
	// enabled is true only when this call returns a positive number; the field's initial true is
	// always overwritten here.
	enabled = com.dsi.ant.plugins.antplus.pcc.controls.pccbase.a_2.a(activity.getBaseContext()) > 0;
    }


    /**
     * Expands a channel id into the device types that can supply it. For example, id 1 (CADENCE)
     * yields {BIKE_CADENCE, BIKE_SPDCAD}, because connectDevice serves BIKE_SPDCAD through both
     * the cadence and speed handles. Any id from 3 to 13 yields {BIKE_POWER}, and an unknown id
     * such as 20 falls back to HEART_RATE and yields {HEARTRATE}.
     */
    protected static EnumSet sensorTypesFor(int channelId) {
        EnumSet sensorTypes = EnumSet.noneOf(com.dsi.ant.plugins.antplus.pcc.a.e.class);
        SensorDataType mSensorDataType = sensorTypeOf(channelId);
        switch (mSensorDataType) {
        case HEART_RATE:
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.HEARTRATE);
            break;
        case CADENCE:
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE);
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPDCAD);
            break;
        case CYCLING_SPEED:
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD);
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPDCAD);
            break;
        case POW_CALCULATED_POWER:
        case POW_LEFT_TORQUE_EFFECTIVENESS:
        case POW_RIGHT_TORQUE_EFFECTIVENESS:
        case POW_LEFT_PEDAL_SMOOTHNESS:
        case POW_RIGHT_PEDAL_SMOOTHNESS:
        case POW_INSTANTANEOUS_CADENCE:
        case POW_PEDAL_POWER:
        case POW_ACCUMULATED_POWER:
        case POW_INSTANTANEOUS_POWER:
        case POW_CALCULATED_CRANK_CADENCE:
        case POW_OCA_VALUE:
            sensorTypes.add(com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_POWER);
            break;
        }
        return sensorTypes;
    }
    
    /**
     * Ids 0, 1 and 2 map to heart rate, cadence and speed, and ids 3 to 13 map to the power
     * metrics. Any other id, including a negative one, keeps the HEART_RATE default, so
     * getCachedValue(99) returns heartRate and disconnectDevice(99) acts on the heart-rate handle.
     */
    private static SensorDataType sensorTypeOf(int channelId) {
        SensorDataType mSensorDataType = SensorDataType.HEART_RATE;
        switch (channelId) {
        case 0:
            mSensorDataType = SensorDataType.HEART_RATE;
            break;
        case 1:
            mSensorDataType = SensorDataType.CADENCE;
            break;
        case 2:
            mSensorDataType = SensorDataType.CYCLING_SPEED;
            break;
        case 3:
            mSensorDataType = SensorDataType.POW_CALCULATED_POWER;
            break;
        case 4:
            mSensorDataType = SensorDataType.POW_LEFT_TORQUE_EFFECTIVENESS;
            break;
        case 5:
            mSensorDataType = SensorDataType.POW_RIGHT_TORQUE_EFFECTIVENESS;
            break;
        case 6:
            mSensorDataType = SensorDataType.POW_LEFT_PEDAL_SMOOTHNESS;
            break;
        case 7:
            mSensorDataType = SensorDataType.POW_RIGHT_PEDAL_SMOOTHNESS;
            break;
        case 8:
            mSensorDataType = SensorDataType.POW_INSTANTANEOUS_CADENCE;
            break;
        case 9:
            mSensorDataType = SensorDataType.POW_PEDAL_POWER;
            break;
        case 10:
            mSensorDataType = SensorDataType.POW_ACCUMULATED_POWER;
            break;
        case 11:
            mSensorDataType = SensorDataType.POW_INSTANTANEOUS_POWER;
            break;
        case 12:
            mSensorDataType = SensorDataType.POW_CALCULATED_CRANK_CADENCE;
            break;
        case 13:
            mSensorDataType = SensorDataType.POW_OCA_VALUE;
            break;
        }
        return mSensorDataType;
    }
    
    /**
     * Stores the handle returned for the given type and device number in the matching connection
     * field. BIKE_SPDCAD opens both cadence and speed for the same device number, passing true as
     * the third argument, and uses the cadence and speed result and death listeners. A type that
     * no branch matches does nothing.
     */
    public final void connectDevice(com.dsi.ant.plugins.antplus.pcc.a.e deviceType, int deviceNumber) {
    if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT ANT_ConnectDevice " + deviceType + "/" + deviceNumber);
    
    if (deviceType == com.dsi.ant.plugins.antplus.pcc.a.e.HEARTRATE) {
        hrmConnection = cr.a(activity, deviceNumber, hrmResultListener, hrmDeathListener);
    } else if (deviceType == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_CADENCE) {
        cadenceConnection = com.dsi.ant.plugins.antplus.pcc.a_2.a(activity, deviceNumber, false, cadenceResultListener, cadenceDeathListener);
    } else if (deviceType == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPD) {
        speedConnection = com.dsi.ant.plugins.antplus.pcc.ai.a(activity, deviceNumber, false, speedResultListener, speedDeathListener);
    } else if (deviceType == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_SPDCAD) {
        cadenceConnection = com.dsi.ant.plugins.antplus.pcc.a_2.a(activity, deviceNumber, true, cadenceResultListener, cadenceDeathListener);
        speedConnection = com.dsi.ant.plugins.antplus.pcc.ai.a(activity, deviceNumber, true, speedResultListener, speedDeathListener);
    } else if (deviceType == com.dsi.ant.plugins.antplus.pcc.a.e.BIKE_POWER) {
        powerConnection = AntPlusBikePowerPcc.a(activity, deviceNumber, powerResultListener, powerDeathListener);
    }
}
    
    dq rssiListener = new RssiListener(this);
    
    /**
     * Each listener is created once with the manager and reused for every connection, so a
     * reconnect sends its results and deaths to the same objects.
     */
    protected com.dsi.ant.plugins.antplus.pccbase.g hrmResultListener = new HeartRateResultListener(this); 
    protected com.dsi.ant.plugins.antplus.pccbase.g cadenceResultListener = new CadenceResultListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.g speedResultListener = new SpeedResultListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.g powerResultListener = new PowerResultListener(this);
    
    
    /**
     * The heart-rate and cadence death listeners post every state change to the UI thread. Their
     * tasks act only on DEAD, nulling the Pcc field but keeping the connection handle and the last
     * readings.
     */
    protected com.dsi.ant.plugins.antplus.pccbase.f hrmDeathListener = new HeartRateDeathListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f cadenceDeathListener = new CadenceDeathListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f speedDeathListener = new SpeedDeathListener(this);
    protected com.dsi.ant.plugins.antplus.pccbase.f powerDeathListener = new PowerDeathListener(this);

    
    public final boolean isEnabled() {
    	return enabled;
    }
    
	/**
	 * Example: id 5 maps to POW_RIGHT_TORQUE_EFFECTIVENESS, so powerConnecting is set, and if a
	 * power handle is held every power field is reset to -1. The method returns false on every
	 * path; success is reported only later, through the result listeners' ServerCommand.
	 */
	public final boolean startConnecting(int deviceType) {
		if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT ANT_ConnectDevice " + deviceType);
		
       
        switch (AntSensorManager.sensorTypeOf(deviceType)) {
            case HEART_RATE:    heartRateConnecting = true;		break;
            case CADENCE:       cadenceConnecting = true;		break;
            case CYCLING_SPEED: speedConnecting = true;		    break;
            case POW_CALCULATED_POWER:
                case POW_LEFT_TORQUE_EFFECTIVENESS:
                case POW_RIGHT_TORQUE_EFFECTIVENESS:
                case POW_LEFT_PEDAL_SMOOTHNESS:
                case POW_RIGHT_PEDAL_SMOOTHNESS:
                case POW_INSTANTANEOUS_CADENCE:
                case POW_PEDAL_POWER:
                case POW_ACCUMULATED_POWER:
                case POW_INSTANTANEOUS_POWER:
                case POW_CALCULATED_CRANK_CADENCE:
                case POW_OCA_VALUE: powerConnecting = true;		break;
		}
		
		// Disconnecting comes first, so c() is called on any held handle and its readings are
		// cleared before the connect task runs. runOnUiThread runs that task at once when the
		// caller is already on the UI thread.
		disconnectDevice(deviceType);
		activity.runOnUiThread(new SensorConnectRunnable(this, deviceType));
        
        return false;
	}

	
    /**
     * Calls c() on each non-null handle. Unlike disconnectDevice, it leaves the fields holding
     * their references and the readings at their last values.
     */
    public final void closeAll() {
        if (hrmConnection != null) {
            hrmConnection.c();
        }
        if (cadenceConnection != null) {
            cadenceConnection.c();
        }
        if (speedConnection != null) {
            speedConnection.c();
        }
        if (powerConnection != null) {
            powerConnection.c();
        }
    }

    /**
     * When the family's handle is null nothing changes, so earlier readings stay. The handle field
     * is not nulled, so a second call invokes c() on the same object again. The method always
     * returns true.
     */
    public final boolean disconnectDevice(int sensorType) {
    	if (TwoNavActivity.settings.debug) Log.i("ANT+", "TwoNavANT ANT_DisconnectDevice " + sensorType);
        
        switch (AntSensorManager.sensorTypeOf(sensorType)){
        case HEART_RATE:
            if (hrmConnection != null) {
                hrmConnection.c();
                heartRate = -1;
            }
            break;
        case CADENCE:
            if (cadenceConnection != null) {
                cadenceConnection.c();
                cadence = -1;
            }
            break;
        case CYCLING_SPEED:
            if (speedConnection != null) {
                speedConnection.c();
                speed = -1;
            }
            break;
        case POW_CALCULATED_POWER:
                case POW_LEFT_TORQUE_EFFECTIVENESS:
                case POW_RIGHT_TORQUE_EFFECTIVENESS:
                case POW_LEFT_PEDAL_SMOOTHNESS:
                case POW_RIGHT_PEDAL_SMOOTHNESS:
                case POW_INSTANTANEOUS_CADENCE:
                case POW_PEDAL_POWER:
                case POW_ACCUMULATED_POWER:
                case POW_INSTANTANEOUS_POWER:
                case POW_CALCULATED_CRANK_CADENCE:
                case POW_OCA_VALUE:
            // One power handle feeds all ten power fields, so any power id resets every one of
            // them; POW_OCA_VALUE has no field of its own.
            if (powerConnection != null) {
                powerConnection.c();

                calculatedPower = -1;
                leftTorqueEffectiveness = -1;
                rightTorqueEffectiveness = -1;
                leftPedalSmoothness = -1;
                rightPedalSmoothness = -1;
                instantaneousCadence = -1;
                pedalPower = -1;
                accumulatedPower = -1;
                instantaneousPower = -1;
                calculatedCrankCadence = -1;
            }
            break;
        }
        return true;
    }
    
    /**
     * Grab a cached sensor value, or -1 if none is available
     */
    public final float getCachedValue(int deviceType) {
        // A reading is returned only when it is strictly positive, so a real 0, such as zero
        // power, comes back as -1 exactly like a missing reading. POW_OCA_VALUE always returns -1.
        final SensorDataType sensorType = sensorTypeOf(deviceType);
        
        switch (sensorType) {
        case HEART_RATE: if (heartRate > 0) return heartRate; break;
        case CADENCE: if (cadence > 0) return cadence; break; 
        case CYCLING_SPEED: if (speed > 0) return speed; break;
        case POW_CALCULATED_POWER: if (calculatedPower > 0) return calculatedPower; break;
        case POW_LEFT_TORQUE_EFFECTIVENESS: if (leftTorqueEffectiveness > 0) return leftTorqueEffectiveness; break;
        case POW_RIGHT_TORQUE_EFFECTIVENESS: if (rightTorqueEffectiveness > 0) return rightTorqueEffectiveness; break;
        case POW_LEFT_PEDAL_SMOOTHNESS: if (leftPedalSmoothness > 0) return leftPedalSmoothness; break;
        case POW_RIGHT_PEDAL_SMOOTHNESS: if (rightPedalSmoothness > 0) return rightPedalSmoothness; break;
        case POW_INSTANTANEOUS_CADENCE: if (instantaneousCadence > 0) return instantaneousCadence; break;
        case POW_PEDAL_POWER: if (pedalPower > 0) return pedalPower; break;
        case POW_ACCUMULATED_POWER: if (accumulatedPower > 0) return accumulatedPower; break;
        case POW_INSTANTANEOUS_POWER: if (instantaneousPower > 0) return instantaneousPower; break;
        case POW_CALCULATED_CRANK_CADENCE: if (calculatedCrankCadence > 0) return calculatedCrankCadence; break;
        case POW_OCA_VALUE: 
            break;
        }
        // No such value
        return -1;
    }
    
    ds stateListener = new SearchCallback(this); 
    
    
}
