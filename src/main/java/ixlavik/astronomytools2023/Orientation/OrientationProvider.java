/*
 * Sensor bridge for the level screen: startListening stores the listener and registers for
 * accelerometer and magnetometer events, and stopListening drops both. Each event updates one
 * stored vector. Once both sensors have reported, every further event rebuilds the rotation
 * matrix, converts it to degrees, subtracts the calibration and reports the result together with
 * the hold from orientationOf. The latest raw angles are kept so that saveCalibration can make
 * them the new zero, which lives in shared preferences and is reloaded by the constructor.
 */
package ixlavik.astronomytools2023.Orientation;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer and magnetometer readings into azimuth, pitch and roll in degrees, less the
 * saved calibration, and hands them to an OrientationListener.
 */
public class OrientationProvider implements SensorEventListener {

    // The preferences file that CompassActivity uses too.
    private static final String PREFS = "AstronomyTools";
    private static final String PREF_PITCH = "level_calibration_pitch";
    private static final String PREF_ROLL = "level_calibration_roll";
    // Past this tilt, in degrees, the device stands on an edge instead of lying flat.
    private static final float EDGE_ANGLE = 45f;

    private final SensorManager sensorManager;
    private final SharedPreferences prefs;
    private OrientationListener listener;

    /**
     * The flags stay false until each sensor has reported once, so no angle is ever computed from
     * an unfilled vector.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean gravitySet = false;
    private boolean geomagneticSet = false;
    /**
     * Holds a 3 × 3 matrix in row order, filled by getRotationMatrix; the inclination matrix is
     * not needed, so null is passed for it.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] angles = new float[3];

    private float rawPitch, rawRoll;
    private float calibrationPitch, calibrationRoll;

    public OrientationProvider(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing stored both values read as 0, so an uncalibrated device reports its raw
        // angles.
        calibrationPitch = prefs.getFloat(PREF_PITCH, 0f);
        calibrationRoll = prefs.getFloat(PREF_ROLL, 0f);
    }

    public void startListening(OrientationListener listener) {
        this.listener = listener;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Stores the current raw pitch and roll as the new zero.
     */
    public void saveCalibration() {
        // commit writes at once and returns whether it worked, and the in-memory zero changes only
        // on success, so the fields match what was stored. Before the first full reading the raw
        // values are still 0, so a save then stores a zero calibration.
        boolean stored = prefs.edit().putFloat(PREF_PITCH, rawPitch).putFloat(PREF_ROLL, rawRoll).commit();
        if (stored) {
            calibrationPitch = rawPitch;
            calibrationRoll = rawRoll;
        }
        listener.onCalibrationSaved(stored);
    }

    public void resetCalibration() {
        boolean stored = prefs.edit().remove(PREF_PITCH).remove(PREF_ROLL).commit();
        if (stored) {
            calibrationPitch = 0f;
            calibrationRoll = 0f;
        }
        listener.onCalibrationReset(stored);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            gravitySet = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            geomagneticSet = true;
        }
        if (!gravitySet || !geomagneticSet
                || !SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, angles);
        // getOrientation gives radians in the order azimuth, pitch, roll, and only pitch and roll
        // are calibrated.
        float azimuth = (float) Math.toDegrees(angles[0]);
        rawPitch = (float) Math.toDegrees(angles[1]);
        rawRoll = (float) Math.toDegrees(angles[2]);
        // A raw pitch of -30 with a stored zero of -30 reports 0.
        float pitch = rawPitch - calibrationPitch;
        float roll = rawRoll - calibrationRoll;
        listener.onOrientationChanged(orientationOf(pitch, roll), azimuth, pitch, roll);
    }

    /**
     * Pitch is -90 with the top edge up and roll -90 with the left edge down (Android's signs).
     * A roll near ±180 is the device lying face down, which counts as flat.
     */
    static Orientation orientationOf(float pitch, float roll) {
        // Pitch is tested first, so a device both pitched and rolled past 45° counts as TOP or
        // BOTTOM. A pitch of -90 gives BOTTOM and a roll of -90 gives LEFT. A roll of -170 lies
        // outside -135..-45 and counts as FLAT.
        if (pitch < -EDGE_ANGLE) return Orientation.BOTTOM;
        if (pitch > EDGE_ANGLE) return Orientation.TOP;
        if (roll < -EDGE_ANGLE && roll > EDGE_ANGLE - 180) return Orientation.LEFT;
        if (roll > EDGE_ANGLE && roll < 180 - EDGE_ANGLE) return Orientation.RIGHT;
        return Orientation.FLAT;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
