/*
 * Binds the bus-stop details screen to its activity: it finds each required view under a root
 * view, stores it in the matching PontoDetalhesActivity field, and forwards clicks on four views
 * to the activity's handler methods. All lookups happen in the constructor, so a missing or
 * wrongly typed view makes Utils throw there and not on first use. The four clicked views are also
 * kept here so that unbind can detach their listeners. unbind clears everything once, and a second
 * call throws IllegalStateException.
 */
package com.dordavik.gynbus.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.widgets.DetalhesRoundCounter;
import com.dordavik.gynbus.widgets.ExpandedListView;
import com.dordavik.gynbus.widgets.RobotoLightTextView;

public class PontoDetalhesActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind runs; null afterwards is how unbind detects that the bindings
   * were already cleared.
   */
  private PontoDetalhesActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the same view is also stored in
   * target.btFavStateActive.
   */
  private View btFavStateActiveView;

  private View btFavStateInactiveView;

  private View btnTabelaView;

  private View visaoRuaBtnView;

  /**
   * With no root given, the window's decor view is searched, so any view in the activity's whole
   * layout can be found.
   */
  public PontoDetalhesActivity_ViewBinding(PontoDetalhesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PontoDetalhesActivity_ViewBinding(final PontoDetalhesActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text is used only in the exception message when the id is missing or the view has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.numLinha = Utils.findRequiredViewAsType(source, R.id.numLinha, "field 'numLinha'", TextView.class);
    target.nomeLinha = Utils.findRequiredViewAsType(source, R.id.nomeLinha, "field 'nomeLinha'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast separately;
    // the description names both uses so a failure reports either.
    view = Utils.findRequiredView(source, R.id.btFavStateActive, "field 'btFavStateActive' and method 'onBtFavStateActiveClicked'");
    target.btFavStateActive = Utils.castView(view, R.id.btFavStateActive, "field 'btFavStateActive'", ImageButton.class);
    btFavStateActiveView = view;
    // The debouncing listener ignores a repeat tap that arrives right after one it has handled, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtFavStateActiveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btFavStateInactive, "field 'btFavStateInactive' and method 'onBtFavStateInactiveClicked'");
    target.btFavStateInactive = Utils.castView(view, R.id.btFavStateInactive, "field 'btFavStateInactive'", ImageButton.class);
    btFavStateInactiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtFavStateInactiveClicked();
      }
    });
    target.detalheCirculo = Utils.findRequiredViewAsType(source, R.id.detalhe_circulo, "field 'detalheCirculo'", DetalhesRoundCounter.class);
    target.minutosFaltantes = Utils.findRequiredViewAsType(source, R.id.minutosFaltantes, "field 'minutosFaltantes'", RobotoLightTextView.class);
    target.minutosFaltantesLabel = Utils.findRequiredViewAsType(source, R.id.minutosFaltantesLabel, "field 'minutosFaltantesLabel'", TextView.class);
    target.nextTime = Utils.findRequiredViewAsType(source, R.id.nextTime, "field 'nextTime'", TextView.class);
    target.numCurrentPonto = Utils.findRequiredViewAsType(source, R.id.numCurrentPonto, "field 'numCurrentPonto'", TextView.class);
    target.nomeCurrentPonto = Utils.findRequiredViewAsType(source, R.id.nomeCurrentPonto, "field 'nomeCurrentPonto'", TextView.class);
    target.listOutrasLinhas = Utils.findRequiredViewAsType(source, R.id.listOutrasLinhas, "field 'listOutrasLinhas'", ExpandedListView.class);
    target.rowOutros = Utils.findRequiredViewAsType(source, R.id.rowOutros, "field 'rowOutros'", RelativeLayout.class);
    target.swiperefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swiperefresh'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ContentLoadingProgressBar.class);
    // This button is bound only for its click, so it gets no activity field; the view must still
    // exist or the lookup throws.
    view = Utils.findRequiredView(source, R.id.btn_tabela, "method 'onBtnTabelaClicked'");
    btnTabelaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnTabelaClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.visao_rua_btn, "method 'onVisaoRuaBtnClicked'");
    visaoRuaBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisaoRuaBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field nulled before clearing, so a repeated unbind fails the
    // null check.
    PontoDetalhesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.numLinha = null;
    target.nomeLinha = null;
    target.btFavStateActive = null;
    target.btFavStateInactive = null;
    target.detalheCirculo = null;
    target.minutosFaltantes = null;
    target.minutosFaltantesLabel = null;
    target.nextTime = null;
    target.numCurrentPonto = null;
    target.nomeCurrentPonto = null;
    target.listOutrasLinhas = null;
    target.rowOutros = null;
    target.swiperefresh = null;
    target.progressBar = null;

    // The listeners capture target, so they are removed to stop these views from keeping the
    // cleared activity reachable.
    btFavStateActiveView.setOnClickListener(null);
    btFavStateActiveView = null;
    btFavStateInactiveView.setOnClickListener(null);
    btFavStateInactiveView = null;
    btnTabelaView.setOnClickListener(null);
    btnTabelaView = null;
    visaoRuaBtnView.setOnClickListener(null);
    visaoRuaBtnView = null;
  }
}
