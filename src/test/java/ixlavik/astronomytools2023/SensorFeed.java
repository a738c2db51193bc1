/*
 * Registers an accelerometer and a magnetometer with Robolectric's SensorManager and lets tests
 * push readings to whatever listeners the screens under test have registered.
 */
package ixlavik.astronomytools2023;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** Robolectric's SensorManager with an accelerometer and a magnetometer, and readings sent through it. */
final class SensorFeed {
    static final float G = 9.81f;

    private final SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * Both sensors must be added before a screen looks them up, or it will not find them.
     */
    SensorFeed() {
        shadowOf(manager).addSensor(accelerometer);
        shadowOf(manager).addSensor(magnetometer);
    }

    /** One reading of each sensor, each 20 ms after the last, so no rate limit drops it. */
    void send(float[] gravity, float[] field) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The arrays go in as each event's values, the accelerometer's first and then the
        // magnetometer's. Each call advances the main looper's clock by 40 ms in all.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
    }
}
