/*
 * Shows the device's pitch, roll and hold from an OrientationProvider, and lets the user store or
 * clear the zero that it subtracts. The provider is built in onCreate, where it loads any stored
 * calibration. It receives readings only between onResume and onPause, so the sensors run only
 * while the screen is visible. Each reading comes back through onOrientationChanged. The two
 * buttons call the provider, which answers through onCalibrationSaved or onCalibrationReset with a
 * toast.
 */
package ixlavik.astronomytools2023;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import ixlavik.astronomytools2023.Orientation.Orientation;
import ixlavik.astronomytools2023.Orientation.OrientationListener;
import ixlavik.astronomytools2023.Orientation.OrientationProvider;

/**
 * Level screen: pitch, roll and how the device is held, with a calibration that can be saved and
 * reset.
 */
public class LevelActivity extends RootActivity implements OrientationListener {

    private OrientationProvider provider;
    private TextView tvPitch, tvRoll, tvOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        provider = new OrientationProvider(this);

        tvPitch = findViewById(R.id.tvPitch);
        tvRoll = findViewById(R.id.tvRoll);
        tvOrientation = findViewById(R.id.tvOrientation);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/wwDigital.ttf");
        tvPitch.setTypeface(tf);
        tvRoll.setTypeface(tf);
        tvOrientation.setTypeface(tf);

        // Saving makes the provider's latest raw reading the new zero; reset takes the zero back
        // to 0.
        findViewById(R.id.btnCalibrate).setOnClickListener(v -> provider.saveCalibration());
        findViewById(R.id.btnReset).setOnClickListener(v -> provider.resetCalibration());

        setSwipeView(findViewById(R.id.levelLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        provider.startListening(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        provider.stopListening();
    }

    @Override
    public void onOrientationChanged(Orientation orientation, float azimuth, float pitch, float roll) {
        // The format resources take the calibrated angle in degrees, so a pitch of -30 shows as
        // "Pitch: -30.0°"; the azimuth is not shown on this screen.
        tvPitch.setText(getString(R.string.pitch, pitch));
        tvRoll.setText(getString(R.string.roll, roll));
        // The array is indexed by the enum's ordinal, so its entries must stay in the order FLAT,
        // TOP, BOTTOM, LEFT, RIGHT.
        tvOrientation.setText(getResources().getStringArray(R.array.orientations)[orientation.ordinal()]);
    }

    @Override
    public void onCalibrationSaved(boolean success) {
        Toast.makeText(this, success ? R.string.calibration_saved : R.string.calibration_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCalibrationReset(boolean success) {
        Toast.makeText(this, success ? R.string.calibration_reset : R.string.calibration_failed,
                Toast.LENGTH_SHORT).show();
    }
}
