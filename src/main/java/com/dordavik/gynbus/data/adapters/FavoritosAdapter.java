/*
 * Reads and writes the favoritos table, where each row ties a stop code to a line code with a
 * custom name, a view count and a sync flag. getAll joins each favorite to its stop and attaches
 * that stop's lines through LinhasAdapter. getFavorito loads one favorite's stop through
 * PontosAdapter and hands on the widget flag. save updates by row id and falls back to an insert;
 * getAllSync and getAllUnsync split rows on the sync column. Each method opens and closes the
 * database per call.
 */
package com.dordavik.gynbus.data.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class FavoritosAdapter extends Adapter {
    private static final String LOG_TAG = "FavoritosAdapter";
    /**
     * This subclass declares its own tableName, so the methods here read "favoritos" from this
     * field, not from the one inherited from Adapter.
     */
    protected String tableName = "favoritos";

    /**
     * Only used by getFavorito, which copies it onto the PontosAdapter it creates.
     */
    protected Boolean fromWidget = false;

    public FavoritosAdapter(Context c) {
        super(c);
    }

    public Boolean getFromWidget() {
        return fromWidget;
    }

    public void setFromWidget(Boolean fromWidget) {
        this.fromWidget = fromWidget;
    }

    /**
     * Returns favorites ordered by view count, highest first, or null when there are none or the
     * query fails. The inner join leaves out favorites whose stop code has no pontos row.
     */
    public ArrayList<Favorito> getAll() {
        ArrayList<Favorito> searched = null;
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT f.id, f.customName, f.codigoPonto, f.codigoLinha, " +
                "f.countViews, p.endereco" +
                ", p.pontoReferencia" +
                ", p.cidade" +
                ", p.bairro" +
                ", p.longitude" +
                ", p.latitude" +
                " FROM " + tableName + " AS f INNER JOIN pontos AS p ON p.codigoPonto = f.codigoPonto"
                + " ORDER BY f.countViews DESC";
        Log.i(LOG_TAG + " Sql: ", query);
        Cursor cursor = null;
        LinhasAdapter adapter = new LinhasAdapter(mContext);
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<Favorito> favoritos = new ArrayList<>();
                favoritos.clear();
                do {
                    Favorito favorite = new Favorito();
                    Log.d(LOG_TAG, "Inside Fav Loop");
                    favorite.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    favorite.setCustomName(cursor.getString(cursor.getColumnIndex("customName")));
                    favorite.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                    favorite.setCodigoLinha(cursor.getString(cursor.getColumnIndex("codigoLinha")));
                    favorite.setCountViews(cursor.getInt(cursor.getColumnIndex("countViews")));
                    favorite.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                    favorite.setPontoReferencia(cursor.getString(cursor.getColumnIndex("pontoReferencia")));
                    favorite.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
                    favorite.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
                    favorite.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                    favorite.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                    // One extra query per favorite to list the lines serving its stop.
                    favorite.setLinhas(adapter.getLinhasByPonto(favorite));
                    favoritos.add(favorite);
                } while (cursor.moveToNext());
                searched = favoritos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return searched;
    }

    /**
     * Deletes by row id. There is no try here, so a database error reaches the caller.
     */
    public void remove(Favorito f) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String[] whereArgs = {"" + f.getId()};
        Log.v(LOG_TAG, "Removendo Favorito com ID - " + f.getId());
        mDb.delete(tableName, "id=?", whereArgs);
        mDb.close();
    }

    /**
     * update returns the number of rows changed; when that is 0 the favorite is inserted and the
     * new row id (or -1 on failure) is returned. When the update hits, the count is returned
     * rather than the id: updating existing favorite 7 returns 1.
     */
    public int save(Favorito f) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String[] whereArgs = {String.valueOf(f.getId())};
        int id = mDb.update(tableName, f.getContentValues(), "id=?", whereArgs);
        if (id == 0) {
            id = (int) mDb.insert(tableName, null, f.getContentValues());
            Log.v(LOG_TAG, "Inserido Favorito com ID - " + id);
        } else {
            Log.v(LOG_TAG, "Atualizando Favorito com ID - " + f.getId());
        }
        mDb.close();
        return id;
    }

    /**
     * Returns null when no favorite has this id. The WHERE on f.id drops every row where the left
     * join found no favorite, so only stops with that favorite come back, limited to one.
     */
    public Ponto getFavorito(int favoritoId) {
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT p.id, p.codigoPonto, p.latitude, p.longitude, p.endereco, " +
                "p.bairro, p.cidade, p.pontoReferencia, " +
                "f.customName, f.codigoLinha, f.id AS favID " +
                "FROM pontos AS p LEFT JOIN favoritos AS f ON " +
                "f.codigoPonto = p.codigoPonto WHERE f.id = ? LIMIT 1";
        // Not wrapped in try, so query errors reach the caller.
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(favoritoId)});
        Ponto favorito = null;
        if (cursor != null && cursor.moveToFirst()) {
            String codigoLinha = "";
            try {
                codigoLinha = cursor.getString(cursor.getColumnIndex("codigoLinha"));
            } catch (NumberFormatException e) {
                codigoLinha = "";
            }
            Ponto p = new Ponto();
            p.setId(cursor.getInt(cursor.getColumnIndex("id")));
            p.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
            p.setName(cursor.getString(cursor.getColumnIndex("customName")));
            p.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
            p.setCodigoLinha(codigoLinha);
            PontosAdapter adapter = new PontosAdapter(mContext);
            adapter.setFromWidget(getFromWidget());
            // getPonto returns the object that is handed back, so the line code read above is set
            // on that object again.
            favorito = adapter.getPonto(p);
            favorito.setCodigoLinha(codigoLinha);
            // Lines and schedules are merged only when PontosAdapter loaded schedules.
            if (favorito.getHorarios() != null) {
                favorito.mergeLinhasHorarios();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null) {
            mDb.close();
        }
        return favorito;
    }

    /**
     * Returns favorites with sync = 0, each marked unsynced, or null when there are none or the
     * query fails. Only id, name and the two codes are loaded.
     */
    public ArrayList<Favorito> getAllUnsync() {
        ArrayList<Favorito> searched = null;
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT f.id, f.customName, f.codigoPonto, f.codigoLinha"
                + " FROM " + tableName + " AS f WHERE f.sync = 0";
        Log.i(LOG_TAG + " Sql: ", query);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<Favorito> favoritos = new ArrayList<>();
                favoritos.clear();
                do {
                    Favorito favorite = new Favorito();
                    favorite.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    favorite.setCustomName(cursor.getString(cursor.getColumnIndex("customName")));
                    favorite.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                    favorite.setCodigoLinha(cursor.getString(cursor.getColumnIndex("codigoLinha")));
                    favorite.setSync(0);
                    favoritos.add(favorite);
                } while (cursor.moveToNext());
                searched = favoritos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return searched;
    }

    /**
     * Mirror of getAllUnsync for rows with sync = 1. It also returns null rather than an empty
     * list when nothing matches.
     */
    public ArrayList<Favorito> getAllSync() {
        ArrayList<Favorito> searched = null;
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        String query = "SELECT f.id, f.customName, f.codigoPonto, f.codigoLinha"
                + " FROM " + tableName + " AS f WHERE f.sync = 1";
        Log.i(LOG_TAG + " Sql: ", query);
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<Favorito> favoritos = new ArrayList<>();
                favoritos.clear();
                do {
                    Favorito favorite = new Favorito();
                    favorite.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    favorite.setCustomName(cursor.getString(cursor.getColumnIndex("customName")));
                    favorite.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                    favorite.setCodigoLinha(cursor.getString(cursor.getColumnIndex("codigoLinha")));
                    favorite.setSync(1);
                    favoritos.add(favorite);
                } while (cursor.moveToNext());
                searched = favoritos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (mDb != null)
            mDb.close();
        return searched;

    }
}
