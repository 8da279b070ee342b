package com.dordavik.gynbus.util;

import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls to the app's server and the arrivals site, blocking, so run them off the UI
 * thread.
 *
 * Wire format: a POST sends the JSONObject as its body, UTF-8 text, with
 * "Content-Type: application/json; charset=UTF-8" (an empty body when the object is null). GET
 * sends no body. Every request sends "Accept: application/json". Answers are read as UTF-8 text;
 * the JSON forms parse it as one JSON object. Any failure (no connection, a status outside
 * 200-299, a body that is not a JSON object) gives null, never an exception.
 */
public class HttpClient {

    private static final String LOG_TAG = "HttpClient";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static JSONObject SendHttpPost(String url, JSONObject json) {
        return toJson(SendHttpRawPost(url, json));
    }

    public static String SendHttpRawPost(String url, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] body = json != null ? json.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return readBody(connection);
        } catch (IOException e) {
            Log.e(LOG_TAG, "POST " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static JSONObject SendHttpGet(String url) {
        return toJson(SendHttpRawGet(url));
    }

    public static String SendHttpRawGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return readBody(connection);
        } catch (IOException e) {
            Log.e(LOG_TAG, "GET " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * GET whose answer is returned as a stream for the caller to read and close; null on failure.
     */
    public static InputStream downloadFile(String url) {
        try {
            HttpURLConnection connection = open(url);
            if (!isSuccess(connection.getResponseCode())) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Download " + url, e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * The answer's text, or null when the status is not 2xx.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (!isSuccess(status)) {
            Log.w(LOG_TAG, connection.getURL() + " answered " + status);
            return null;
        }
        InputStream in = connection.getInputStream();
        try {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static JSONObject toJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Not a JSON object: " + body, e);
            return null;
        }
    }
}
