/*
 * Signs the user in with email and password through LoginAsyncTask and links to signup.
 * ButterKnife fills the toolbar and two input layouts in onCreate and routes the three button
 * clicks to the annotated methods, and the keyboard's Done action on the password field starts the
 * same login. An empty field stops the attempt with an inline error. Otherwise a progress dialog
 * stays up until the task finishes, which closes this screen, or reports an ApiException, which
 * shows an alert.
 */
package com.dordavik.gynbus.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.OnApiExceptionListener;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.tasks.LoginAsyncTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.InterfaceWidgets;

public class LoginActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind fills these in onCreate; they are package-private so the binding class can
     * assign them.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.input_layout_email)
    TextInputLayout inputLayoutEmail;

    @BindView(R.id.input_layout_password)
    TextInputLayout inputLayoutPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // bind must run after setContentView, because it looks the views up in the layout that
        // call sets.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayoutPassword.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startLoginFlow();
                }

                // Returning false leaves the Done action to its default handling as well.
                return false;
            }
        });
    }

    @OnClick(R.id.login_email_button)
    public void startLoginFlow() {

        final String email = inputLayoutEmail.getEditText().getText().toString();
        final String password = inputLayoutPassword.getEditText().getText().toString();

        // Only emptiness is checked, and the email is checked first, so each attempt shows at most
        // one error.
        if (TextUtils.isEmpty(email)) {
            inputLayoutEmail.setError("Preencha corretamente seu email");
            inputLayoutEmail.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            inputLayoutPassword.setError("Preencha corretamente sua senha");
            inputLayoutPassword.requestFocus();
            return;
        }

        // Both callbacks below capture this dialog, and each dismisses it.
        final ProgressDialog progressDialog = InterfaceWidgets.showProgressDialog(this, "Aguarde", "Logando...");
        LoginAsyncTask task = new LoginAsyncTask(this) {
            @Override
            protected void onApiException(ApiException e) {

            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(User user) {
                // On success the login screen just closes; the returned user is not used here.
                progressDialog.dismiss();
                LoginActivity.this.finish();
            }
        };
        // API failures arrive at this listener, which keeps the screen open and shows the message
        // in an alert.
        task.setExceptionListener(new OnApiExceptionListener() {
            @Override
            public void onApiException(ApiException e) {
                progressDialog.dismiss();
                e.printStackTrace();
                InterfaceWidgets.showAlertDialog(LoginActivity.this, "Erro ao logar", e.getMessage(), "OK");
            }
        });
        task.execute(email, password);
    }

    @OnClick(R.id.forgot_password_button)
    public void startForgotPassFlow() {
    }

    @OnClick(R.id.signup_button)
    public void startSignupFlow() {
        Intent register = new Intent(this, SignupActivity.class);
        // A request code of -1 means no result comes back. finish() then removes login from the
        // back stack, so going back from signup skips it.
        ActivityCompat.startActivityForResult(this, register, -1, null);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled only when ActivityHelper.isRunning(this) is true, and finish() is the
        // fallback if the framework throws IllegalStateException.
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignore) {
                finish();
            }
        }
    }

}
