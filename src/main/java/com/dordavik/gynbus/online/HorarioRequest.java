/*
 * Fetches times for a stop in two steps. It posts the stop id to the timetable URL taken from
 * OnlineConfig, then adds that raw reply to the caller's JSON and posts it to the app's API, whose
 * JSON answer is returned. get is the entry point that chains the other two.
 */
package com.dordavik.gynbus.online;

import android.text.TextUtils;
import android.util.Log;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to retrieve bus route times given a stop point
 */
public class HorarioRequest {

    private static final String TAG = "HorarioRequest";

    private String urlHorarios;

    public HorarioRequest() {
        OnlineConfig conf = GynbusApplication.getOnlineConfig();
        this.urlHorarios = conf.getUrlHorarios();
    }

    /**
     * codigoPonto is put into the configured URL with String.format; a URL with no placeholder is
     * used unchanged, since extra arguments are ignored. An empty or null URL skips the request
     * and yields "".
     */
    public String getUnProcessedResponse(int codigoPonto) {
        String result;

        Log.d(TAG, "getUnProcessedResponse: urlHorarios: " + this.urlHorarios);
        if (!TextUtils.isEmpty(this.urlHorarios)) {
            String url = String.format(this.urlHorarios, codigoPonto);
            String jString = "{stopPointId:" + codigoPonto + "}";

            JSONObject request = null;
            try {
                request = new JSONObject(jString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = HttpClient.SendHttpRawPost(url, request);
        } else {
            Log.d(TAG, "getUnProcessedResponse: urlHorarios is prety much NULL! Doing other stuff.");
            result = "";
        }

        return result;
    }

    public JSONObject getProccecedData(int codigoPonto, JSONObject request) {
        String url = String.format("pontos/horario/%d", codigoPonto);
        JSONObject proccecedData = HttpClient.SendHttpPost(Commons.apiUrl(url), request);
        Log.d(TAG, "HorarioRequest getProccecedData: " + proccecedData);

        return proccecedData;
    }

    /**
     * Changes the caller's request object. accumulate adds "raw_request", and if the key is
     * already present it turns the value into an array, so reusing one object across calls makes
     * that value grow.
     */
    public JSONObject get(int codigoPonto, JSONObject request) {
        String unProccecedData = this.getUnProcessedResponse(codigoPonto);
        Log.d(TAG, "getUnProcessedResponse result: " + unProccecedData);

        try {
            request.accumulate("raw_request", unProccecedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.getProccecedData(codigoPonto, request);
    }
}
