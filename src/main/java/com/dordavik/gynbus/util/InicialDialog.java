/*
 * Shows a one-time startup message whose text, button labels, button URLs and logo visibility come
 * from the online dialog configuration. The constructor derives a preference key from the
 * configuration id. show checks that key and the message, then builds a non-cancelable dialog.
 * Each button dismisses the dialog, records the key as shown and opens its URL if one is set.
 * Because the flag is tied to the id, a configuration with a new id is shown again even after an
 * earlier one was dismissed. The context must be an Activity, since show casts it to check
 * isFinishing.
 */
package com.dordavik.gynbus.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.online.DialogConfig;

public class InicialDialog {

    /**
     * Null when no online dialog configuration exists; show then does nothing.
     */
    private DialogConfig config;
    private Context context;
    private Dialog dialog;
    private String prefString;

    public InicialDialog (Context mContext){
        context = mContext;
        config = GynbusApplication.getOnlineConfig().getDialogConfig();
        if (config == null) {
            return;
        }
        // For id 7 the key is DIALOG_MESSAGE_INICAL_7, which setShowed sets to true once a button
        // is pressed.
        prefString = "DIALOG_MESSAGE_INICAL_" + config.getId();
    }

    public boolean isToOpen () {
        boolean toOpen;

        // A missing key reads as false, so the message counts as due until setShowed stores true.
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        toOpen = !prefs.getBoolean(prefString, false);

        return toOpen;
    }

    public void show () {
        try {
            if (config == null) {
                return;
            }

            String message = config.getMessage();

            // When the message is no longer due or is empty, any dialog this instance already
            // opened is closed instead.
            if (!isToOpen() || TextUtils.isEmpty(message)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }

            Log.v("INICICAL_DIALOG", message);

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.initial_message);
            // The dialog cannot be cancelled, so only the two buttons close it, and only they mark
            // it as shown; if the screen is left another way, the message appears again next time.
            dialog.setCancelable(false);

            TextView myMsg = (TextView) dialog.findViewById(R.id.textMessage);
            myMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
            myMsg.setText( message );

            Button button2 = (Button) dialog.findViewById(R.id.button2);
            button2.setText(config.getRightButton());
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed and recorded before the link opens, so it counts as
                    // shown even when no app can handle the URL; in that case the
                    // ActivityNotFoundException is swallowed.
                    dialog.dismiss();
                    setShowed();
                    String url = config.getRightAction();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        context.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {}
                }
            });

            Button button1 = (Button) dialog.findViewById(R.id.button1);
            button1.setText(config.getLeftButton());
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the right button, using the left action URL.
                    dialog.dismiss();
                    setShowed();
                    String url = config.getLeftAction();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        context.startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {}
                }
            });

            ImageButton logoButton = (ImageButton) dialog.findViewById(R.id.logoInicial);
            if (config.isHideLogo()) {
                logoButton.setVisibility(View.GONE);
            }

            // Showing is skipped when the activity is finishing, to avoid attaching to a closing
            // window; a context that is not an Activity fails the cast and lands in the catch
            // below.
            if (dialog != null && !((Activity)context).isFinishing()){
                dialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setShowed () {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prefString, true);
        editor.apply();
    }
}
