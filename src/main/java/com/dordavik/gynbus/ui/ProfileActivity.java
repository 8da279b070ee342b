/*
 * Shows and edits the signed-in user's profile. onCreate binds the views, reads the stored user
 * from UserHelper and closes the screen if there is none, then fills the gender spinner and the
 * name, email and avatar views. Submitting validates the form and sends a partial User through
 * UpdateProfileAsyncTask. Changing the photo goes through ProfileActivityPermissionsDispatcher,
 * the system chooser, onActivityResult and UploadAvatarAsyncTask. Each successful task saves the
 * returned user through UserHelper, and logout unsyncs favourites and ends the session.
 */
package com.dordavik.gynbus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.online.Favoritos;
import com.dordavik.gynbus.tasks.UpdateProfileAsyncTask;
import com.dordavik.gynbus.tasks.UploadAvatarAsyncTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.FileUtils;
import com.dordavik.gynbus.util.UserHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends AppCompatActivity {
    /**
     * onActivityResult matches this code to tell the image chooser's answer apart from other
     * results.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 10001;
    private static final String TAG = ProfileActivity.class.getName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.avatar_image_view)
    CircleImageView avatarImageView;

    @BindView(R.id.input_layout_name)
    TextInputLayout inputLayoutName;

    @BindView(R.id.input_layout_email)
    TextInputLayout inputLayoutEmail;

    @BindView(R.id.gender_spinner)
    AppCompatSpinner genderSpinner;

    @BindView(R.id.input_layout_password)
    TextInputLayout inputLayoutPassword;

    @BindView(R.id.input_layout_confirm_password)
    TextInputLayout inputLayoutConfirmPassword;

    /**
     * Loaded once in onCreate; it supplies the id and token for profile updates and is handed to
     * the avatar upload task.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = UserHelper.getInstance(this).getUser();
        // Without a stored user the screen finishes and returns before setViews and updateViews,
        // which read the user's fields.
        if (user == null) {
            finish();
            return;
        }

        setViews();
        updateViews();
    }

    private void updateViews() {
        Glide.with(this).load(user.picture).into(avatarImageView);

        inputLayoutEmail.getEditText().setText(user.email);
        inputLayoutName.getEditText().setText(user.name);

        // The account-circle drawable shows while the picture loads and also when it is absent or
        // fails to load.
        Glide.with(this).load(user.picture)
                .placeholder(R.drawable.ic_account_circle)
                .error(R.drawable.ic_account_circle)
                .into(avatarImageView);
    }

    private void setViews() {

        // The spinner's choices come from the gender_entries string array, each shown in a
        // one-line dropdown row.
        String[] genders = getResources().getStringArray(R.array.gender_entries);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ProfileActivity.this,
                android.R.layout.simple_dropdown_item_1line,
                genders);

        genderSpinner.setAdapter(adapter);
    }

    /**
     * Public because the permission dispatcher calls it once storage access is granted. The
     * chooser offers any app that returns an image, and the pick comes back through
     * onActivityResult with IMAGE_PICKER_REQUEST_CODE.
     */
    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Selecione sua Imagem"), IMAGE_PICKER_REQUEST_CODE);
    }

    private void uploadAvatar(Bitmap bitmap) {
        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so it stays until the task closes it in
        // onApiException or onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Aguarde...");
        new UploadAvatarAsyncTask(ProfileActivity.this, user) {

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected void onApiException(ApiException ex) {
                progressDialog.dismiss();
                Toast.makeText(ProfileActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(User savedUser) {
                UserHelper.getInstance(ProfileActivity.this).saveUser(savedUser);
                progressDialog.dismiss();
            }

        }.execute(bitmap);
    }

    /**
     * Every check runs, so all invalid fields show their errors at once. The method returns false
     * if any check failed; for example, an empty name plus mismatched passwords marks three
     * layouts.
     */
    private boolean validateFields() {
        boolean valid = true;

        // Errors of an earlier attempt are cleared first.
        inputLayoutName.setError(null);
        inputLayoutEmail.setError(null);
        inputLayoutPassword.setError(null);
        inputLayoutConfirmPassword.setError(null);

        // Trimming makes a whitespace-only name count as empty; the value sent later is the
        // untrimmed text.
        if (inputLayoutName.getEditText().getText().toString().trim().isEmpty()) {
            inputLayoutName.setError("Preencha o nome");
            valid = false;
        }

        if (inputLayoutEmail.getEditText().getText().toString().trim().isEmpty()) {
            inputLayoutEmail.setError("Preencha o email");
            valid = false;
        }

        // The password is optional: when it is blank, the match check is skipped, so a password of
        // "" with a confirmation of "abc" still passes.
        if (inputLayoutPassword.getEditText().getText().toString().length() > 0) {
            if (!inputLayoutConfirmPassword.getEditText().getText().toString()
                    .equals(inputLayoutPassword.getEditText().getText().toString())) {

                inputLayoutConfirmPassword.setError("As senhas não coincidem");
                inputLayoutPassword.setError("As senhas não coincidem");
                valid = false;
            }
        }

        return valid;
    }

    @OnClick(R.id.btn_edit_image)
    public void onEditImageClicked() {
        ProfileActivityPermissionsDispatcher.openGalleryWithPermissionCheck(this);
    }

    @OnClick(R.id.button_submit)
    public void onButtonSubmitClicked() {
        if (validateFields()) {
            final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setTitle("Aguarde");
            progressDialog.setMessage("Atualizando perfil...");

            progressDialog.show();

            // A fresh User carries only the edited fields and the account (id and token) they
            // belong to, not the stored user's other values.
            User tempUser = new User();
            tempUser.id = user.id;
            tempUser.authToken = user.authToken;
            tempUser.name = inputLayoutName.getEditText().getText().toString();
            tempUser.email = inputLayoutEmail.getEditText().getText().toString();

            // The password is set only when one was typed, so leaving the field blank leaves
            // tempUser.password unset.
            if (inputLayoutPassword.getEditText().getText().toString().length() > 0) {
                tempUser.password = inputLayoutPassword.getEditText().getText().toString();
            }

            new UpdateProfileAsyncTask(ProfileActivity.this) {

                @Override
                protected void onApiException(ApiException ex) {
                    // super's handling of the error runs before the dialog is closed.
                    super.onApiException(ex);
                    progressDialog.dismiss();
                }

                @Override
                protected void onPostExecute(User updatedUser) {
                    super.onPostExecute(updatedUser);
                    UserHelper.getInstance(ProfileActivity.this).saveUser(updatedUser);
                    progressDialog.dismiss();
                }
            }.execute(tempUser);
        }
    }

    @OnClick(R.id.button_logout)
    public void onButtonLogoutClicked() {
        new AlertDialog.Builder(this)
                .setTitle("Atenção")
                .setMessage("Tem certeza que deseja se desconectar?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clears the favourites sync and the stored session, then closes the
                        // screen.
                        Favoritos.getInstance(ProfileActivity.this).unsync();
                        UserHelper.getInstance(ProfileActivity.this).logout();
                        finish();
                    }
                }).setNegativeButton("Não", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick from the image chooser is handled here; cancellations and other
        // request codes go to super.
        if (requestCode == IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            // A null path means the picked Uri could not be resolved to a local file, which leads
            // to the warning dialog below.
            String realPath = FileUtils.getPathFromUri(this, data.getData());
            if (realPath != null) {
                Bitmap bitmap = FileUtils.compressImage(this, realPath);
                // The compressed bitmap is shown right away, before the upload finishes.
                Glide.with(this).load(bitmap).into(avatarImageView);

                uploadAvatar(bitmap);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Aviso")
                        .setMessage("Essa imagem não pode ser usada, Somente as imagens que estão no aparelho.")
                        .create()
                        .show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegate the permission handling to the dispatcher
        ProfileActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so the same guard applies; super's
        // result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is acted on only while the activity is running; if super throws
        // IllegalStateException, finish closes the screen instead.
        if (ActivityHelper.isRunning(ProfileActivity.this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ex) {
                finish();
            }
        }
    }

}
