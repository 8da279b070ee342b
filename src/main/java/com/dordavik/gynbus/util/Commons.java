package com.dordavik.gynbus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.view.View;

import com.dordavik.gynbus.BuildConfig;
import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.online.Notification;
import com.dordavik.gynbus.online.notification.Action;
import com.dordavik.gynbus.online.notification.Color;
import com.dordavik.gynbus.online.notification.Icon;
import com.dordavik.gynbus.online.notification.Message;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.SplashScreenActivity;

import java.io.File;
import java.util.Locale;

/**
 * Helpers shared by the screens: server addresses, navigation, the app language, the notice bar,
 * clearing data and restarting.
 */
public class Commons {

    public static final int NOTIFICATION_SUCCESS = 1;
    public static final int NOTIFICATION_ALERT = 2;
    public static final int NOTIFICATION_ERROR = 3;

    private static Activity currentActivity;
    private static Notification currentNotification;

    /**
     * Address of a server path. Nothing is added after the path, so callers may append codes
     * (for example apiUrl("rotas/tabela") + "101").
     */
    public static String apiUrl(String path) {
        return BuildConfig.API_URL + "/" + path;
    }

    /**
     * Opens the screen with the forward slide.
     */
    public static void goTo(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void gotoHome(Activity activity) {
        activity.startActivity(new Intent(activity, InicioActivity.class));
    }

    /**
     * Asks before leaving; "Sim" finishes the activity.
     */
    public static void confirmExit(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Deseja sair do aplicativo?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton("Não", null)
                .show();
    }

    /**
     * The app is written in Portuguese (Brazil); its resources are shown in that language whatever
     * the device language is.
     */
    public static void updateLanguage(Context context) {
        Locale locale = new Locale("pt", "BR");
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Converts density-independent pixels to screen pixels.
     */
    public static int getPixelFromDp(int dp) {
        float density = GynbusApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Marks the tab button with the given id as selected and the other map tabs as not.
     */
    public static void setMapasControlsActive(Activity activity, int activeId) {
        int[] ids = {R.id.btOndeEstou, R.id.btMeusLocais, R.id.btMapas};
        for (int id : ids) {
            View button = activity.findViewById(id);
            if (button != null) {
                button.setSelected(id == activeId);
            }
        }
    }

    /**
     * The activity on which showNotification draws.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Shows a notice at the bottom of the current activity, in the same form as the server's
     * routine notifications; a tap closes it. type is NOTIFICATION_SUCCESS, NOTIFICATION_ALERT or
     * NOTIFICATION_ERROR. A notice already showing is replaced.
     */
    public static void showNotification(int type, String message) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        hideNotification();

        String icon;
        String color;
        if (type == NOTIFICATION_SUCCESS) {
            icon = "ic_notification_success";
            color = "#FF4CAF50";
        } else if (type == NOTIFICATION_ERROR) {
            icon = "ic_notification_error";
            color = "#FFD32F2F";
        } else {
            icon = "ic_notification_alert";
            color = "#FFFFC600";
        }

        Notification notification = new Notification();
        notification.setMessage(new Message(message));
        notification.setIcon(new Icon(icon));
        notification.setColor(new Color(color));
        notification.setAction(new Action("", "close"));
        notification.run(currentActivity);
        currentNotification = notification;
    }

    /**
     * Closes the notice shown by showNotification, if any.
     */
    public static void hideNotification() {
        if (currentNotification != null) {
            currentNotification.stop(currentActivity);
            currentNotification = null;
        }
    }

    /**
     * Deletes everything the app keeps on the device (databases, preferences, files, cache), so the
     * bundled database is copied again on the next start. Call restart afterwards.
     */
    public static void clearApplicationData(Context context) {
        File appDir = context.getCacheDir().getParentFile();
        if (appDir == null || !appDir.exists()) {
            return;
        }
        String[] children = appDir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    /**
     * Starts the app again from the splash screen in a new task and ends this process, so no state
     * held in memory survives.
     */
    public static void restart(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }
}
