/*
 * Robolectric tests of CompassActivity driven by SensorFeed. They check the heading text for known
 * field directions, that the dial takes the short way across north, and the default smoothing and
 * angle-mapping helpers.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

// Instrumented, the screen's System.currentTimeMillis reads Robolectric's clock, which SensorFeed
// moves on by 20 ms before each reading, past the 16 ms rate limit.
@Config(instrumentedPackages = "ixlavik.astronomytools2023")
@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    /**
     * Gravity lies straight along z, so the device is lying face up.
     */
    private static final float[] FLAT = {0, 0, SensorFeed.G};

    private final SensorFeed sensors = new SensorFeed();

    /** Lying flat, with its top edge turned to the azimuth: the field's horizontal part points north. */
    private static float[] fieldFor(double azimuth) {
        double a = Math.toRadians(azimuth);
        // The horizontal part has length 30 and turns with the azimuth, while the vertical part
        // stays -40. An azimuth of 90 gives (-30, 0, -40), the "top points east" case below.
        return new float[]{(float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40};
    }

    @Test
    public void headingFollowsTheDeviceAndTheDialTurnsTheShortWay() {
        // Full response, so one reading moves the heading all the way.
        RuntimeEnvironment.getApplication().getSharedPreferences("AstronomyTools", Context.MODE_PRIVATE)
                .edit().putFloat("compass_alpha", 1f).commit();
        // The screen is built only after the preference is stored, so the value is in place when
        // the screen starts.
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        TextView heading = compass.findViewById(R.id.tvHeading);
        ImageView dial = compass.findViewById(R.id.imageViewCompass);

        // North along the right edge: the top points west.
        sensors.send(FLAT, new float[]{30, 0, -40});
        assertEquals("270.0 °", heading.getText().toString());
        // North along the top edge.
        sensors.send(FLAT, new float[]{0, 30, -40});
        assertEquals("0.0 °", heading.getText().toString());
        // North along the left edge: the top points east.
        sensors.send(FLAT, new float[]{-30, 0, -40});
        assertEquals("90.0 °", heading.getText().toString());

        sensors.send(FLAT, fieldFor(350));
        assertEquals("350.0 °", heading.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the 150 ms turn ends
        // The rotation is read only after the earlier turn has ended, so the measured change
        // covers just the step from 350° to 10°.
        float before = dial.getRotation();
        sensors.send(FLAT, fieldFor(10));
        assertEquals("10.0 °", heading.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The dial turns 20° across north, not 340° the other way round.
        assertEquals(before - 20, dial.getRotation(), 0.01);
    }

    @Test
    public void defaultSmoothingMovesPartWayAndAnglesWrapToAFullTurn() {
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        float[] out = {10};
        // Going from 10 toward 20, the value 11.5 is 15% of the way, which is the default
        // response.
        compass.lowPassFilter(new float[]{20}, out);
        assertEquals(11.5f, out[0], 1e-5);
        // -90 lies in the -180..180 range and maps to 270 by adding a full turn.
        assertEquals(270f, CompassActivity.map180to360(-90f), 0f);
    }
}
