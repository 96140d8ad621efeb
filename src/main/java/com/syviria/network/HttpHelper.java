package com.syviria.network;

/**
 * Makes a Retrofit interface on the modules' Retrofit (RetrofitClient).
 */
public class HttpHelper {

    public static <T> T createApi(Class<T> api) {
        return RetrofitClient.get().create(api);
    }
}
