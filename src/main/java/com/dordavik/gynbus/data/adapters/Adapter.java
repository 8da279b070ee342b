/*
 * Base for the table adapters: it holds a Context and a DBHelper, either the shared instance or
 * one passed in, and lets the helper be replaced through a setter that returns this for chaining.
 */
package com.dordavik.gynbus.data.adapters;

import android.content.Context;

import com.dordavik.gynbus.data.DBHelper;

public abstract class Adapter {

    protected Context mContext;
    protected DBHelper dbHelper;
    protected String tableName;

    public Adapter(Context c) {
        mContext = c;
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mContext.getApplicationContext());
        }
    }

    public Adapter(Context c, DBHelper db) {
        mContext = c;
        dbHelper = db;
    }

    public Adapter setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        return this;
    }

}
