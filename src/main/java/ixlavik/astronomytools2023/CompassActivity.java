/*
 * Turns the device into a compass. Accelerometer and magnetometer events are smoothed into two
 * shared arrays, and at most once every 16 ms a heading in degrees is derived from them, shown as
 * text and applied as a rotation animation on the compass image. onResume registers the sensors
 * picked in onCreate and onPause unregisters them, so events flow only while the screen is in
 * front. The heading path runs onSensorChanged, lowPassFilter, updateHeading and calculateHeading,
 * with calculateHeadingLegacy taking over when the platform rotation matrix can't be built. The
 * smoothing factor is read from shared preferences on each filtered event.
 */
package ixlavik.astronomytools2023;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class CompassActivity extends RootActivity implements SensorEventListener {

    /**
     * compassMethod holds one of these two values, and onCreate, onResume and onPause branch on
     * it, so all three must agree on which sensors are used.
     */
    private static final int DEPRECATED_TYPE_ORIENTATION = 0;
    private static final int MAGNETIC_AND_ACCELEROMETER = 1;
    private static final long UPDATE_INTERVAL_MS = 16; // ~60fps
    private static final float MIN_HEADING_CHANGE = 0.5f; // Ignore tiny movements
    /**
     * Used when nothing is stored under PREF_ALPHA; each filtered axis then moves 15% of the way
     * toward the new reading.
     */
    private static final float DEFAULT_ALPHA = 0.15f;

    private static final String PREFS = "AstronomyTools";
    private static final String PREF_ALPHA = "compass_alpha";


    private int compassMethod = MAGNETIC_AND_ACCELEROMETER;

    private float mCurrentDegree = 0f;
    // device sensor manager
    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;

    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    private long lastUpdateTime = 0;
    private int mCount = 0;


    /**
     * Last accepted heading in degrees, in [0, 360); updateHeading compares each new reading
     * against it before replacing it.
     */
    private float heading = 0f;
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();
    private ImageView image;
    TextView tvHeading;
    private ObjectAnimator compassAnimator;
    private boolean isLocationRetrieved;
    private float magneticDeclination;

    /**
     * Smoothed sensor values that start at zero and are updated in place by lowPassFilter;
     * calculateHeading reads both on every update.
     */
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    /**
     * Scratch buffers reused by every calculateHeading call instead of being allocated per event.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedRotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];

    private float trueHeading;
    /**
     * Holds the last value given to setAlpha; the filter itself reads the stored preference, which
     * setAlpha writes at the same time.
     */
    private float alpha = DEFAULT_ALPHA;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        // Must be set before any sensor event arrives, because lowPassFilter reads the smoothing
        // factor from these preferences.
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        // initialize your android device sensor capabilities
        image = findViewById(R.id.imageViewCompass);
        tvHeading = this.findViewById(R.id.tvHeading);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/wwDigital.ttf");
        tvHeading.setTypeface(tf);

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Only the sensors for the chosen method are looked up, and onResume registers exactly
        // these.
        if (compassMethod == MAGNETIC_AND_ACCELEROMETER) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } else {
            mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }

        setSwipeView(image);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors of the pair are registered, since each heading uses the latest smoothed
        // value of each.
        if (compassMethod == DEPRECATED_TYPE_ORIENTATION) {
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // to stop the listener and save battery
        if (compassMethod == DEPRECATED_TYPE_ORIENTATION)
            mSensorManager.unregisterListener(this, mOrientationSensor);
        else {
            mSensorManager.unregisterListener(this, mAccelerometer);
            mSensorManager.unregisterListener(this, mMagnetometer);

        }

    }

    /**
     * Returns one of the Surface.ROTATION_* constants for the default display.
     */
    public int getDisplayRotation() {

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Returns the azimuth in radians, in [-π, π] as SensorManager.getOrientation gives it, with 0
     * toward magnetic north and measured for the screen's current top edge.
     */
    public float calculateHeading(float[] accelerometerReading, float[] magnetometerReading) {
        // Calculate the orientation of the device relative to the Earth's frame of reference
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerReading, magnetometerReading);

        // getRotationMatrix reports false when the readings are too weak, as at start-up when both
        // arrays still hold zeros; the legacy path then yields NaN, which updateHeading discards.
        if (!success) {
            // Fallback to legacy method if getRotationMatrix fails
            return calculateHeadingLegacy(accelerometerReading, magnetometerReading);
        }
        // Get current display rotation
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;

        // Remaps the axes so the azimuth follows the screen: at ROTATION_90 the device Y axis
        // becomes X and minus X becomes Y, so turning the phone to landscape does not add 90
        // degrees to the heading. An unknown rotation keeps the unmapped axes.
        switch (rotation) {
            case Surface.ROTATION_0:
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_Y;
                break;
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
        }


        // Remap coordinate system based on device orientation
        SensorManager.remapCoordinateSystem(rotationMatrix,
                axisX, axisY,
                remappedRotationMatrix);

        // orientationAngles receives azimuth, pitch and roll; only index 0 is returned.
        SensorManager.getOrientation(remappedRotationMatrix, orientationAngles);


        return orientationAngles[0]; // Azimuth in radians
    }

    // Fallback heading computation from raw accelerometer and magnetometer values
    private static float calculateHeadingLegacy(float[] accelerometerReading, float[] magnetometerReading) {
        // H is the magnetic vector crossed with gravity and points east in device coordinates. M
        // is gravity crossed with H and points north, so atan2(Hy, My) is the angle of the device
        // Y axis from north. No display remapping is applied here. If a vector length is zero, 1/0
        // gives Infinity and 0 times Infinity gives NaN, which updateHeading drops.
        float Ax = accelerometerReading[0], Ay = accelerometerReading[1], Az = accelerometerReading[2];
        float Ex = magnetometerReading[0], Ey = magnetometerReading[1], Ez = magnetometerReading[2];

        float Hx = Ey * Az - Ez * Ay;
        float Hy = Ez * Ax - Ex * Az;
        float Hz = Ex * Ay - Ey * Ax;

        float invH = 1.0f / (float) Math.sqrt(Hx * Hx + Hy * Hy + Hz * Hz);
        Hx *= invH;
        Hy *= invH;
        Hz *= invH;

        float invA = 1.0f / (float) Math.sqrt(Ax * Ax + Ay * Ay + Az * Az);
        Ax *= invA;
        Ay *= invA;
        Az *= invA;

        float Mx = Ay * Hz - Az * Hy;
        float My = Az * Hx - Ax * Hz;
        float Mz = Ax * Hy - Ay * Hx;

        return (float) Math.atan2(Hy, My);
    }

    /**
     * Example: π/2 gives 90 and -π/2 gives -90.
     */
    public static float convertRadtoDeg(float rad) {
        return (float) (rad / Math.PI) * 180f;
    }

    /**
     * Shifts a [-180, 180] angle into [0, 360): -90 gives 270, while 90 stays 90. Inputs below
     * -360 stay negative, because Java % keeps the sign.
     */
    public static float map180to360(float angle) {
        return (angle + 360) % 360;
    }

    /**
     * Get saved alpha value from preferences
     */
    private float getAlpha() {
        // Read on every filtered sensor event, so a value saved by setAlpha applies from the next
        // event.
        return prefs.getFloat(PREF_ALPHA, DEFAULT_ALPHA);
    }

    /**
     * Set new alpha value and save to preferences
     * @param newAlpha Value between 0.0 (slow response) and 1.0 (fast response)
     */
    public void setAlpha(float newAlpha) {
        // Clamp to valid range
        if (newAlpha < 0.0f) newAlpha = 0.0f;
        if (newAlpha > 1.0f) newAlpha = 1.0f;

        alpha = newAlpha;
        // apply() writes to disk asynchronously, but the in-memory preferences already return the
        // new value to getAlpha.
        prefs.edit().putFloat(PREF_ALPHA, alpha).apply();
    }

    /**
     * Exponential smoothing in place: each element moves alpha of the way toward the input. With
     * alpha 0.15, output 0 and input 10, the first call gives 1.5 and the second 2.775. Returns
     * the updated output, or the input itself when output is null. output must be at least as long
     * as input.
     */
    public float[] lowPassFilter(float[] input, float[] output) {
        if (output == null) return input;
        float currentAlpha = getAlpha();
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + currentAlpha * (input[i] - output[i]);
        }
        return output;
    }

    private void updateHeading() {
        // Radians become degrees in [0, 360): -1.5708 rad gives -90, which becomes 270.
        float newHeading = calculateHeading(accelerometerReading, magnetometerReading);
        newHeading = map180to360(convertRadtoDeg(newHeading));

        // Reject invalid readings
        if (Float.isNaN(newHeading) || Float.isInfinite(newHeading)) {
            return;
        }
        // Skip tiny changes (hysteresis)
        if (Math.abs(newHeading - heading) < MIN_HEADING_CHANGE) {
            // With the 0.5 threshold, a move from 120.0 to 120.4 is dropped, while 120.6 is
            // accepted.
            return;
        }

        heading = newHeading;

        // Declination is added only once a location is known, and the sum is wrapped once above
        // 360, so 355 plus 10 gives 5.
        if (isLocationRetrieved) {
            trueHeading = heading + magneticDeclination;
            if (trueHeading > 360) trueHeading -= 360;
        }

        // Math.round yields an int that Float.toString widens to float, so 122.6 shows as "123.0
        // °".
        tvHeading.setText(Float.toString(Math.round(heading)) + " °");

        // Calculate smooth rotation in correct direction
        float currentRotation = image.getRotation();
        // Negative because the dial turns opposite to the device, so its north mark keeps pointing
        // north.
        float targetRotation = -heading;

        // Determine shortest rotation direction
        float diff = targetRotation - currentRotation;

        // Normalize to [-180, 180]
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;

        // Adds the shortest signed step to the current rotation, so the value can grow past ±360.
        // For example, current -350 with heading 10 gives target -10; diff 340 becomes -20, and
        // the result is -370, a 20-degree turn instead of 340.
        float finalTargetRotation = currentRotation + diff;

        // Update or create animation
        if (compassAnimator == null) {
            // Created on the first update as a 150 ms linear animation of the View rotation
            // property.
            compassAnimator = ObjectAnimator.ofFloat(image, "rotation", currentRotation, finalTargetRotation);
            compassAnimator.setDuration(150);
            compassAnimator.setInterpolator(linearInterpolator);
        } else {
            // A running animation is ended before its values change; the new one starts from the
            // rotation read above, which was captured before end() moved the view.
            if (compassAnimator.isRunning()) {
                compassAnimator.end();
            }
            compassAnimator.setFloatValues(currentRotation, finalTargetRotation);
            compassAnimator.setDuration(150);
        }

        compassAnimator.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only its own sensor's smoothed array, and the other keeps its last
        // value; values is cloned, so the filter reads a copy.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lowPassFilter(event.values.clone(), accelerometerReading);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            lowPassFilter(event.values.clone(), magnetometerReading);
        }

        long currentTime = System.currentTimeMillis();

        // Throttles heading work to one update per 16 ms however often either sensor fires; events
        // in between are still filtered.
        if (currentTime - lastUpdateTime >= UPDATE_INTERVAL_MS) {
            updateHeading();
            lastUpdateTime = currentTime;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
