package com.dordavik.gynbus.update;

import android.content.Context;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.util.Installation;

public class BancoUpdater2 {
    public boolean hasOnlineUpdate(Context context) {
        int novaversao = GynbusApplication.getOnlineConfig().getCurrentDbVersion();
        int versao = Installation.getDatabaseVersionID(context);
        return novaversao > versao;
    }
}
