package com.norrivik.event.raw.my_library;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Replaced on every createRetrofit call, so it always refers to the dispatcher of the most
     * recently built client.
     */
    public static Dispatcher dispatcher;

    public static Retrofit createRetrofit(String BASE_URL) {

        // Build the OkHttp client and set the timeouts
        OkHttpClient.Builder httpbuilder = new OkHttpClient.Builder();
        httpbuilder.connectTimeout(50L, TimeUnit.SECONDS);
        httpbuilder.readTimeout(50L, TimeUnit.SECONDS);
        httpbuilder.writeTimeout(50L, TimeUnit.SECONDS);
        httpbuilder.cache(null);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL);
        dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        httpbuilder.dispatcher(dispatcher);
        // add client to retrofit builder and build retrofit
        return builder
                .client(httpbuilder.build())
                .build();
    }
}
