package ixlavik.astronomytools2023;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default night mode to follow system settings
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        ImageButton img = findViewById(R.id.compass_btn);
        img.setOnClickListener(this);

        img = findViewById(R.id.level_btn);
        img.setOnClickListener(this);

        img = findViewById(R.id.polaris_btn);
        img.setOnClickListener(this);

        img = findViewById(R.id.moon_btn);
        img.setOnClickListener(this);

        TextView copyrightText = findViewById(R.id.copyrightText);
        copyrightText.setOnClickListener(this);

        new SplashImage(findViewById(R.id.splashImage), findViewById(R.id.splashAuthor));

        overrideFonts(findViewById(R.id.mainLayout));
    }

    /**
     * Walks the view tree depth first and sets the font on every TextView leaf, including
     * subclasses such as Button; ViewGroups are only descended into. Each call has its own try, so
     * a failure on one child is swallowed there and its siblings are still processed. The font is
     * loaded again for each TextView.
     */
    private void overrideFonts(final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/wwDigital.ttf");
                TextView tv = (TextView) v;
                tv.setTypeface(tf);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(final View v) {
        Intent i = null;
        if (v.getId() == R.id.compass_btn) {
            i = new Intent(this, CompassActivity.class);
        } else if (v.getId() == R.id.level_btn) {
            i = new Intent(this, LevelActivity.class);
        } else if (v.getId() == R.id.polaris_btn) {
            i = new Intent(this, PolarisActivity.class);
        } else if (v.getId() == R.id.moon_btn) {
            i = new Intent(this, MoonActivity.class);
        } else if (v.getId() == R.id.copyrightText) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://skyapps.example"));
        }
        if (i != null)
            startActivity(i);
    }


}
