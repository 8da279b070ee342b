package com.dordavik.gynbus.analytics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the app's screens with an action bar. Each time a screen comes to the front it is logged
 * to analytics as a screen view under the activity's class name.
 */
public abstract class TrackedActionBarActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", getClass().getSimpleName());
        FirebaseAnalytics.getInstance(this).logEvent("screen_view", bundle);
    }
}
