package com.norrivik.event.raw.my_library;

import a.n;
import a.x;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Replaced on every createRetrofit call, so it always refers to the interceptor of the most
     * recently built client.
     */
    public static n interceptor;

    public static Retrofit createRetrofit(String BASE_URL) {

        // Build the OkHttp client and set the timeouts
        x.a_2 httpbuilder = new x.a_2();
        httpbuilder.a(50L, TimeUnit.SECONDS);
        httpbuilder.b(50L, TimeUnit.SECONDS);
        httpbuilder.c(50L, TimeUnit.SECONDS);
        httpbuilder.a((a.c) null);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL);
        interceptor = new n();
        interceptor.a(1);
        httpbuilder.a(interceptor);
        // add client to retrofit builder and build retrofit
        return builder
                .client(httpbuilder.a())
                .build();
    }
}
