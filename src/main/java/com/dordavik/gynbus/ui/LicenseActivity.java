/*
 * Shows a text page fetched from the app's API in a WebView, with a progress dialog that stays up
 * until the page finishes loading. onCreate sets up the toolbar and finds the WebView, and onStart
 * shows the dialog and starts the load. The WebView client and onPause share the pDialog field,
 * and either can dismiss it. Menu items open the contact or settings screens, and back navigation
 * plays a slide-out transition.
 */
package com.dordavik.gynbus.ui;

import android.app.ProgressDialog;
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

public class LicenseActivity extends TrackedActionBarActivity {

	private static final String LOG_TAG = "LicenseActivity";
	private WebView mWebView;
	private ProgressDialog pDialog;
	private Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licenca);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mWebView = (WebView) findViewById(R.id.webViewSobre);
		RoutineManager.runRoutinesOn(this);
	}

	protected void onStart() {
		super.onStart();
		// A new dialog is created on every start, and the page is loaded again, including when the
		// user returns from another screen.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.text_loading));
		pDialog.show();
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The null and isShowing check stops a page-finish callback from dismissing a
				// dialog that onPause has already closed.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});

		mWebView.loadUrl(Commons.apiUrl("texts/licenca"));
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
			// If the framework rejects the back navigation with IllegalStateException, finish()
			// closes the screen anyway, so the slide animation below still runs.
			super.onBackPressed();
		} catch (IllegalStateException ignore) {
			finish();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
