package ixlavik.astronomytools2023.astrotools;

/**
 * MoonInfo holds the moon's age, illumination and phase.
 */
public class MoonInfo {
    public double illumin;
    public double age;
    /**
     * Ranges from 1 to 9; both 1 and 9 mean NEW.
     */
    public int Phase;
    public String PhaseName;

}
