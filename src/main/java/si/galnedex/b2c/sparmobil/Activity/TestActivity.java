/*
 * Minimal screen that only inflates the activity_test layout in onCreate and adds no behaviour of
 * its own.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import si.galnedex.b2c.sparmobil.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
