/*
 * A favourite stop that adds a custom display name, a sync flag, a view count and its own id to
 * Ponto, and builds the ContentValues stored for it.
 */
package com.dordavik.gynbus.models;

import android.content.ContentValues;

public class Favorito extends Ponto {

    private static final long serialVersionUID = -7034714045570070982L;
    private String customName;
    private Integer sync = 0;
    private Integer countViews = 0;
    private Integer id;


    public Integer getSync() {
        return sync;
    }

    public void setSync(Integer sync) {
        this.sync = sync;
    }

    public String getCustomName() {
        // Names shorter than two characters fall back to Ponto.getName(), so "A" shows the stop
        // name.
        if (customName != null && customName.length() >= 2) {
            return customName;
        } else {
            return getName();
        }
    }

    public void setCustomName(String customName) {
        // A null argument is ignored, so the name cannot be cleared this way.
        if (customName != null) {
            this.customName = customName;
        }
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCountViews() {
        return countViews;
    }

    public void setCountViews(Integer countViews) {
        this.countViews = countViews;
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A null customName or sync is left out rather than written as null, and id is never
        // included.
        if (customName != null) {
            values.put("customName", customName);
        }
        if (sync != null) {
            values.put("sync", sync);
        }
        values.put("countViews", getCountViews());
        values.put("codigoPonto", getCodigoPonto());
        values.put("codigoLinha", getCodigoLinha());
        return values;
    }
}
