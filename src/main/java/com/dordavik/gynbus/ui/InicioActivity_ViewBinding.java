/*
 * Binds InicioActivity's four annotated fields to their views by id. It also attaches debounced
 * click listeners to the login and logged-in containers, which call the activity's matching
 * handlers. The constructor does all lookups at once, and unbind undoes them by clearing the
 * fields and listeners, so the views are no longer held.
 */
package com.dordavik.gynbus.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordavik.gynbus.R;

public class InicioActivity_ViewBinding implements Unbinder {
  private InicioActivity target;

  private View loginContainerView;
  private View loggedContainerView;

  public InicioActivity_ViewBinding(InicioActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public InicioActivity_ViewBinding(final InicioActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming the field and method when the id is
    // absent; castView fails in the same way if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.login_container, "field 'loginContainer' and method 'onLoginContainerClicked'");
    target.loginContainer = Utils.castView(view, R.id.login_container, "field 'loginContainer'", LinearLayout.class);
    // Kept so unbind can remove the listener set next.
    loginContainerView = view;
    // DebouncingOnClickListener ignores clicks that follow a handled one too quickly, so a double
    // tap starts only one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginContainerClicked();
      }
    });
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.userNome = Utils.findRequiredViewAsType(source, R.id.userNome, "field 'userNome'", TextView.class);
    view = Utils.findRequiredView(source, R.id.logged_container, "field 'loggedContainer' and method 'onLoggedContainerClicked'");
    target.loggedContainer = Utils.castView(view, R.id.logged_container, "field 'loggedContainer'", LinearLayout.class);
    loggedContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoggedContainerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InicioActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginContainer = null;
    target.userAvatar = null;
    target.userNome = null;
    target.loggedContainer = null;

    loginContainerView.setOnClickListener(null);
    loginContainerView = null;
    loggedContainerView.setOnClickListener(null);
    loggedContainerView = null;
  }
}
