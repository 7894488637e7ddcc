/*
 * Builds the Retrofit service for ApiInterface and caches it in static fields. It rebuilds only
 * when Config reports a different server address.
 */
package com.obvalin.retrofit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalin.appdata.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the API of the server set in Config. Replies are handed back on the main looper.
 */
public class RestClient {

    private static String serverUrl;
    private static ApiInterface apiInterface;

    /**
     * Built once per server address and reused until the address changes.
     */
    public static synchronized ApiInterface getApiInterface(Context context) {
        String url = Config.getServerUrl(context);
        // Retrofit requires the base URL to end in "/" and throws otherwise.
        if (apiInterface == null || !url.equals(serverUrl)) {
            // Every success and failure callback is posted to the main looper, so ResponseResolver
            // may touch dialogs and views.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(runnable -> mainHandler.post(runnable))
                    .build()
                    .create(ApiInterface.class);
            serverUrl = url;
        }
        return apiInterface;
    }
}
