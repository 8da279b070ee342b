/*
 * Binds a SignupActivity's toolbar, four text-input layouts and terms checkbox from a view tree,
 * and sends taps on the signup button to the activity's onViewClicked through a debouncing
 * listener. The constructor fills the activity's fields directly. unbind nulls those fields and
 * detaches the listener, and it works only once per binding.
 */
package com.dordavik.gynbus.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;

public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  /**
   * Keeps the signup button so unbind can remove its click listener later.
   */
  private View view7f090255;

  public SignupActivity_ViewBinding(SignupActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field in its message, if the id is missing from
    // source or the view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.inputLayoutNome = Utils.findRequiredViewAsType(source, R.id.input_layout_nome, "field 'inputLayoutNome'", TextInputLayout.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.termsCheck = Utils.findRequiredViewAsType(source, R.id.appCompatCheckBox, "field 'termsCheck'", AppCompatCheckBox.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.inputLayoutConfirmPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_confirm_password, "field 'inputLayoutConfirmPassword'", TextInputLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.signup_button, "method 'onViewClicked'");
    view7f090255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind throws because the target is nulled on the first call, just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.inputLayoutNome = null;
    target.inputLayoutPassword = null;
    target.termsCheck = null;
    target.inputLayoutEmail = null;
    target.inputLayoutConfirmPassword = null;

    // Detaching the listener stops the button from calling back into an activity whose bindings
    // are already cleared.
    view7f090255.setOnClickListener(null);
    view7f090255 = null;
  }
}
