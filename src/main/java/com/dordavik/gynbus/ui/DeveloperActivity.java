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
import com.dordavik.gynbus.util.Network;

/**
 * Shows the developer page from the API in a WebView. Offline, it shows a dialog that leads to
 * settings instead.
 */
public class DeveloperActivity extends TrackedActionBarActivity {

    private static final String LOG_TAG = "DeveloperActivity";
    private WebView mWebView;
    private ProgressDialog pDialog;
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = findViewById(R.id.webViewDeveloper);
        RoutineManager.runRoutinesOn(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Network.checkStatus(this)) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.text_loading));
            pDialog.show();
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            });

            mWebView.loadUrl(Commons.apiUrl("texts/desenvolvedor"));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.notification_net_contact);
            builder.setTitle(R.string.no_connection_title);
            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Commons.goTo(DeveloperActivity.this, ConfiguracoesActivity.class);
                }
            });
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            this.menu = menu;
            getMenuInflater().inflate(R.menu.menu_settings, this.menu);
            return super.onCreateOptionsMenu(this.menu);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                break;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        RoutineManager.removeNotifications(this);
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException ignore) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
