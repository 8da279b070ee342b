/*
 * Shows an about page loaded from the app's API into a WebView, with the path chosen by the device
 * locale and ending in the installation's version ID. The page is set up and loaded on every
 * onStart when the network check passes. A progress dialog stays up until the page-finished
 * callback or onPause dismisses it. Without a connection, an alert's OK button opens the settings
 * screen instead. onCreate runs the app routines, and onPause removes their notifications.
 */
package com.dordavik.gynbus.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.Installation;
import com.dordavik.gynbus.util.Network;

import java.util.Locale;

public class SobreActivity extends TrackedActionBarActivity {

    private final static String LOG_TAG = SobreActivity.class.getSimpleName();
    private Menu menu;
    private WebView webView;
    private ProgressDialog pDialog;
    /**
     * Holds the last requested URL and stays empty until onStart passes the network check.
     */
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RoutineManager.runRoutinesOn(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The whole setup repeats on each start, so a new progress dialog and WebViewClient are
        // created each time the activity becomes visible.
        if (Network.checkStatus(this)) {

            webView = findViewById(R.id.webViewSobre);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            pDialog = new ProgressDialog(this);
            pDialog.setTitle(R.string.title_loading);
            pDialog.setMessage(getString(R.string.text_loading));
            pDialog.show();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // onPause may already have dismissed the dialog, so it is checked before
                    // dismissing again.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });

            // Compares whole locale strings, so only an exact en_US default takes the about path;
            // en_GB or pt_BR both take the sobre path.
            if (Locale.getDefault().toString().equalsIgnoreCase(Locale.US.toString())) {
                url = Commons.apiUrl("texts/about/" + Installation.getVersionID(this));
            } else {
                url = Commons.apiUrl("texts/sobre/" + Installation.getVersionID(this));
            }

            Log.v(LOG_TAG, url);
            webView.loadUrl(url);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.notification_net_contact);
            builder.setTitle(R.string.no_connection_title);
            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK does more than close the alert: it moves the user to the settings screen.
                    Commons.goTo(SobreActivity.this, ConfiguracoesActivity.class);
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        RoutineManager.removeNotifications(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including unmatched ids, so the menu event is always
        // reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The slide-back transition is requested before super finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // If the framework's back handling throws IllegalStateException, finishing directly
            // still closes the screen.
            finish();
        }
    }
}
