/*
 * Computes and shows the moon for the date held in cal at the last known position. onCreate
 * registers the two result launchers, asks once for fine location if it is missing, and draws the
 * day at once. Until a fix arrives, longitude and latitude are still 0 and the rise, set and
 * transit fields show the waiting text. Location updates run from onResume to onPause, and every
 * fix redraws the day. The date button sends the date and position to MoonActivity2, and its
 * result replaces cal and redraws.
 */
package ixlavik.astronomytools2023;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import ixlavik.astronomytools2023.astrotools.AstroUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Moon phase, illumination, rise, set and transit for one date (today when it opens) at the
 * device's place. The date button opens the month grid, and the day picked there is shown.
 */
public class MoonActivity extends RootActivity implements LocationListener, View.OnClickListener {

    private final Calendar cal = Calendar.getInstance();
    private final Moon moon = new Moon();
    private double longitude, latitude;
    private boolean located = false;
    private LocationManager lm;

    private ImageView ivPhase;
    private TextView tvPhaseName, tvIllumination, tvRise, tvSet, tvTransit;
    private Button btnDate;

    private ActivityResultLauncher<String> requestLocationPermissionLauncher;
    private ActivityResultLauncher<Intent> pickDayLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moon);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Both launchers are registered in onCreate because the Activity Result API accepts
        // registration only before the activity is started.
        requestLocationPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) startLocationUpdates();
                    else Toast.makeText(getApplicationContext(), getResources().getText(R.string.gpsRequis), Toast.LENGTH_LONG).show();
                });
        pickDayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // MoonActivity2 answers RESULT_OK only with the tapped day's "DATE".
            if (result.getResultCode() == RESULT_OK) {
                // The returned milliseconds replace the whole time held in cal, not only its day.
                cal.setTimeInMillis(result.getData().getLongExtra("DATE", 0));
                showDay();
            }
        });

        ivPhase = findViewById(R.id.ivMoonPhase);
        tvPhaseName = findViewById(R.id.tvPhaseName);
        tvIllumination = findViewById(R.id.tvIllumination);
        tvRise = findViewById(R.id.tvRise);
        tvSet = findViewById(R.id.tvSet);
        tvTransit = findViewById(R.id.tvTransit);
        btnDate = findViewById(R.id.btnDate);
        btnDate.setOnClickListener(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/wwDigital.ttf");
        // The date button can sit in this list because Button extends TextView.
        for (TextView tv : new TextView[]{tvPhaseName, tvIllumination, tvRise, tvSet, tvTransit, btnDate}) {
            tv.setTypeface(tf);
        }

        // Asked once here: asked in onResume, a refusal would bring the question back at once.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        showDay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked on every resume, so one granted in the system settings while
        // the screen was paused starts updates without a new question.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        // Both providers feed the same listener with no minimum time or distance, so whichever
        // reports first marks the position as known.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener here stops the providers from calling back while the screen is
        // hidden.
        lm.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        located = true;
        showDay();
    }

    private void showDay() {
        // Calendar.MONTH counts from 0, so 1 is added: March is 2 in cal and 3 here.
        moon.evaluateMoonInfos(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                longitude, latitude);

        btnDate.setText(new SimpleDateFormat(getString(R.string.date)).format(cal.getTime()));
        // The age is truncated to pick the picture, so an age of 14.8 uses image 14.
        ivPhase.setImageResource(MoonActivity2.MoonImages[(int) moon.m.age]);
        tvPhaseName.setText(moon.m.PhaseName);
        // Illumination is a fraction: 0.4567 shows as "45.67 %", and the doubled percent sign
        // writes a literal one.
        tvIllumination.setText(String.format("%1$.2f %%", moon.m.illumin * 100));
        // The times are shown only after the first fix, because before it the position is still 0,
        // 0.
        if (located) {
            tvRise.setText(getString(R.string.moon_rise, AstroUtility.convert_time_to_string(moon.r.obRise)));
            tvSet.setText(getString(R.string.moon_set, AstroUtility.convert_time_to_string(moon.r.obSet)));
            tvTransit.setText(getString(R.string.moon_transit, AstroUtility.convert_time_to_string(moon.r.obTransit)));
        } else {
            tvRise.setText(R.string.wait_gps);
            tvSet.setText(R.string.wait_gps);
            tvTransit.setText(R.string.wait_gps);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(this, MoonActivity2.class);
        // The date goes out under the lower-case key "date" and comes back under "DATE".
        i.putExtra("date", cal.getTimeInMillis());
        i.putExtra("longitude", longitude);
        i.putExtra("latitude", latitude);
        pickDayLauncher.launch(i);
    }
}
