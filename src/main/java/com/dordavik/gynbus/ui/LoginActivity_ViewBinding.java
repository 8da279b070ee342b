/*
 * Connects LoginActivity to its layout. The constructor finds the toolbar and both input layouts,
 * stores them in the activity's fields, and attaches click listeners that call startLoginFlow,
 * startSignupFlow and startForgotPassFlow. The three button views are kept here so unbind can
 * detach their listeners and release every reference. The one-argument constructor searches the
 * window's decor view, so it must run after the content view is set.
 */
package com.dordavik.gynbus.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View loginEmailButton;
    private View signupButton;
    private View forgotPasswordButton;

    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if an id is missing or has the wrong type, and the quoted
        // string names the member in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
        target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.login_email_button, "method 'startLoginFlow'");
        loginEmailButton = view;
        // DebouncingOnClickListener forwards clicks to doClick and drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startLoginFlow();
            }
        });
        view = Utils.findRequiredView(source, R.id.signup_button, "method 'startSignupFlow'");
        signupButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startSignupFlow();
            }
        });
        view = Utils.findRequiredView(source, R.id.forgot_password_button, "method 'startForgotPassFlow'");
        forgotPasswordButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startForgotPassFlow();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A null target means unbind has already run, so a second call throws instead of silently
        // passing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.toolbar = null;
        target.inputLayoutEmail = null;
        target.inputLayoutPassword = null;


        // Listeners are removed before the references are dropped, so the buttons no longer hold
        // the activity through their callbacks.
        loginEmailButton.setOnClickListener(null);
        loginEmailButton = null;
        signupButton.setOnClickListener(null);
        signupButton = null;
        forgotPasswordButton.setOnClickListener(null);
        forgotPasswordButton = null;
    }
}
