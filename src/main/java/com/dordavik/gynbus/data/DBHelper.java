package com.dordavik.gynbus.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens the bundled database assets/databases/gynbus.db, copied on first use. The version is the
 * one the bundled file carries (BancoUpdater.DB_ASSET_VERSION).
 */
public class DBHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "gynbus.db";
    private static final int DATABASE_VERSION = 80;

    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One helper per application context, as BancoUpdater.getInstance keeps one per context.
     */
    public static synchronized DBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }
}
