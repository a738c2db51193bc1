package ixlavik.astronomytools2023.Orientation;

/**
 * Interface to notify about changes to the device orientation.
 */
public interface OrientationListener {
    /**
     * Delivers the orientation and its three angles together in one call.
     */
    void onOrientationChanged(Orientation orientation, float azimuth, float pitch, float roll);
    void onCalibrationSaved(boolean success);
    void onCalibrationReset(boolean success);
}
