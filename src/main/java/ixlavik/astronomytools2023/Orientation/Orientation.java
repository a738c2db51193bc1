/*
 * The order matters, because LevelActivity picks each label by its ordinal.
 */
package ixlavik.astronomytools2023.Orientation;

/**
 * How the device is held: lying flat, or standing on one of its edges.
 */
public enum Orientation {
    FLAT, TOP, BOTTOM, LEFT, RIGHT
}
