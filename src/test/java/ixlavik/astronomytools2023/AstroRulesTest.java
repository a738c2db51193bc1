/*
 * Plain JUnit checks of AstroUtility, each against values worked by hand: Julian dates, the quad
 * root counter, the conversion of hours to text, and the phase bins of get_moon_phase.
 */
package ixlavik.astronomytools2023;

import static org.junit.Assert.assertEquals;

import ixlavik.astronomytools2023.astrotools.AstroUtility;
import ixlavik.astronomytools2023.astrotools.MoonInfo;

import org.junit.Test;

/** The rules that the moon screens rest on, against values known from outside the code. */
public class AstroRulesTest {

    @Test
    public void julianDatesBeforeAndAfterFebruary1900() {
        // The arguments are year, month, day and UT hour, and each expected value is the Julian
        // date at midnight UT, which is why it ends in .5.
        assertEquals(2415020.5, AstroUtility.getJulianDate(1900, 1, 1, 0), 1e-9);
        assertEquals(2451544.5, AstroUtility.getJulianDate(2000, 1, 1, 0), 1e-9);
        assertEquals(2460370.5, AstroUtility.getJulianDate(2024, 3, 1, 0), 1e-9);
        // The UT hour adds its fraction of a day.
        assertEquals(2451545.0, AstroUtility.getJulianDate(2000, 1, 1, 12), 1e-9);
    }

    @Test
    public void quadCountsTheRootsInsideTheWindow() {
        // No root is counted for these coefficients.
        assertEquals(0, AstroUtility.quad(1, 2, 1).nz);
        // -0.5x² + x + 0.5: roots 1 - √2 inside, 1 + √2 outside, so the one root is in z1.
        assertEquals(1, AstroUtility.quad(-1, 0.5, 1).nz);
        // 1 − √2 is about −0.414, while 1 + √2, about 2.414, is left out.
        assertEquals(1 - Math.sqrt(2), AstroUtility.quad(-1, 0.5, 1).z1, 1e-9);
        // -2x² + 1: roots ±√½.
        assertEquals(2, AstroUtility.quad(-1, 1, -1).nz);
    }

    @Test
    public void timesRoundToTheMinuteAndIntoTheNextHour() {
        // 5.995 h is 5 h 59.7 min, which rounds to 60 minutes and carries into 06:00. 7.1 h is 7 h
        // 6 min.
        assertEquals("06:00", AstroUtility.convert_time_to_string(5.995));
        assertEquals("07:06", AstroUtility.convert_time_to_string(7.1));
        assertEquals("13:45", AstroUtility.convert_time_to_string(13.75));
    }

    @Test
    public void phaseBinsByAge() {
        double newMoon = 2451550.1; // age 0
        String[] names = {"NEW", "waxing crescent", "first quarter", "waxing gibbous", "FULL",
                "waning gibbous", "Last quarter", "waning crescent", "NEW"};
        for (int phase = 1; phase <= 9; phase++) {
            // The age steps 3.69 days per phase and sits one day into each: 1.0 for NEW, 15.76 for
            // FULL. The last would be 30.52, so it is held at 29.3 to stay inside the cycle.
            double age = Math.min(29.3, (phase - 1) * 3.69 + 1); // inside bin `phase`
            MoonInfo info = AstroUtility.get_moon_phase(newMoon + age * 29.530588853 / 29.53);
            assertEquals(phase, info.Phase);
            assertEquals(names[phase - 1], info.PhaseName);
        }
    }
}
