/*
 * Computes moon rise, set and phase data for one date and place, and keeps the results in r and m
 * for callers to read. A call repeating the same date, with a position within 0.001 of the cached
 * one, returns early and leaves both results unchanged.
 */
package ixlavik.astronomytools2023;

import ixlavik.astronomytools2023.astrotools.AstroUtility;
import ixlavik.astronomytools2023.astrotools.MoonInfo;
import ixlavik.astronomytools2023.astrotools.RiseSet;

import java.util.TimeZone;

public class Moon {

    private double longitude;
    private double latitude;


    /**
     * Start at -1 and NaN so the first call never matches, since any comparison with NaN is false.
     */
    private int cachedYear = -1;
    private int cachedMonth = -1;
    private int cachedDay = -1;
    private double cachedLongitude = Double.NaN;
    private double cachedLatitude = Double.NaN;
    RiseSet r = new RiseSet();
    MoonInfo m = new MoonInfo();

    public void evaluateMoonInfos(int year, int month, int day, double longitude, double latitude) {
        // check if update is needed
        if (cachedYear == year && cachedMonth == month && cachedDay == day &&
                Math.abs(cachedLongitude - longitude) < 0.001 &&
                Math.abs(cachedLatitude - latitude) < 0.001 ) {
            return;
        }


        cachedYear = year;
        cachedMonth = month;
        cachedDay = day;
        cachedLongitude = longitude;
        cachedLatitude = latitude;


        this.longitude = longitude;

        this.latitude = latitude;

        double jd = AstroUtility.getJulianDate(year, month, day, 0);

        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset in hours, without daylight saving: +5:30 gives 5.5.
        double timezone = timeZone.getRawOffset()/3600.0/1000;

        // Subtracting 2400000.5 turns the Julian date into a Modified Julian Date, and the raw
        // offset then shifts it in days: 2 hours subtracts 2/24, about 0.083.
        double date = jd - 2400000.5 - timezone/24.0;
        r = AstroUtility.get_rst(0,date, -this.longitude, this.latitude);

        m = AstroUtility.get_moon_phase(jd);


    }

}
