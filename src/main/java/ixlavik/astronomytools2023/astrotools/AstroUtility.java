/*
 * Computes the Moon's rise, set and transit times and its phase, plus the Julian-date and
 * time-formatting helpers they need. get_rst drives the work: it calls sinalt, which gets a
 * sidereal time from lmst and a lunar position from moon, fits parabolas with quad, and then calls
 * get_transit, which scans the sign of the local hour angle. The transit scan reuses two
 * per-thread scratch arrays instead of allocating them on every call. get_moon_phase takes a full
 * Julian date such as getJulianDate returns, while the rise/set path takes Modified Julian Dates.
 */
package ixlavik.astronomytools2023.astrotools;

public class AstroUtility {
    /**
     * transitHourArray caches the 26 values used while scanning for transit.
     */
    private static final ThreadLocal<double[]> transitHourArray =
            ThreadLocal.withInitial(() -> new double[26]);

    /**
     * transitMinArray caches the 61 minute samples within the hour.
     */
    private static final ThreadLocal<int[]> transitMinArray =
            ThreadLocal.withInitial(() -> new int[61]);

    /**
     * Builds a Julian date from a Gregorian date and a whole UT hour using integer-division terms;
     * for 2000-01-01 at UT 12, A=0, M=3500, B=30 and C=734000, giving 2451544.5 + 0.5 = 2451545.0.
     */
    public static double getJulianDate(int year, int month, int day, int UT) {
        int A;
        double Y, M, B, C, D;
        double JD;

        Y = year;
        // Integer division gives 0 for January and February and 1 for March to December, so M
        // counts one more year from March onward.
        A = ((month + 9) / 12);
        M = Math.floor((Y + A) * 7.0 / 4.0); /* Using Floor since we are dealing with +ve numbers */
        // The division is done on ints and truncates before the value is widened to double.
        B = 275 * month / 9;
        C = 367 * year;

        D = day;

        JD = C - M + B + D + 1721013.5 + (UT / 24.0);
        // The ratio is +1 for dates after February 1900 and -1 before, so later dates are
        // unchanged and earlier ones gain 1.0.
        JD = JD - (((year * 100) + month - 190002.5) / Math.abs((year * 100) + month - 190002.5))
                * 0.5 + 0.5;

        return JD;
    }

    /**
     * Scans the day in 2-hour windows centred on the odd hours, fitting a parabola through samples
     * at h-1, h and h+1. It stops once both a rise and a set have been found, or at hour 24.
     */
    public static RiseSet get_rst(int obj, double theDate, double lng, double lat) {
        /* This function finds the rise/set/transit times for the Moon
        (obj=0)
        input:
           obj : 0=Moon
           theDate: Modified Julian date (=JD-2400000.5) at 0 hr UT
           lng: Local Longitude of Observer (cast as double)
           lat: Local Latitude of Observer (cast as double)

        output:
           obRise: Object Rise UT (hour)  0 means does not rise
           obSet:  Object Set UT (hour)  0 means does not set
           obTransit: Object Transit UT (hour) 0 means does not transit
        */

        RiseSet riseSet = new RiseSet();

        // h steps over the odd hours 1, 3, ..., 23, so each pass samples h-1, h and h+1, and the
        // loop ends when h reaches 25.
        int h = 1;
        double utrise, utset, utransit;
        int rise, sett;
        double transitt;
        double ye, z1, z2;
        int nz;
        double y1, y2, y3;
        double coslat, sinlat, sinho;

        coslat = Math.cos(Math.toRadians(lat));
        sinlat = Math.sin(Math.toRadians(lat));

        double[] ObjPar = new double[2];
        ObjPar[0] = 0.002327;
        ObjPar[1] = -0.014544;

        sinho = ObjPar[obj];
        int rstflag;

        // Heights are taken relative to sinho, so a zero of the fitted curve is where
        // sin(altitude) equals that threshold; only obj 0 gets a real position in sinalt.
        y1 = sinalt(obj, theDate, h - 1, lng, coslat, sinlat) - sinho;

        rstflag = 0;
        rise = 0;
        sett = 0;
        utrise = 0.0;
        utset = 0.0;


        do {
            y2 = sinalt(obj, theDate, h, lng, coslat, sinlat) - sinho;
            y3 = sinalt(obj, theDate, h + 1, lng, coslat, sinlat) - sinho;

            QuadResult quadResult =
                    quad(y1, y2, y3);
            ye = quadResult.ye;
            z1 = quadResult.z1;
            z2 = quadResult.z2;
            nz = quadResult.nz;

            switch (nz) {
                case 0:
                    break;
                case 1:
                    // With one crossing, a negative value at the window start means the curve goes
                    // up through zero, so it is a rise; quad has already moved the in-range root
                    // into z1.
                    if (y1 < 0.0) {
                        utrise = h + z1;
                        rise = 1;
                    } else {
                        utset = h + z1;
                        sett = 1;
                    }
                    break;
                case 2:
                    // A vertex below zero means the curve dips, so the object sets at the earlier
                    // root and rises at the later one; otherwise the order is reversed.
                    if (ye < 0.0) {
                        utrise = h + z2;
                        utset = h + z1;
                    } else {
                        utrise = h + z1;
                        utset = h + z2;
                    }
                    rise = 1;
                    sett = 1;
                    break;
            }
            // The sample at h+1 becomes the next window's h-1, saving one sinalt call per pass.
            y1 = y3;
            h = h + 2;
            rstflag = rise * sett;

        } while (h != 25 && rstflag != 1);

        // The transit search starts at hour 0 so get_transit fills every slot of its 26-entry hour
        // array.
        h = 0;
        utransit = get_transit(obj, theDate, h, lng);
        transitt = 0;
        if (utransit < 25) transitt = 1;

        // ----- final output codes below ----------

        if (rise == 1) {riseSet.obRise = utrise;}
        else {riseSet.obRise = 0;}
        if (transitt == 1) {riseSet.obTransit = utransit;}
        else  {riseSet.obTransit = 0;}
        if (sett == 1) {riseSet.obSet = utset;}
        else {riseSet.obSet = 0;}

        return riseSet;
    }

    /**
     * Returns sin(lat)sin(dec) + cos(lat)cos(dec)cos(tau), with the hour angle tau in degrees at
     * 15 per hour; for any obj other than 0 the RaDec keeps its default zeros.
     */
    public static double sinalt(int obj, double mjd0, int hour, double ourlong, double cphi, double sphi) {
        double instant, tau;
        RaDec raDec = new RaDec();

        instant = mjd0 + hour / 24.0;

        if (obj == 0) {
            raDec = moon((instant - 51544.5) / 36525.0);
        }

        tau = 15.0 * (lmst(instant, ourlong) - raDec.ra);

        return sphi * Math.sin(Math.toRadians(raDec.dec)) + cphi * Math.cos(Math.toRadians(raDec.dec)) * Math.cos(Math.toRadians(tau));
    }

    /**
     * The Greenwich value comes from the century count t at 0h plus the UT hours times the
     * sidereal rate; the longitude in degrees becomes hours and is subtracted, and the result is
     * wrapped into [0, 24).
     */
    public static double lmst(double mjd, double ourlong) {
        double mjd0, ut, sidt, t, longhr;

        mjd0 = ipart(mjd);
        ut = (mjd - mjd0) * 24.0;
        t = (mjd0 - 51544.5) / 36525.0;

        sidt = 6.697374558 + (1.0027379093 * ut) + (((8640184.812866 + (0.093104 - 6.2E-6 * t) * t) * t) / 3600.0);
        longhr = ourlong / 15;
        sidt = 24 * fpart((sidt - longhr) / 24);

        return sidt;
    }

    /**
     * Truncates toward zero, so ipart(-2.7) is -2 where floor would give -3.
     */
    public static int ipart(double x) {

        if (x != 0.0) {
            return (int) (x / Math.abs(x) * Math.floor(Math.abs(x)));
        } else {
            return 0;
        }
    }

    /**
     * Returns a value in [0, 1): fpart(-0.25) is 0.75.
     */
    public static double fpart(double x) {
        x = x - Math.floor(x);
        if (x < 0) {
            x = x + 1;
        }

        return x;
    }

    /**
     * t is Julian centuries from MJD 51544.5. Mean angles are kept as fractions of a turn by
     * fpart, the series corrections are in arcseconds, and ARC turns arcseconds into radians.
     */
    public static RaDec moon(double t) {

        double twoPI = 6.283185306;
        double ARC = 206264.8062;
        double COSEPS = 0.91748;
        double SINEPS = 0.39778;

        double L0 = fpart(0.606433 + 1336.855225 * t);
        double L = twoPI * fpart(0.374897 + 1325.55241 * t);
        double LS = twoPI * fpart(0.993133 + 99.997361 * t);
        double elongation = twoPI * fpart(0.827361 + 1236.853086 * t);
        double F = twoPI * fpart(0.259086 + 1342.227825 * t);
        double dL = 22640 * Math.sin(L)
                - 4586 * Math.sin(L - 2 * elongation)
                + 2370 * Math.sin(2 * elongation)
                + 769 * Math.sin(2 * L)
                - 668 * Math.sin(LS)
                - 412 * Math.sin(2 * F)
                - 212 * Math.sin(2 * L - 2 * elongation)
                - 206 * Math.sin(L + LS - 2 * elongation)
                + 192 * Math.sin(L + 2 * elongation)
                - 165 * Math.sin(LS - 2 * elongation)
                - 125 * Math.sin(elongation)
                - 110 * Math.sin(L + LS)
                + 148 * Math.sin(L - LS)
                - 55 * Math.sin(2 * F - 2 * elongation);

        double S = F + (dL + 412 * Math.sin(2 * F) + 541 * Math.sin(LS)) / ARC;

        double h = F - 2 * elongation;
        double N = -526 * Math.sin(h)
                + 44 * Math.sin(L + h)
                - 31 * Math.sin(-L + h)
                - 23 * Math.sin(LS + h)
                + 11 * Math.sin(-LS + h)
                - 25 * Math.sin(-2 * L + F)
                + 21 * Math.sin(-L + F);

        // dL is divided by the arcseconds in a full turn so it can be added to L0, which is still
        // in turns.
        double lmoon = twoPI * fpart(L0 + dL / 1296000);

        double bmoon = (18520 * Math.sin(S) + N) / ARC;

        double CB = Math.cos(bmoon);
        double x = CB * Math.cos(lmoon);
        double V = CB * Math.sin(lmoon);
        double W = Math.sin(bmoon);
        // Rotates the ecliptic unit vector into equatorial axes using fixed cosine and sine
        // factors.
        double y = COSEPS * V - SINEPS * W;
        double Z = SINEPS * V + COSEPS * W;
        double rho = Math.sqrt(1 - Z * Z);
        double DEC = (360.0 / twoPI) * Math.atan2(Z, rho);
        // Half-angle form: atan2(y, x+rho) is half the RA angle, so 48/2π converts it to hours in
        // (-12, 12], and the next step lifts negatives into [0, 24).
        double RA = 48.0 / twoPI * Math.atan2(y, x + rho);

        if (RA < 0) {
            RA = RA + 24;
        }

        RaDec raDecValues = new RaDec();
        raDecValues.ra = RA;
        raDecValues.dec = DEC;

        return raDecValues;
    }

    /**
     * Fits y = a x² + b x + c through samples at x = -1, 0 and 1. For ym=-0.2, yo=0.1, yp=0.2:
     * a=-0.1, b=0.2, c=0.1, vertex xe=1 and ye=0.2, dx≈1.414, roots ≈ -0.414 and 2.414, so nz=1.
     */
    public static QuadResult quad(double ym, double yo, double yp) {

        int nz;
        double z1, z2, xe, ye, a, b, c, dis, dx;

        nz = 0;
        z1 = 0;
        z2 = 0;
        a = 0.5 * (ym + yp) - yo;
        b = 0.5 * (yp - ym);
        c = yo;
        xe = -b / (2 * a);
        ye = (a * xe + b) * xe + c;
        dis = b * b - 4 * a * c;

        if (dis > 0.0) {
            dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
            z1 = xe - dx;
            z2 = xe + dx;
            if (Math.abs(z1) <= 1.0) nz = nz + 1;
            if (Math.abs(z2) <= 1.0) nz = nz + 1;
            // When the lower root lies left of the window, z1 takes the upper one, so callers with
            // nz=1 can read z1.
            if (z1 < -1.0) z1 = z2;
        }

        QuadResult quadResult = new QuadResult();
        quadResult.xe = xe;
        quadResult.ye = ye;
        quadResult.z1 = z1;
        quadResult.z2 = z2;
        quadResult.nz = nz;

        return quadResult;
    }

    /**
     * Samples the sign of the local hour angle at each whole hour from hour through 25 and finds
     * the first -1 to +1 change. It then steps through that hour in 0.016667-hour steps to find
     * the crossing minute, and returns 0 unless the change starts by hour 23.
     */
    public static double get_transit(int obj, double mjd0, double hour, double ourlong) {
        double transitt, instant, lha, LA, sLA, mintime, lhamin;
        // These are per-thread scratch arrays; slots below the starting hour keep values from
        // earlier calls, and hour must stay within 0..25 to index them.
        double[] hourarray = transitHourArray.get();
        int[] minarray = transitMinArray.get();

        RaDec raDec = new RaDec();
        int i, min;
        transitt = 0.0;

        while (hour < 26.0) {
            instant = mjd0 + hour / 24;

            if (obj == 0) {
                raDec = moon((instant - 51544.5) / 36525.0);
            }
            lha = lmst(instant, ourlong) - raDec.ra;

            LA = 15.04107 * lha;

            sLA = LA / Math.abs(LA);

            hourarray[(int) hour] = sLA;

            hour = hour + 1;
        }

        for (i = 0; i <= 24; i++) {
            // A difference of -2 means -1 followed by +1; comparing i with i+1 is why the hour
            // array has 26 slots.
            if (hourarray[i] - hourarray[i + 1] == -2) {
                transitt = i;
                break;
            }

            // If no change is found, the loop leaves transitt at 24, which the next check turns
            // into 0.
            transitt = i;
        }

        if (transitt > 23) return 0;

        mintime = transitt;

        for (min = 0; min <= 60; min++) {
            instant = mjd0 + mintime / 24;
            if (obj == 0) {
                raDec = moon((instant - 51544.5) / 36525.0);
            }
            lhamin = lmst(instant, ourlong) - raDec.ra;
            minarray[min] = (int) (15.04107 * lhamin / Math.abs(15.04107 * lhamin));
            mintime = mintime + 0.016667;
        }

        // Each sample before the sign change adds one minute step, so a change between samples 12
        // and 13 adds 12 steps, about 0.2 hours.
        for (i = 0; i <= 59; i++) {
            if (minarray[i] - minarray[i + 1] == -2) {
                break;
            }
            transitt = transitt + 0.016667;
        }
        return transitt;
    }

    /**
     * Age is the days since reference JD 2451550.1, wrapped by the 29.530588853-day cycle and
     * scaled by 29.53. Illumination treats each day of age as 13 degrees, so age 14.765 gives
     * 191.9 degrees and about 0.989 lit. Age is then binned into nine phases about 3.69 days wide,
     * with NEW at both ends.
     */
    public static MoonInfo get_moon_phase(double JD) {

        MoonInfo moonInfo = new MoonInfo();

        moonInfo.age = 29.53 * fpart((JD - 2451550.1) / 29.530588853);

        moonInfo.illumin =  0.5 * (1.0 - Math.cos(Math.toRadians(moonInfo.age * 13 )));

        if (moonInfo.age < 1.84566) {moonInfo.PhaseName = "NEW"; moonInfo.Phase = 1; }
        else if (moonInfo.age < 5.53699) {moonInfo.PhaseName = "waxing crescent"; moonInfo.Phase = 2;}
        else if (moonInfo.age < 9.22831) {moonInfo.Phase = 3; moonInfo.PhaseName = "first quarter";}
        else if (moonInfo.age < 12.91963) {moonInfo.Phase = 4; moonInfo.PhaseName = "waxing gibbous";}
        else if (moonInfo.age < 16.61096) {moonInfo.Phase = 5; moonInfo.PhaseName = "FULL";}
        else if (moonInfo.age < 20.30228) {moonInfo.Phase = 6; moonInfo.PhaseName = "waning gibbous";}
        else if (moonInfo.age < 23.99361) {moonInfo.Phase = 7; moonInfo.PhaseName = "Last quarter";}
        else if (moonInfo.age < 27.68493) {moonInfo.Phase = 8; moonInfo.PhaseName = "waning crescent";}
        else {moonInfo.Phase = 9; moonInfo.PhaseName = "NEW";}

        return moonInfo;
    }

    /**
     * Splits decimal hours into whole hours and rounded minutes: 7.1 gives 7 hours and 6 minutes,
     * shown as 07:06.
     */
    public static String convert_time_to_string(double doubleTime) {

        double mins = 60 * fpart(doubleTime);
        int hours = ipart(doubleTime);

        // Minutes that would round to 60 roll into the next hour, so 5.9958 (59.75 minutes)
        // becomes 06:00; the hours can reach 24.
        if (mins >= 59.5) {
            hours = hours + 1;
            mins = 0;

        }

        // below is a hack to deal wth < 10

        String displayTime;
        // %.0f does no zero padding, so a literal 0 is added below 9.5, the point where rounding
        // would give two digits.
        if (mins < 9.5) {
            displayTime = String.format("%02d:0%.0f", hours, mins);
        } else {
            displayTime = String.format("%02d:%.0f", hours, mins);
        }


        return displayTime;

    }


}
