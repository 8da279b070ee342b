package com.dordavik.gynbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the app as Android would, under Robolectric (not a test): the stub server on the port of
 * BuildConfig.API_URL, GynbusApplication, the launcher SplashScreenActivity, then the home screen
 * InicioActivity, whose texts it prints and whose picture it saves as target/home.png.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(port());
        Result result;
        try {
            result = JUnitCore.runClasses(Run.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The port of BuildConfig.API_URL, where the stub server listens. */
    static int port() {
        return URI.create(BuildConfig.API_URL).getPort();
    }

    /** Starts the launcher activity and follows the activities it starts until the home screen is up. */
    static InicioActivity openHome() throws InterruptedException {
        Activity[] activity = {Robolectric.buildActivity(SplashScreenActivity.class).setup().get()};
        Application app = RuntimeEnvironment.getApplication();
        await(() -> {
            Intent next;
            while (!(activity[0] instanceof InicioActivity)
                    && (next = shadowOf(app).getNextStartedActivity()) != null) {
                activity[0] = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            return activity[0] instanceof InicioActivity;
        }, "the home screen was not started");
        shadowOf(Looper.getMainLooper()).idle();
        return (InicioActivity) activity[0];
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, "timed out");
    }

    private static void await(BooleanSupplier condition, String failure) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(failure);
            }
            // background tasks run on their own threads and post their results to the main looper
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Runs the app inside Robolectric; its name keeps it out of the test runs. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            View screen = openHome().getWindow().getDecorView();
            System.out.println("Home screen:");
            printTexts(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/home.png");
        }
    }
}
