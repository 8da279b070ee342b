/*
 * Static helpers that show standard dialogs, progress dialogs and snackbars from any screen. The
 * alert variants differ only in cancelability and buttons: plain alerts cannot be cancelled and
 * have one positive button, while action dialogs can be cancelled and add a negative button.
 * showProgressDialog returns the dialog so the caller can later pass it to hideProgressDialog,
 * which accepts null and dialogs that are already closed.
 */
package com.dordavik.gynbus.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

public class InterfaceWidgets {
    /**
     * A null listener on the positive button means pressing it only closes the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message, String actionButton) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(actionButton, null);
        alert.create().show();
    }

    public static void showAlertDialog(Context context, String title, String message, String actionButton, DialogInterface.OnClickListener actionListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(actionButton, actionListener);
        alert.create().show();
    }

    /**
     * The negative button label is fixed to the Portuguese word Cancelar, and the button only
     * closes the dialog.
     */
    public static void showActionDialog(Context context, String title, String message, String actionButton, DialogInterface.OnClickListener actionListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(actionButton, actionListener)
                .setNegativeButton("Cancelar", null);
        alert.create().show();
    }

    public static void showActionDialog(Context context, String title, String message,
                                        String actionButton, String cancelButton,
                                        DialogInterface.OnClickListener actionListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(actionButton, actionListener)
                .setNegativeButton(cancelButton, cancelListener);
        alert.create().show();
    }


    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean indeterminate) {
        // The context must be an Activity. This returns null when the activity is finishing, so
        // callers must handle a null dialog; hideProgressDialog does.
        if (((Activity) context).isFinishing()) {
            return null;
        }

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(indeterminate);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A determinate dialog becomes a horizontal bar from 0 to 100 that the user cannot
        // dismiss, while the indeterminate spinner keeps the default cancelability.
        if (!indeterminate) {
            dialog.setProgress(0);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
        }
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        return showProgressDialog(context, title, message, true);
    }

    public static void hideProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Dismiss errors, such as the window already being gone, are ignored so that
                // hiding never throws.
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {}
            }
        }
    }

    public static void showSnack(Activity context, String message) {
        if (!context.isFinishing()) {
            // The snackbar is anchored to the activity's content root, and 3000 is its duration in
            // milliseconds.
            View parentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar.make(parentView, message, 3000).show();
        }
    }
}
