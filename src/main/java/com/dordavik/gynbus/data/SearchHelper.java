/*
 * Keeps three histories in SQLite: recently searched lines, recently searched stops, and recent
 * line–stop pairs. It reads each history back newest first. Every save deletes any row with the
 * same code before inserting, so a repeated search gets a new row id, and the reads sort on that
 * id in descending order. Reads join each history table to linhas or pontos to fill in names and
 * addresses, and stop reads ask a LinhasAdapter for each stop's lines. Each data method gets its
 * own database handle from DBHelper and closes it on the normal path.
 */
package com.dordavik.gynbus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class SearchHelper {

    private static final String LOG_TAG = "SearchHelper";
    private static final String TABLE_LINHAS = "slinhas";
    /**
     * Column holding a line code; the linhas table and the line history table both use this name,
     * so it serves as the join key.
     */
    private static final String linha_id = "codigo";
    private static final String TABLE_PONTOS = "spontos";
    /**
     * Column holding a stop code, shared by the pontos table and the stop history tables.
     */
    private static final String ponto_id = "codigoPonto";
    /**
     * History of line–stop pairs, read by getLastSearchedItems and written by saveLastItem.
     */
    private static final String TABLE_LAST = "slast";
    private DBHelper dbHelper;
    private Context mContext;
    private LinhasAdapter ladapter;

    public SearchHelper(Context c) {
        mContext = c;
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mContext.getApplicationContext());
        }
        ladapter = new LinhasAdapter(mContext);
    }

    public ArrayList<Linha> getLastSearchedLinhas() {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        // Selects sl.id, so each returned Linha carries the history row id rather than the linhas
        // row id. History rows whose code has no linhas row are dropped by the inner join.
        String query = "SELECT sl.id, l.codigo, l.nome FROM " + TABLE_LINHAS + " AS sl"
                + " INNER JOIN linhas AS l "
                + "ON sl." + linha_id + " = " + "l." + linha_id + " ORDER BY sl.id DESC";
        Log.i(LOG_TAG + " Sql: ", query);
        ArrayList<Linha> linhas = new ArrayList<>();
        Linha linha;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            // With no history the loop is skipped and an empty, non-null list is returned.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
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
            // A failed query returns null instead of a list, so callers can tell a failure from an
            // empty history.
            linhas = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closed even after an exception, because this call sits outside the try.
        mDb.close();
        return linhas;
    }

    public ArrayList<Ponto> getLastSearchedPontos() {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT sp.id, p.codigoPonto, p.endereco, p.latitude, p.longitude FROM " + TABLE_PONTOS + " AS sp"
                + " INNER JOIN pontos AS p "
                + "ON sp." + ponto_id + " = " + "p." + ponto_id + " ORDER BY sp.id DESC";
        Log.i(LOG_TAG + " Sql: ", query);
        ArrayList<Ponto> pontos = new ArrayList<>();
        Ponto ponto;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                pontos.clear();
                do {
                    ponto = new Ponto();
                    ponto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    ponto.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                    ponto.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                    ponto.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    ponto.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    // Runs one extra query per stop to attach the lines that serve it.
                    ponto.setLinhas(ladapter.getLinhasByPonto(ponto));
                    pontos.add(ponto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            pontos = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        mDb.close();
        return pontos;

    }

    /**
     * Each row pairs a stop with one line code; favId comes from a LEFT JOIN, so it is NULL when
     * the pair has not been saved as a favorite.
     */
    public ArrayList<Ponto> getLastSearchedItems() throws NullPointerException {
        ArrayList<Ponto> searched = new ArrayList<>();
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        LinhasAdapter adapter = new LinhasAdapter(mContext);
        String query = "SELECT li.id, p.codigoPonto, p.endereco, p.bairro, p.pontoReferencia, p.latitude, p.longitude, l.codigo, f.id as favId FROM " + TABLE_LAST + " AS li " +
                "INNER JOIN pontos AS p ON li.codigoPonto=p.codigoPonto " +
                "INNER JOIN linhas AS l ON li.codigo=l.codigo " +
                "LEFT JOIN favoritos AS f ON li.codigo=f.codigoLinha and li.codigoPonto=f.codigoPonto " +
                "ORDER BY li.id DESC";
        Log.i(LOG_TAG, query);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                searched.clear();
                do {
                    Ponto ponto = new Ponto();
                    ponto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    ponto.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                    ponto.setCodigoLinha(cursor.getString(cursor.getColumnIndex("codigo")));
                    ponto.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                    ponto.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
                    ponto.setPontoReferencia(cursor.getString(cursor.getColumnIndex("pontoReferencia")));
                    ponto.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    ponto.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    ponto.setFavId(cursor.getInt(cursor.getColumnIndex("favId")));
                    ponto.setLinhas(adapter.getLinhasByPonto(ponto));
                    // A stop whose line lookup returned null or empty is left out of the result,
                    // even though its history row exists.
                    if(ponto.getLinhas() != null && ponto.getLinhas().size() > 0)
                        searched.add(ponto);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Besides printing the error, the failure is sent to Crashlytics before null is
            // returned.
            FirebaseCrashlytics.getInstance().recordException(e);
            searched = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return searched;
    }

    /**
     * Keeps one row per line–stop pair: the old row is deleted and a new one inserted, which moves
     * the pair to the top of getLastSearchedItems.
     */
    public void saveLastItem(Ponto ponto) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The line code is bound as an argument and the stop code is spliced in as a number;
            // for line "101" and stop 4532 the clause is codigo=? and codigoPonto=4532 with
            // argument "101".
            db.delete(TABLE_LAST, linha_id + "=? and " + ponto_id + "=" + ponto.getCodigoPonto(),
                    new String[]{String.valueOf(ponto.getCodigoLinha())});
            ContentValues values = new ContentValues();
            values.put(linha_id, ponto.getCodigoLinha());
            values.put(ponto_id, ponto.getCodigoPonto());
            db.insert(TABLE_LAST, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one history row per line code by deleting before inserting. Any exception is printed
     * and ignored.
     */
    public void saveLastLinha(Linha linha) {
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            mDb.delete(TABLE_LINHAS, linha_id + " = ?", new String[]{String.valueOf(linha.getCodigo())});
            ContentValues values = new ContentValues();
            values.put(linha_id, linha.getCodigo());
            mDb.insert(TABLE_LINHAS, null, values);
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastPonto(Ponto p) {
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            // The stop code is an int, so it is concatenated directly and no arguments are passed.
            mDb.delete(TABLE_PONTOS, ponto_id + "=" + p.getCodigoPonto(), null);
            ContentValues values = new ContentValues();
            values.put(ponto_id, p.getCodigoPonto());
            // insert returns the new row id, or -1 when the row could not be written, and that
            // value is logged.
            long id = mDb.insert(TABLE_PONTOS, null, values);
            Log.d(LOG_TAG, "Last Pontos: " + id);
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the favoritos row id for this stop and line, or 0 when none matches or the query
     * fails. If several rows match, the loop leaves the last one's id.
     */
    public int getPontoLinhaFavoriteId(Ponto p) {
        int id = 0;
        try {
            SQLiteDatabase mDb = dbHelper.getReadableDatabase();
            String query = "SELECT id FROM favoritos WHERE codigoLinha=? AND " + ponto_id + "=" + p.getCodigoPonto();
            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(p.getCodigoLinha())});
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        id = cursor.getInt(cursor.getColumnIndex("id"));
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
