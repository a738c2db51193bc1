/*
 * Checks the Polaris screen in Robolectric: the position it prints after a GPS fix, and the
 * sidereal time and clock reading it derives for the pole star. It also checks the screen's answer
 * to a disabled GPS provider and to a refused permission. A @Before step turns the GPS provider on
 * for every test, and the one test that needs it off turns it back off before building the screen.
 * fix() grants the permission, builds the screen and delivers one fix, and text() reads the
 * resulting TextViews.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PolarisActivityTest {

    /**
     * Robolectric's location service, shared by the setup, fix() and the GPS-off test.
     */
    private LocationManager lm;

    @Before
    public void gpsOn() {
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled by default, so only gpsOffOffersTheLocationSettings takes the
        // GPS-off path.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static String text(PolarisActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen with the permission granted and gives it a fix at the Eiffel tower. */
    private PolarisActivity fix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PolarisActivity polaris = Robolectric.buildActivity(PolarisActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Degrees, minutes and seconds become decimal degrees: 48 + 51/60 + 29.6/3600 =
        // 48.858222…, which the screen is expected to print back as 48:51:29.6.
        here.setLatitude(48 + 51 / 60.0 + 29.6 / 3600);
        here.setLongitude(2 + 17 / 60.0 + 40.2 / 3600);
        here.setAltitude(35);
        shadowOf(lm).simulateLocation(here);
        // Idling delivers the fix before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return polaris;
    }

    @Test
    public void aFixShowsThePlaceAndWherePolarisStands() {
        // A zone with a half-hour offset (UTC+5:30): the screen must take off the hours and the
        // minutes to reach UT.
        TimeZone given = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            aFixInTheDefaultZone();
        } finally {
            TimeZone.setDefault(given);
        }
    }

    private void aFixInTheDefaultZone() {
        // The screen reads the JVM's clock (new Date()), which Robolectric's clock does not set:
        // the fix is repeated until it falls within one minute.
        ZonedDateTime now, after;
        PolarisActivity polaris;
        do {
            // Truncating to minutes makes the two readings equal whenever both fall in the same
            // clock minute, which is then the minute the screen used.
            now = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            polaris = fix();
            after = ZonedDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        } while (!now.equals(after));

        assertEquals("Latitude: 48:51:29.6 N", text(polaris, R.id.tvLatitude));
        assertEquals("Longitude: 2:17:40.2 E", text(polaris, R.id.tvLongitude));
        assertEquals("Altitude: 35 m", text(polaris, R.id.tvAltitude));

        // Sidereal hours by the screen's rule: UT hours (the local clock less 5 h 30) + 0.0657534 h
        // per local day of the year (31-day January and February, then 30.6-day months) +
        // 0.066666 h per degree of longitude (2°17' = 2.2833°) + 3.93, modulo 24.
        int m = now.getMonthValue(), d = now.getDayOfMonth();
        // This is the local day of the year: 10 February gives 31 + 10 = 41, and 15 May gives 30.6
        // × 2 + 59 + 15 = 135.2.
        double dayOfYear = m < 3 ? (m - 1) * 31 + d : 30.6 * (m - 3) + 59 + d;
        // Both the hour and the minute are shifted, so the half hour of the offset comes off the
        // minutes. The longitude term is about 0.152 h.
        double hours = ((now.getHour() - 5) + (now.getMinute() - 30) / 60.0 + 0.0657534 * dayOfYear + 0.066666 * (2 + 17 / 60.0) + 3.93) % 24;
        // Both parts are truncated, not rounded, so 13.755 h gives 13 and 45 minutes.
        int h = (int) hours, min = (int) ((hours - h) * 60);
        assertEquals(String.format("Polaris: %02d:%02d", h, min), text(polaris, R.id.tvGPSStatus));

        ImageView image = polaris.findViewById(R.id.ivPolaris);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The clock reading is fed back from the truncated time at 15° per hour and 0.25° per
        // minute, so 13:45 gives 195 + 11.25 = 206.25°.
        assertEquals(PolarisActivity.convertAngleToTimeString(h * 15 + min * 0.25), text(polaris, R.id.tvPolaris2));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aDecimalCommaCutsTheSecondsWhole() {
        PolarisActivity polaris = fix();
        // Under the French locale the seconds lose their fraction: 29.6 shows as 29 and 40.2 as
        // 40, with no rounding up.
        assertEquals("Latitude: 48:51:29 N", text(polaris, R.id.tvLatitude));
        assertEquals("Longitude: 2:17:40 E", text(polaris, R.id.tvLongitude));
    }

    @Test
    public void clockReadingTurnsTheAngleIntoHours() {
        // The expected strings fit six hours less angle/30 hours, wrapped onto a 12-hour dial with
        // truncated minutes. 97.25° is 3.242 h, and 6 - 3.242 = 2.758 h = 02:45. 217.25° is 7.242
        // h, 6 - 7.242 = -1.242 h, and adding 12 gives 10.758 h = 10:45.
        assertEquals("06:00", PolarisActivity.convertAngleToTimeString(0));
        assertEquals("02:45", PolarisActivity.convertAngleToTimeString(97.25));
        assertEquals("10:45", PolarisActivity.convertAngleToTimeString(217.25));
        // Hour 0 reads as 12: 171.25° is 5.708 h, 6 - 5.708 = 0.292 h.
        assertEquals("12:17", PolarisActivity.convertAngleToTimeString(171.25));
    }

    @Test
    public void gpsOffOffersTheLocationSettings() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PolarisActivity polaris = Robolectric.buildActivity(PolarisActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is compared as a literal English string.
        assertEquals("GPS disabled", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(polaris).getNextStartedActivity();
        // The positive button must open the system's location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void aRefusedPermissionSaysWhyAndCloses() {
        // Without a granted permission the screen asks at setup, and the denial is then fed to it
        // with the request's own code.
        PolarisActivity polaris = Robolectric.buildActivity(PolarisActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(polaris).getLastRequestedPermission();
        polaris.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(polaris.getString(R.string.gpsRequis), ShadowToast.getTextOfLatestToast());
        // This screen finishes after the refusal, unlike the moon screen.
        assertTrue(polaris.isFinishing());
    }
}
