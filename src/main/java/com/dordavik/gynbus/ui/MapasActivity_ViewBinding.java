package com.dordavik.gynbus.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.widgets.RobotoLightTextView;

/**
 * Binds MapasActivity's tab buttons, control panels and progress bar, and the clicks on the stop
 * search and line search panels. unbind releases them and may run only once per binding.
 */
public class MapasActivity_ViewBinding implements Unbinder {
  private MapasActivity target;

  private View pontosControlsView;

  private View trajetosControlsView;

  public MapasActivity_ViewBinding(MapasActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MapasActivity_ViewBinding(final MapasActivity target, View source) {
    this.target = target;

    View view;
    target.btOndeEstou = Utils.findRequiredViewAsType(source, R.id.btOndeEstou, "field 'btOndeEstou'", RobotoLightTextView.class);
    target.btMeusLocais = Utils.findRequiredViewAsType(source, R.id.btMeusLocais, "field 'btMeusLocais'", RobotoLightTextView.class);
    target.btMapas = Utils.findRequiredViewAsType(source, R.id.btMapas, "field 'btMapas'", RobotoLightTextView.class);
    target.btShowPontosTrajeto = Utils.findRequiredViewAsType(source, R.id.btShowPontosTrajeto, "field 'btShowPontosTrajeto'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.pontosControls, "field 'pontosControls' and method 'OnPontosControlsClick'");
    target.pontosControls = Utils.castView(view, R.id.pontosControls, "field 'pontosControls'", CardView.class);
    pontosControlsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnPontosControlsClick();
      }
    });
    target.ondeEstouControls = Utils.findRequiredViewAsType(source, R.id.ondeEstouControls, "field 'ondeEstouControls'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.trajetosControls, "field 'trajetosControls' and method 'OnTrajetosClick'");
    target.trajetosControls = Utils.castView(view, R.id.trajetosControls, "field 'trajetosControls'", CardView.class);
    trajetosControlsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnTrajetosClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ContentLoadingProgressBar.class);
  }

  @Override
  public void unbind() {
    MapasActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btOndeEstou = null;
    target.btMeusLocais = null;
    target.btMapas = null;
    target.btShowPontosTrajeto = null;
    target.pontosControls = null;
    target.ondeEstouControls = null;
    target.trajetosControls = null;
    target.progressBar = null;

    pontosControlsView.setOnClickListener(null);
    pontosControlsView = null;
    trajetosControlsView.setOnClickListener(null);
    trajetosControlsView = null;
  }
}
