/*
 * Binds the profile screen to ProfileActivity: the constructor finds each required view under a
 * root, stores it in the activity's matching field, and wires the edit-image, submit and logout
 * buttons to the activity's click handlers. A missing or wrongly typed view makes Utils throw
 * inside the constructor. unbind nulls the fields and detaches the three listeners, and it may run
 * only once.
 */
package com.dordavik.gynbus.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.dordavik.gynbus.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind checks this to reject a second call.
   */
  private ProfileActivity target;

  /**
   * The three button views are bound only for clicks and have no activity fields, so they are kept
   * here for unbind to detach.
   */
  private View btnEditImageView;

  private View buttonSubmitView;

  private View buttonLogoutView;

  /**
   * With no root given, the window's decor view is searched.
   */
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'avatarImageView'", CircleImageView.class);
    target.inputLayoutName = Utils.findRequiredViewAsType(source, R.id.input_layout_name, "field 'inputLayoutName'", TextInputLayout.class);
    target.inputLayoutEmail = Utils.findRequiredViewAsType(source, R.id.input_layout_email, "field 'inputLayoutEmail'", TextInputLayout.class);
    target.genderSpinner = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'genderSpinner'", AppCompatSpinner.class);
    target.inputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_password, "field 'inputLayoutPassword'", TextInputLayout.class);
    target.inputLayoutConfirmPassword = Utils.findRequiredViewAsType(source, R.id.input_layout_confirm_password, "field 'inputLayoutConfirmPassword'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_edit_image, "method 'onEditImageClicked'");
    btnEditImageView = view;
    // Debouncing stops a quick double tap from calling the handler twice, for example starting two
    // profile updates.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onButtonSubmitClicked'");
    buttonSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonSubmitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_logout, "method 'onButtonLogoutClicked'");
    buttonLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonLogoutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is nulled before cleanup so that a repeated unbind throws instead of clearing the
    // views again.
    ProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.avatarImageView = null;
    target.inputLayoutName = null;
    target.inputLayoutEmail = null;
    target.genderSpinner = null;
    target.inputLayoutPassword = null;
    target.inputLayoutConfirmPassword = null;

    // The listeners capture the activity, so they are removed to stop the buttons from keeping it
    // reachable.
    btnEditImageView.setOnClickListener(null);
    btnEditImageView = null;
    buttonSubmitView.setOnClickListener(null);
    buttonSubmitView = null;
    buttonLogoutView.setOnClickListener(null);
    buttonLogoutView = null;
  }
}
