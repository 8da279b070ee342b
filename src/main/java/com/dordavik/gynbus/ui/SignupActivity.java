/*
 * Registers a new account. The sign-up button reads the name, email, password, confirmation and
 * terms checkbox, then checks them in order, stopping at the first failure. Valid input is sent as
 * a new User through SignupAsyncTask. On success the returned user is stored through UserHelper
 * and the screen closes; on an API error an alert shows the message and the form stays open.
 */
package com.dordavik.gynbus.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.tasks.SignupAsyncTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.InterfaceWidgets;
import com.dordavik.gynbus.util.UserHelper;

public class SignupActivity extends AppCompatActivity {
    @BindView(R.id.input_layout_nome)
    TextInputLayout inputLayoutNome;

    @BindView(R.id.input_layout_email)
    TextInputLayout inputLayoutEmail;

    @BindView(R.id.input_layout_password)
    TextInputLayout inputLayoutPassword;

    @BindView(R.id.input_layout_confirm_password)
    TextInputLayout inputLayoutConfirmPassword;

    @BindView(R.id.appCompatCheckBox)
    AppCompatCheckBox termsCheck;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.signup_button)
    public void onViewClicked() {
        startSignupFlow();
    }

    /**
     * Each check returns early, so only the first problem is marked; for example, an empty email
     * with mismatched passwords shows only the email error.
     */
    private void startSignupFlow() {
        final String nome = inputLayoutNome.getEditText().getText().toString();
        final String email = inputLayoutEmail.getEditText().getText().toString();
        final String password = inputLayoutPassword.getEditText().getText().toString();
        final String confirmPassword = inputLayoutConfirmPassword.getEditText().getText().toString();

        final boolean isAccept = termsCheck.isChecked();

        // Errors of an earlier attempt are cleared first.
        inputLayoutNome.setError(null);
        inputLayoutEmail.setError(null);
        inputLayoutPassword.setError(null);
        inputLayoutConfirmPassword.setError(null);

        // TextUtils.isEmpty does not trim, so a name of only spaces passes this check.
        if (TextUtils.isEmpty(nome)) {
            inputLayoutNome.setError("Preencha corretamente seu nome");
            inputLayoutNome.requestFocus();
            return;
        }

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

        if (TextUtils.isEmpty(confirmPassword)) {
            inputLayoutConfirmPassword.setError("Preencha corretamente sua senha");
            inputLayoutConfirmPassword.requestFocus();
            return;
        }

        // Both password fields are marked, but focus goes to the first one.
        if (!confirmPassword.equals(password)) {
            inputLayoutPassword.setError("Senhas não coincidem");
            inputLayoutPassword.requestFocus();

            inputLayoutConfirmPassword.setError("Senhas não coincidem");
            return;
        }

        // With the terms box unchecked, the method returns without setting any error or message.
        if (!isAccept) {
            return;
        }

        // The dialog is shown here, not in onPreExecute, which is left empty.
        final ProgressDialog progressDialog = InterfaceWidgets.showProgressDialog(SignupActivity.this, "Aguarde", "Fazendo registro...");

        SignupAsyncTask task = new SignupAsyncTask(SignupActivity.this) {

            @Override
            protected void onApiException(ApiException ex) {
                // Only the dialog is closed, so the user can correct the form and try again.
                progressDialog.dismiss();
                InterfaceWidgets.showAlertDialog(SignupActivity.this, "Erro ao efetuar o cadastro", ex.getMessage(), "OK");
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(User registeredUser) {
                UserHelper.getInstance(SignupActivity.this).saveUser(registeredUser);
                progressDialog.dismiss();
                finish();
            }

        };

        User user = new User();
        user.name = nome;
        user.email = email;
        user.password = password;
        // Set to true because reaching this line requires the terms box to be checked.
        user.acceptTerms = true;


        task.execute(user);
    }

    private void startLoginFlow() {
        Intent intent = new Intent(SignupActivity.this, LoginActivity.class);

        // A negative request code starts LoginActivity without expecting a result back, and finish
        // then removes the sign-up screen from the back stack.
        ActivityCompat.startActivityForResult(this, intent, -1, null);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so the same guard applies.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is acted on only while the activity is running; if super throws
        // IllegalStateException, finish is used instead.
        if (ActivityHelper.isRunning(SignupActivity.this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ex) {
                finish();
            }
        }
    }
}
