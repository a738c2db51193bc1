package ixlavik.astronomytools2023.astrotools;

/**
 * QuadResult is a structure containing the vertex x (xe), y
 * (ye), and the number of roots within [-1, 1] (nz) and
 * also their values (z1, and z2).
 */
public class QuadResult {
    public double xe;
    public double ye;
    public double z1;
    public double z2;
    /**
     * Holds 0, 1 or 2; when it is 1, the root is in z1.
     */
    public int nz;
}
