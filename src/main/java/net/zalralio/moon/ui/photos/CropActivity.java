/*
 * Activity with no layout of its own that places a CropFragment directly in android.R.id.content.
 */
package net.zalralio.moon.ui.photos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts {@link CropFragment}; its result (a square image's Uri as data, or RESULT_CANCELED) is
 * this activity's result.
 */
public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets the fragment back from the fragment manager, so it is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CropFragment())
                    .commit();
        }
    }
}
