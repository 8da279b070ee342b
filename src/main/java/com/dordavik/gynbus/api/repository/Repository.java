/*
 * Base for API repositories: each instance builds its own Retrofit with Gson dates as "yyyy-MM-dd
 * HH:mm:ss" and an OkHttp client that logs request lines and adds a versioned Accept header, a
 * bearer token when a user is logged in, and a JSON installation header describing device and app.
 * Subclasses get endpoint proxies from getService and run them through processCall, which turns
 * network errors, HTTP failures and empty bodies into ApiException and returns null for 204.
 */
package com.dordavik.gynbus.api.repository;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dordavik.gynbus.BuildConfig;
import com.dordavik.gynbus.api.ApiException;
import com.dordavik.gynbus.api.ApiResponse;
import com.dordavik.gynbus.api.ApiResponseError;
import com.dordavik.gynbus.util.UserHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Repository<T>
{
    /**
     * Read by the header interceptor at send time, so the login state when a request goes out
     * decides the Authorization header.
     */
    protected final UserHelper userHelper;
    private static final String API_BASE_URL = BuildConfig.API_URL + "/";

    protected Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Initialized before the constructor body runs; this works only because the interceptor reads
     * userHelper when a request is sent, not when the client is built.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create(gson))
                                                      .client(getClient()).build();
    protected Context mContext;

    public Repository(Context context) {
        this.mContext = context;
        userHelper = UserHelper.getInstance(context);
    }

    private OkHttpClient getClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // request line and status only, so passwords and tokens in bodies are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                builder.header("Accept", "application/vnd.gynbus.v1+json");

                if(userHelper.isLoggedIn()) {
                    builder.header("Authorization", "Bearer: " + userHelper.getUser().authToken);
                }
                // Any failure here is printed and swallowed, so the request proceeds without the
                // installation header.
                try {

                    JSONObject json = new JSONObject();
                    String deviceId = getDeviceUUID();
                    String deviceName = getDeviceName();

                    json.accumulate("device_uuid", deviceId);
                    json.accumulate("device_name", deviceName);
                    json.accumulate("platform", "android");
                    json.accumulate("device_model", Build.MODEL);
                    json.accumulate("app_version", BuildConfig.VERSION_NAME);
                    json.accumulate("app_name", BuildConfig.APPLICATION_ID);

                    builder.header("Gynbus-Installation", json.toString());

                } catch(Exception e) {
                    e.printStackTrace();
                }

                // build new request
                request = builder.build(); //overwrite original request

                return chain.proceed(request);
            }
        };

        // Connecting gives up after 10 seconds; reads and writes each allow 60, which bounds how
        // long processCall can block.
        return new OkHttpClient.Builder().addInterceptor(loggingInterceptor) // log
                .addInterceptor(headerInterceptor).connectTimeout(10, TimeUnit.SECONDS) // connection time out
                .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
    }

    /**
     * Builds a UUID from two hashes: the first of "35" plus seven digits, each a Build field's
     * length modulo 10 (a 7-letter MODEL adds "7"), the second of the serial, read by reflection
     * with a fixed string used when that lookup fails.
     */
    private static String getDeviceUUID() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length()
                % 10);

        String serial;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch(Exception exception) {
            serial = "serial"; // some value
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
    }

    /**
     * Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "Acme X1", and
     * model "X1" also gives "Acme X1"; the prefix test is case-sensitive.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    protected <A> A getService(Class<A> serviceClass) {
        return retrofit.create(serviceClass);
    }

    /**
     * Executes synchronously on the calling thread, so callers must run it off the Android main
     * thread.
     */
    protected ApiResponse<T> processCall(Call<ApiResponse<T>> call) throws ApiException {
        ApiResponse<T> response;
        retrofit2.Response<ApiResponse<T>> res;

        try {
            res = call.execute();
        } catch(IOException e) {
            // No network access?
            throw new ApiException(mContext, e);
        }

        // 204 is checked first because No Content has no body; null is returned instead of
        // throwing.
        if(res != null && res.code() == 204) {
            return null;
        } else if(res == null || !res.isSuccessful()) {
            // parseError throws when an error body exists; if none does, response stays null and
            // the generic ApiException below is thrown.
            parseError(res);
            response = null;
        } else {
            response = res.body();
        }

        // A successful status whose body is absent or flagged by nullResponse still counts as
        // failure.
        if(response == null || response.nullResponse()) {
            throw new ApiException(mContext);
        }

        return response;
    }

    /**
     * With an error body, throws the decoded ApiResponseError tagged with the HTTP status; if
     * decoding throws IOException, it throws a connection-style error when the raw text mentions a
     * host or connect exception or cannot be read, and otherwise wraps the decoding exception.
     */
    private void parseError(retrofit2.Response res) throws ApiException {
        if(res != null && res.errorBody() != null) {
            try {

                Converter<ResponseBody, ApiResponseError> converter;

                converter = retrofit.responseBodyConverter(ApiResponseError.class, ApiResponseError.class.getAnnotations());

                ApiResponseError error = converter.convert(res.errorBody());

                // The status lets ApiException map 401 and 403 to the login message.
                error.setStatusCode(res.code());

                throw new ApiException(mContext, error);

            } catch(IOException e) {

                String errorString;
                try {
                    errorString = res.errorBody().string();

                    if(errorString.contains("UnknownHostException") || errorString.contains("ConnectException")) {
                        errorString = "release";
                        throw new ApiException(mContext, new UnknownHostException(errorString));
                    }
                } catch(IOException e2) {
                    throw new ApiException(mContext, new ConnectException());
                }

                throw new ApiException(mContext, e);
            }
        }
    }
}
