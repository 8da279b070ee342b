/*
 * Reads and writes the linhas table and finds the lines serving a stop through the pontoslinhas
 * link table. Each method gets a database from DBHelper per call and closes it before returning.
 * Errors thrown inside the query or write are printed and not rethrown.
 */
package com.dordavik.gynbus.data.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

/**
 * Classe Responsavel para guarda as Linhas no Banco de Dados
 */

public class LinhasAdapter extends Adapter {
    private static final String LOG_TAG = "LinhasAdapter";
    /**
     * Shadows Adapter's tableName, so every query here targets "linhas".
     */
    protected String tableName = "linhas";

    public LinhasAdapter(Context c) {
        super(c);
    }

    /**
     * Returns every line sorted by codigo ascending. An empty table or a failed query both give an
     * empty list, never null.
     */
    public ArrayList<Linha> getAllAutoComplete() {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT l.id, l.codigo, l.nome FROM " + tableName + " AS l ORDER BY l.codigo ASC";
        Log.i(LOG_TAG + " Sql: ", query);
        ArrayList<Linha> linhas = new ArrayList<>();
        Linha linha;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                linhas.clear();
                do {
                    linha = new Linha();
                    linha.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    linha.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
                    linha.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                    linhas.add(linha);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return linhas;
    }

    /**
     * Deletes by the row id, not by the line code.
     */
    public void remove(Linha l) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String[] whereArgs = {String.valueOf(l.getId())};
        try {
            mDb.delete(tableName, "id=?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDb != null) {
            mDb.close();
        }
    }

    /**
     * Upsert by row id: update first, and insert only when no row had that id. Failures are
     * printed and dropped, so the caller cannot tell whether anything was written.
     */
    public void save(Linha linha) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String[] whereArgs = {String.valueOf(linha.getId())};
        try {
            int updated = mDb.update(tableName, linha.getContentValues(), "id=?",
                    whereArgs);
            if (updated == 0) {
                mDb.insert(tableName, null, linha.getContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDb != null) {
            mDb.close();
        }
    }

    /**
     * Returns the lines linked to the stop's code. The list is empty when the stop has no links
     * and null when the query fails. SearchHelper checks for both cases before keeping a stop.
     */
    public ArrayList<Linha> getLinhasByPonto(Ponto ponto) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String pontoId = String.valueOf(ponto.getCodigoPonto());
        ArrayList<Linha> linhas = new ArrayList<>();
        String query = "SELECT l.id, l.codigo, l.nome FROM " + tableName
                + " AS l INNER JOIN pontoslinhas"
                + " AS pl ON l.codigo = pl.codigoLinha "
                + "WHERE pl.codigoPonto = " + pontoId;
        Log.i(LOG_TAG + " Sql: ", query + " CodigoPonto - " + pontoId);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                linhas.clear();
                do {
                    Linha linha = new Linha();
                    linha.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    linha.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
                    linha.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                    linhas.add(linha);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            linhas = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return linhas;
    }
}
