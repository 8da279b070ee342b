package com.dordavik.gynbus.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.ListOutrasLinhasSimpleAdapter;
import com.dordavik.gynbus.manager.UVibratorManager;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

/**
 * Sheet shown for a stop picked on the map: the stop and the lines that serve it. The button opens
 * the stop's details; tapping a line opens them for that line.
 */
public class PontoBottomSheetDialog extends BottomSheetDialog {

    private final Ponto ponto;

    public PontoBottomSheetDialog(Context context, Ponto ponto) {
        super(context);
        this.ponto = ponto;
        setContentView(R.layout.bottom_sheet_ponto);

        TextView nome = findViewById(R.id.bottomSheetPontoNome);
        nome.setText(ponto.toString());

        ListView linhas = findViewById(R.id.bottomSheetPontoLinhas);
        linhas.setAdapter(new ListOutrasLinhasSimpleAdapter(context, ponto.getLinhas()));
        linhas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Linha linha = (Linha) parent.getItemAtPosition(position);
                PontoBottomSheetDialog.this.ponto.setCodigoLinha(linha.getCodigo());
                PontoBottomSheetDialog.this.ponto.setCurrentLinha(linha);
                showDetails();
            }
        });

        findViewById(R.id.bottomSheetPontoDetalhes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails();
            }
        });
    }

    private void showDetails() {
        UVibratorManager.vibrate(getContext().getApplicationContext());
        Intent intent = new Intent(getContext(), PontoDetalhesActivity.class);
        intent.putExtra("ponto", ponto);
        getContext().startActivity(intent);
        dismiss();
    }
}
