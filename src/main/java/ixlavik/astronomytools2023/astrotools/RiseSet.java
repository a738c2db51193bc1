package ixlavik.astronomytools2023.astrotools;

/**
 * RiseSet stores the rise, set and transit times in UT hours.
 */
public class RiseSet {
    /**
     * A value of 0 means the event was not found in the scan.
     */
    public double obRise;
    public double obSet;
    public double obTransit;
}
