/*
 * Shows the activity_flatbox layout as a plain screen, with no logic beyond inflating it.
 */
package ixlavik.astronomytools2023;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FlatBoxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flatbox);

    }
}
