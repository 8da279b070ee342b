/*
 * Robolectric tests of the account screens, run against a StubServer started fresh for each test
 * on Launcher.port(). Each test starts from a set-up InicioActivity and reaches the next screen by
 * clicking a view and then building the activity that the click started, so screens follow one
 * another as they would on a device. Results are checked through the user that UserHelper keeps on
 * the device and through the drawer views of the home screen. The main looper is idled after every
 * click so posted work runs, and await waits for results that arrive only after the server
 * answers.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordavik.gynbus.api.repository.UserRepository;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.LoginActivity;
import com.dordavik.gynbus.ui.LoginSocialActivity;
import com.dordavik.gynbus.ui.ProfileActivity;
import com.dordavik.gynbus.ui.SignupActivity;
import com.dordavik.gynbus.util.UserHelper;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** Accounts: social and e-mail login, sign-up, profile edit, picture upload and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private StubServer server;
    private ActivityController<InicioActivity> home;

    @Before
    public void start() throws Exception {
        server = StubServer.start(Launcher.port());
        // The provider tokens are static, so a value set by one test would otherwise carry into
        // the next; null makes the sign-in screen answer as cancelled.
        GoogleSignIn.providerToken = null;
        LoginManager.providerToken = null;
        // ButterKnife ignores clicks until its main-looper post re-enables them; a test that ends
        // before that post runs would leave every later click ignored.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // setup() takes the home screen through create, start and resume, so its drawer views are
        // ready for the first click.
        home = Robolectric.buildActivity(InicioActivity.class).setup();
    }

    @After
    public void stop() {
        // Work still queued on the main looper runs before the server goes away, not against a
        // stopped server.
        idle();
        server.stop();
    }

    @Test
    public void socialLoginFromDrawerHeaderShowsName() throws Exception {
        LoginSocialActivity social = open(home.get(), R.id.login_container, LoginSocialActivity.class);
        // no provider token: the sign-in is cancelled and nobody is logged in
        click(social, R.id.login_google_button);
        // A cancelled sign-in must leave the social screen open and store no user.
        answer(social, Activity.RESULT_CANCELED);
        assertFalse(social.isFinishing());

        GoogleSignIn.providerToken = "google-token";
        click(social, R.id.login_google_button);
        answer(social, Activity.RESULT_OK);
        // Finishing happens only after the server answers, so a plain assert right after the click
        // could fail.
        await(social::isFinishing);
        assertEquals("google-token", user().googleId);
        assertDrawerShows("Usuário Google");

        // Logging out first makes the next stored user come from the Facebook sign-in alone.
        UserHelper.getInstance(home.get()).logout();
        LoginManager.providerToken = "facebook-token";
        social = open(home.get(), R.id.login_container, LoginSocialActivity.class);
        click(social, R.id.login_facebook_button);
        answer(social, Activity.RESULT_OK);
        await(social::isFinishing);
        assertEquals("facebook-token", user().facebookId);
        assertDrawerShows("Usuário Facebook");
    }

    @Test
    public void emailLoginNeedsFieldsAndShowsServerError() throws Exception {
        // The account exists on the server but nobody is logged in, so the login screen has
        // something real to accept or reject.
        signUpOnServer();
        LoginSocialActivity social = open(home.get(), R.id.login_container, LoginSocialActivity.class);
        LoginActivity login = open(social, R.id.login_social_email_button, LoginActivity.class);
        TextInputLayout email = login.findViewById(R.id.input_layout_email);
        TextInputLayout password = login.findViewById(R.id.input_layout_password);
        // With both fields empty the email layout gets an error before any request is made.
        click(login, R.id.login_email_button);
        assertNotNull(email.getError());

        email.getEditText().setText("ana@example.com");
        password.getEditText().setText("wrong");
        click(login, R.id.login_email_button);
        // The server's rejection of the wrong password is shown in a dialog, and no user may be
        // stored.
        await(() -> dialogText().contains("E-mail ou senha inválidos"));
        assertFalse(UserHelper.getInstance(login).isLoggedIn());

        password.getEditText().setText("secret");
        click(login, R.id.login_email_button);
        await(login::isFinishing);
        assertDrawerShows("Ana");
    }

    @Test
    public void signupChecksTermsThenLogsIn() throws Exception {
        LoginSocialActivity social = open(home.get(), R.id.login_container, LoginSocialActivity.class);
        LoginActivity login = open(social, R.id.login_social_email_button, LoginActivity.class);
        SignupActivity signup = open(login, R.id.signup_button, SignupActivity.class);
        TextInputLayout password = signup.findViewById(R.id.input_layout_password);
        ((TextInputLayout) signup.findViewById(R.id.input_layout_nome)).getEditText().setText("Bia");
        ((TextInputLayout) signup.findViewById(R.id.input_layout_email)).getEditText().setText("bia@example.com");
        password.getEditText().setText("secret");
        ((TextInputLayout) signup.findViewById(R.id.input_layout_confirm_password)).getEditText().setText("other");
        // Passwords that differ put the error on the password layout.
        click(signup, R.id.signup_button);
        assertNotNull(password.getError());

        ((TextInputLayout) signup.findViewById(R.id.input_layout_confirm_password)).getEditText().setText("secret");
        // terms not ticked: nothing is sent
        click(signup, R.id.signup_button);
        // No progress dialog means the sign-up request was never started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(signup.isFinishing());
        assertNull(user());

        ((CheckBox) signup.findViewById(R.id.appCompatCheckBox)).setChecked(true);
        click(signup, R.id.signup_button);
        await(signup::isFinishing);
        assertDrawerShows("Bia");
    }

    @Test
    public void profileEditKeepsTokenThenLogout() throws Exception {
        signUpOnServer();
        // Logging in through the repository skips the login screens; pause and resume make the
        // drawer show the logged-in container.
        new UserRepository(home.get()).login("ana@example.com", "secret");
        String token = user().authToken;
        home.pause().resume();
        ProfileActivity profile = open(home.get(), R.id.logged_container, ProfileActivity.class);
        ((TextInputLayout) profile.findViewById(R.id.input_layout_name)).getEditText().setText("Ana Maria");
        ((TextInputLayout) profile.findViewById(R.id.input_layout_password)).getEditText().setText("novo");
        ((TextInputLayout) profile.findViewById(R.id.input_layout_confirm_password)).getEditText().setText("novo");
        click(profile, R.id.button_submit);
        await(() -> "Ana Maria".equals(user().name));
        // Editing the profile must keep the same auth token rather than leaving the user logged
        // out.
        assertEquals(token, user().authToken);
        assertDrawerShows("Ana Maria");
        // A fresh login with the new password proves the server stored both the new password and
        // the new name.
        assertEquals("Ana Maria", new UserRepository(profile).login("ana@example.com", "novo").name);

        click(profile, R.id.button_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
        assertNull(user());
        home.pause().resume();
        // After resume the drawer shows the login entry again because no user is stored.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.login_container).getVisibility());
    }

    @Test
    public void galleryPictureUploadsAndShows() throws Exception {
        signUpOnServer();
        new UserRepository(home.get()).login("ana@example.com", "secret");
        home.pause().resume();
        ProfileActivity profile = open(home.get(), R.id.logged_container, ProfileActivity.class);
        // The permission is granted up front so the picture button goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real JPEG is written so the picked file can be decoded as a picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(profile, R.id.btn_edit_image);
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is answered with a file Uri pointing at the JPEG written above.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> user().picture != null);
        // The stored picture address is one the stub server hands out under /clients/.
        assertTrue(user().picture.startsWith(server.url() + "/clients/"));
        assertNotNull(user().authToken);
        // the picked picture replaces the placeholder
        ImageView avatar = profile.findViewById(R.id.avatar_image_view);
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);

        // the account kept on the device is the one the server returns with the new picture
        User sent = user();
        // Calling uploadAvatar directly checks what is stored after an upload: the picture from
        // the server's answer, with the token of the user that was sent.
        User returned = new UserRepository(profile).uploadAvatar(sent, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertEquals(returned.picture, user().picture);
        assertEquals(sent.authToken, user().authToken);
    }

    private static void click(Activity activity, int id) {
        // idle runs the click handler's posted work before the caller checks anything.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks the view of the given id and starts the activity that the click asks for. */
    private <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        click(from, id);
        // The started intent is taken from the shadow and its target class checked before the
        // screen is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building with the same intent passes any extras to the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Answers the sign-in screen that the activity started for a result. */
    private void answer(Activity activity, int resultCode) {
        // The sign-in screen is never run; its result is delivered straight to onActivityResult
        // with an empty data intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent());
        idle();
    }

    private void signUpOnServer() throws Exception {
        User user = new User();
        user.name = "Ana";
        user.email = "ana@example.com";
        user.password = "secret";
        new UserRepository(RuntimeEnvironment.getApplication()).signup(user);
        // Logging out leaves nobody stored on the device, whatever signup kept, so each test
        // starts logged out.
        UserHelper.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private void assertDrawerShows(String name) {
        // The drawer reads the stored user when the home screen resumes, so pause and resume are
        // needed before checking it.
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.logged_container).getVisibility());
        assertEquals(name, ((TextView) home.get().findViewById(R.id.userNome)).getText().toString());
    }

    private static User user() {
        return UserHelper.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // An empty string, never null, when there is no dialog or no message view, so callers can
        // use contains inside await.
        return message == null ? "" : message.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
