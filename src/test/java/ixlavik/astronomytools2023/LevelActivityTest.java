/*
 * Robolectric tests of LevelActivity fed by SensorFeed with one fixed magnetic field. They check
 * the tilt and hold texts, a calibration that is saved, kept for a new screen and then reset, and
 * the hold for each edge and for the face-down device.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    private static final float G = SensorFeed.G;
    // Magnetic north along the top edge, dipping down.
    private static final float[] FIELD = {0, 20, -40};
    // Top edge raised by 30°: gravity reads (0, g sin 30°, g cos 30°), so Android's pitch is
    // asin(-0.5) = -30° and the roll atan2(0, cos 30°) = 0.
    private static final float[] TILTED = {0, G * 0.5f, G * 0.8660254f};

    private final SensorFeed sensors = new SensorFeed();

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes what lies between ':' and '°', so "Roll: 0.0°" gives 0.0.
     */
    private static float number(Activity a, int id) {
        String s = text(a, id);
        return Float.parseFloat(s.substring(s.indexOf(':') + 1, s.indexOf('°')).trim());
    }

    @Test
    public void showsTiltAndHoldAndCalibratesAndResets() {
        ActivityController<LevelActivity> controller = Robolectric.buildActivity(LevelActivity.class).setup();
        LevelActivity level = controller.get();

        sensors.send(TILTED, FIELD);
        assertEquals("Pitch: -30.0°", text(level, R.id.tvPitch));
        // The roll is compared as a number within 0.05, so rounding or a signed zero in the
        // computed roll still passes.
        assertEquals(0f, number(level, R.id.tvRoll), 0.05f);
        assertEquals("Lying flat", text(level, R.id.tvOrientation));

        // Gravity along y alone gives a pitch of -90, past -45 and so on the bottom edge.
        sensors.send(new float[]{0, G, 0}, FIELD);
        assertEquals("Pitch: -90.0°", text(level, R.id.tvPitch));
        assertEquals("On its bottom edge", text(level, R.id.tvOrientation));

        sensors.send(TILTED, FIELD);
        // The tilted reading sent before the click becomes the zero, at -30 pitch, so the next
        // identical reading shows 0.
        level.findViewById(R.id.btnCalibrate).performClick();
        assertEquals("Calibration saved", ShadowToast.getTextOfLatestToast());
        sensors.send(TILTED, FIELD);
        assertEquals("Pitch: 0.0°", text(level, R.id.tvPitch));
        assertEquals("Roll: 0.0°", text(level, R.id.tvRoll));

        // The calibration is kept for the next time the screen opens.
        controller.pause().stop().destroy();
        level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        sensors.send(TILTED, FIELD);
        assertEquals("Pitch: 0.0°", text(level, R.id.tvPitch));

        level.findViewById(R.id.btnReset).performClick();
        assertEquals("Calibration reset", ShadowToast.getTextOfLatestToast());
        sensors.send(TILTED, FIELD);
        // After the reset, the raw -30 shows again.
        assertEquals("Pitch: -30.0°", text(level, R.id.tvPitch));
    }

    @Test
    public void tellsEachEdgeAndBothFaces() {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Gravity along -y gives a pitch of +90, the top edge. +x gives a roll of -90, the left
        // edge, and -x a roll of +90, the right edge. -z gives a roll of 180, face down, which
        // counts as flat.
        float[][] gravity = {{0, -G, 0}, {G, 0, 0}, {-G, 0, 0}, {0, 0, -G}};
        String[] held = {"On its top edge", "On its left edge", "On its right edge", "Lying flat"};
        for (int i = 0; i < gravity.length; i++) {
            sensors.send(gravity[i], FIELD);
            assertEquals(held[i], text(level, R.id.tvOrientation));
        }
    }
}
