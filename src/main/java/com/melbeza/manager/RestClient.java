package com.melbeza.manager;

import android.os.Handler;
import android.os.Looper;

import com.melbeza.utilsApp.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the songs API at Constant.URL_MAIN. Callbacks are posted to the main thread,
 * as Retrofit does by default on a device.
 */
public class RestClient {

    private static ApiServices apiServices;

    public static ApiServices getApiService() {
        if (apiServices == null) {
            apiServices = build(Constant.URL_MAIN);
        }
        return apiServices;
    }

    static ApiServices build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiServices.class);
    }
}
