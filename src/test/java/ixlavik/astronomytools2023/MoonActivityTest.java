/*
 * Drives the moon screen in Robolectric with a simulated fine-location fix and checks what it
 * shows against values computed here with the same AstroUtility calls. The first test sets a
 * half-hour time zone, waits for a fix, opens the month picker through the date button and then
 * feeds back a picked day, so the rise, set and transit times depend on both the zone and the
 * coordinates. The second test refuses the permission and checks that the screen stays open with
 * its phase. The default time zone is JVM-wide, so it is always restored in a finally block.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import ixlavik.astronomytools2023.astrotools.AstroUtility;
import ixlavik.astronomytools2023.astrotools.MoonInfo;
import ixlavik.astronomytools2023.astrotools.RiseSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {

    private static final double LONGITUDE = 2.3522, LATITUDE = 48.8566; // Paris

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDayAtTheDevicesPlaceAndTheDayPickedInTheMonth() {
        // A zone with a half-hour offset (UTC+5:30, no daylight saving).
        TimeZone given = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            showsTheDayInTheDefaultZone();
        } finally {
            // Restoring the default keeps the Kolkata zone from leaking into later tests in the
            // same JVM.
            TimeZone.setDefault(given);
        }
    }

    private void showsTheDayInTheDefaultZone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MoonActivity moon = Robolectric.buildActivity(MoonActivity.class).setup().get();
        // Before any fix arrives, the rise line holds the waiting text.
        assertEquals(moon.getString(R.string.wait_gps), text(moon, R.id.tvRise));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(LONGITUDE);
        here.setLatitude(LATITUDE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        // Idling the main looper delivers the queued location update before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the shape of the time is checked here, because the times come from today's date.
        assertTrue(text(moon, R.id.tvRise).matches("Rise: \\d\\d:\\d\\d"));

        moon.findViewById(R.id.btnDate).performClick();
        Intent month = shadowOf(moon).getNextStartedActivity();
        assertEquals(MoonActivity2.class.getName(), month.getComponent().getClassName());
        // The date extra must lie within 60 000 ms of now, so the screen hands over the current
        // time.
        assertEquals(System.currentTimeMillis(), month.getLongExtra("date", 0), 60_000);
        assertEquals(LONGITUDE, month.getDoubleExtra("longitude", 0), 0);
        assertEquals(LATITUDE, month.getDoubleExtra("latitude", 0), 0);

        // 25 January 2024 was a full moon.
        Calendar picked = Calendar.getInstance();
        picked.set(2024, Calendar.JANUARY, 25, 0, 0, 0);
        // The reply carries the picked day under "DATE", while the request used lower-case keys.
        // The picked value is local midnight in the default zone.
        shadowOf(moon).receiveResult(month, Activity.RESULT_OK, new Intent().putExtra("DATE", picked.getTimeInMillis()));

        // Months here count from 1, unlike Calendar.JANUARY (0) above.
        double jd = AstroUtility.getJulianDate(2024, 1, 25, 0);
        MoonInfo phase = AstroUtility.get_moon_phase(jd);
        double zone = TimeZone.getDefault().getRawOffset() / 3600000.0;
        // Subtracting 2400000.5 gives the modified Julian date, and zone/24 shifts local midnight
        // to UT. With zone 5.5 that is 0.229 day, so 00:00 in Kolkata becomes 18:30 UT on the day
        // before. The longitude goes in negated.
        RiseSet times = AstroUtility.get_rst(0, jd - 2400000.5 - zone / 24.0, -LONGITUDE, LATITUDE);
        assertEquals("25/01/2024", text(moon, R.id.btnDate));
        assertEquals("FULL", text(moon, R.id.tvPhaseName));
        // Illumination is shown as a percentage with two decimals in the default locale, so 0.9987
        // would read "99.87 %".
        assertEquals(String.format("%1$.2f %%", phase.illumin * 100), text(moon, R.id.tvIllumination));
        assertTrue(phase.illumin > 0.99);
        assertEquals("Rise: " + AstroUtility.convert_time_to_string(times.obRise), text(moon, R.id.tvRise));
        assertEquals("Set: " + AstroUtility.convert_time_to_string(times.obSet), text(moon, R.id.tvSet));
        assertEquals("Transit: " + AstroUtility.convert_time_to_string(times.obTransit), text(moon, R.id.tvTransit));
        ImageView image = moon.findViewById(R.id.ivMoonPhase);
        // The picture is chosen by the integer part of the age, so an age of 14.7 picks
        // MoonImages[14].
        assertEquals(MoonActivity2.MoonImages[(int) phase.age], shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefusedPermissionSaysWhyAndKeepsThePhase() {
        MoonActivity moon = Robolectric.buildActivity(MoonActivity.class).setup().get();
        // No permission is granted in this test, so the activity asks for it at setup. The phase
        // is read before the answer.
        String phase = text(moon, R.id.tvPhaseName);
        ShadowActivity.PermissionsRequest asked = shadowOf(moon).getLastRequestedPermission();
        // The denial is delivered by hand with the request code the activity used for its own
        // request.
        moon.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(moon.getString(R.string.gpsRequis), ShadowToast.getTextOfLatestToast());
        assertFalse(moon.isFinishing());
        assertFalse(phase.isEmpty());
        // The phase needs no location, so it survives the refusal unchanged, and this screen does
        // not finish, unlike the Polaris one.
        assertEquals(phase, text(moon, R.id.tvPhaseName));
    }
}
