/*
 * Lazily builds one shared Retrofit setup and hands out the two service interfaces created from
 * it. The base URL comes from the pear.api.url system property, with a built-in default when it is
 * unset. Every call through either service uses the same OkHttp client, with 60-second read, write
 * and connect timeouts.
 */
package me.pear.network;

import java.util.concurrent.TimeUnit;

import me.pear.network.api.ApiService;
import me.pear.network.api.FeedbackApi;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    private static ApiClient instance;
    private final ApiService api;
    private final FeedbackApi feedbackApi;

    private ApiClient() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pear.api.url", "https://api.backend.example/api/v1/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiService.class);
        feedbackApi = retrofit.create(FeedbackApi.class);
    }

    public static ApiClient getInstance() {
        // The instance is created on the first call and reused after that, so the system property
        // must be set before that first call to have any effect.
        if (instance == null){
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getApi(){
        return api;
    }

    public FeedbackApi getFeedbackApi(){
        return feedbackApi;
    }
}
