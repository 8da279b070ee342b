/*
 * Shows a routine's message as a full-width bar at the bottom of an activity, taking its
 * background color, text and icon from Color, Message and Icon objects set beforehand. run builds
 * and shows the dialog. Tapping it opens the action's URL when the action type is "open", then
 * dismisses it and reports onFinished; cancelling or calling stop reports onCancelled to the
 * listener inherited from WhatRoutine.
 */
package com.dordavik.gynbus.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.online.notification.Action;
import com.dordavik.gynbus.online.notification.Color;
import com.dordavik.gynbus.online.notification.Icon;
import com.dordavik.gynbus.online.notification.Message;

public class Notification extends WhatRoutine {

    /**
     * Kept as a field so the tap handler and stop can check or dismiss the dialog that run
     * created; each call to run replaces it.
     */
    private Dialog notificationDialog;
    private Activity activity;
    private Message message;
    private Icon icon;
    private Color color;
    private Action action;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Message, icon and color must be set before run; a null one throws NullPointerException
     * here. A null action throws on the first tap.
     */
    @Override
    public void run(Activity activity) {
        this.activity = activity;

        LayoutInflater li = LayoutInflater.from(this.activity);

        notificationDialog = new Dialog(this.activity, R.style.AppTheme_NoActionBar_FullScreen);
        notificationDialog.setCanceledOnTouchOutside(true);

        Window window = notificationDialog.getWindow();

        // With a null root the third argument has no effect; the inflated root view is returned
        // and then set as the dialog's content.
        View view = li.inflate(R.layout.notification, null, true);
        notificationDialog.setContentView(view);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                         WindowManager.LayoutParams.WRAP_CONTENT);

        // The value includes blur but the mask does not, so blur is left as it was and only
        // FLAG_NOT_TOUCH_MODAL is set. Touches outside the dialog then reach the activity behind
        // it.
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                       );

        // Applies the bottom gravity set on wlp; this has to come after the params are edited.
        window.setAttributes(wlp);

        TextView textView = (TextView) view.findViewById(R.id.textNotification);
        ImageView imageView = (ImageView) view.findViewById(R.id.iconNotification);

        view.setBackgroundColor(this.getColor().getColor());
        textView.setText(this.getMessage().getMessage());

        Drawable theImage = this.getIcon().getIcon();
        imageView.setImageDrawable(theImage);

        // When the activity is finishing, the dialog is dismissed without being shown. If show
        // throws, the error is swallowed and the dialog is dismissed. In both cases the listener
        // gets no call.
        if (!activity.isFinishing()) {
            try {
                notificationDialog.show();
            } catch (Exception ignored) {
                notificationDialog.dismiss();
            }
        } else {
            notificationDialog.dismiss();
        }

        // The listeners are attached after show. A tap acts only while the dialog is showing, so
        // taps after dismissal do nothing.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (notificationDialog != null && notificationDialog.isShowing()) {

                            // Any other action type, such as the "close" used in OnlineConfig's
                            // built-in reply, only dismisses. If no app can open the URL, the
                            // error is printed and dismissal still happens.
                            if (getAction().getType().equals("open")) {
                                String url = getAction().getAction();
                                try {
                                    Intent it = new Intent(Intent.ACTION_VIEW);
                                    it.setData(Uri.parse(url));
                                    activity.startActivity(it);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            notificationDialog.dismiss();

                            if (listener != null)
                                listener.onFinished();

                        }
                    }
                }
                               );

        // A cancel (back key or a touch outside) reports onCancelled instead of onFinished.
        notificationDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.onCancelled();
                    }
                }
                                              );

    }

    @Override
    public void stop(Activity activity) {
        Log.v("Routine", "Dimiss dialog");
        try {
            if (notificationDialog != null)
                notificationDialog.dismiss();
            if (listener != null)
                listener.onCancelled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
