package ixlavik.astronomytools2023.astrotools;

/**
 * RaDec stores Right Ascension (ra) and the Declination (dec)
 * Units are decimal hours and decimal degrees.
 */
public class RaDec {
    /**
     * Hours in [0, 24) when produced by moon.
     */
    public double ra;
    public double dec;
}
