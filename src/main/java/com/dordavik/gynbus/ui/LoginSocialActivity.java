package com.dordavik.gynbus.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.OnApiExceptionListener;
import com.dordavik.gynbus.models.SocialProvider;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.tasks.LoginSocialAsyncTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.InterfaceWidgets;

import java.util.Arrays;

/**
 * Sign-in choice: Facebook or Google, whose token is exchanged for an app session through
 * LoginSocialAsyncTask, or e-mail and password on LoginActivity.
 */
public class LoginSocialActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int RC_GOOGLE_SIGN_IN = 9001;

    private CallbackManager callbackManager;
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_social);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginSocial(SocialProvider.FACEBOOK, loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                InterfaceWidgets.showAlertDialog(LoginSocialActivity.this, "Erro ao logar", e.getMessage(), "OK");
            }
        });

        // The ID token is what the server checks, so it is asked for the app's server client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.login_facebook_button).setOnClickListener(this);
        findViewById(R.id.login_google_button).setOnClickListener(this);
        findViewById(R.id.login_social_email_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_facebook_button:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
            case R.id.login_google_button:
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
                break;
            case R.id.login_social_email_button:
                // This screen closes, so a successful e-mail login returns to the screen below.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount account) {
                            loginSocial(SocialProvider.GOOGLE, account.getIdToken());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            InterfaceWidgets.showAlertDialog(LoginSocialActivity.this, "Erro ao logar", e.getMessage(), "OK");
                        }
                    });
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loginSocial(SocialProvider provider, String token) {
        // Dismissed either in onPostExecute or in the exception listener below.
        final ProgressDialog progressDialog = InterfaceWidgets.showProgressDialog(this, "Aguarde", "Logando...");
        LoginSocialAsyncTask task = new LoginSocialAsyncTask(this) {
            @Override
            protected void onPostExecute(User user) {
                progressDialog.dismiss();
                // The task has saved the user; back on the home screen the header shows it.
                LoginSocialActivity.this.finish();
            }
        };
        task.setExceptionListener(new OnApiExceptionListener() {
            @Override
            public void onApiException(ApiException e) {
                progressDialog.dismiss();
                InterfaceWidgets.showAlertDialog(LoginSocialActivity.this, "Erro ao logar", e.getMessage(), "OK");
            }
        });
        task.execute(provider, token);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignore) {
                finish();
            }
        }
    }
}
