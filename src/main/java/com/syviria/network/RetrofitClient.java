/*
 * Builds one shared Retrofit on first use and hands the same instance to every later caller, such
 * as HttpHelper. Every request passes through the interceptor, which reads the saved key at send
 * time, so a login or logout needs no new client. Every response body of every interface method
 * goes through the envelope converter. Its ApiException is an IOException, so it arrives at the
 * subscriber's onError, where BaseObserver tells it apart from a failed connection.
 */
package com.syviria.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.manages.UserCacheManage;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The modules' Retrofit on the backend (UrlConstant.BASE_URL). Answers come in the backend's
 * envelope {"Header":{"ErrCode","ErrMsg"},"Body":"<Cryption-encoded JSON>"}: a non-zero ErrCode
 * fails the call with an ApiException, else the decoded Body is read as the interface's type (a
 * String type gets the decoded text as it is). Request bodies go as Cryption-encoded JSON.
 * Each request carries who asks in the "mxr-key" header: the key that the login saved
 * (UserCacheManage.getHeaderKey), none for a guest.
 */
public class RetrofitClient {

    private static final String HEADER = "mxr-key";

    /**
     * Both the connection and each read give up after 15 seconds.
     */
    private static final int TIMEOUT_S = 15;

    private static Retrofit retrofit;

    /**
     * synchronized so that two threads asking at once cannot build two clients.
     */
    public static synchronized Retrofit get() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            String key = UserCacheManage.get().getHeaderKey();
                            // With no saved key the request goes out without the header at all.
                            if (key == null) {
                                return chain.proceed(chain.request());
                            }
                            return chain.proceed(chain.request().newBuilder().header(HEADER, key).build());
                        }
                    })
                    .build();
            // "/" is appended because Retrofit requires a base URL that ends in a slash; the
            // interfaces' relative paths are resolved under it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(UrlConstant.BASE_URL + "/")
                    .client(client)
                    .addConverterFactory(new EnvelopeConverterFactory(new Gson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** the backend answered with a non-zero ErrCode */
    public static class ApiException extends IOException {
        /**
         * The header's ErrCode, or -1 when the answer could not be read as an envelope (see
         * decode).
         */
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class EnvelopeConverterFactory extends Converter.Factory {
        private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
        private final Gson gson;

        EnvelopeConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    String body = decode(value.string());
                    // Gson would expect a quoted JSON string for a String type, so a String method
                    // receives the decoded JSON text unparsed instead.
                    return type == String.class ? body : gson.fromJson(body, type);
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    // Each body is turned into JSON by Gson, then encoded with the key and Base64,
                    // and sent as plain text.
                    return RequestBody.create(TEXT, Cryption.encryptionToStr(gson.toJson(value), true));
                }
            };
        }

        /** the Body's JSON text, or an ApiException for an error answer */
        private static String decode(String text) throws IOException {
            JsonObject envelope;
            try {
                // Text that is not JSON, or JSON that is not an object, ends here as error -1.
                envelope = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiException(-1, "not an answer of the backend");
            }
            JsonObject header = envelope.getAsJsonObject("Header");
            // For example, {"Header":{"ErrCode":3,"ErrMsg":"x"}} fails with code 3 and message
            // "x"; a missing Header or ErrCode counts as -1, so an answer without them is never
            // taken as success.
            int code = header == null || !header.has("ErrCode") ? -1 : header.get("ErrCode").getAsInt();
            if (code != 0) {
                JsonElement message = header == null ? null : header.get("ErrMsg");
                throw new ApiException(code, message == null || message.isJsonNull() ? "" : message.getAsString());
            }
            JsonElement body = envelope.get("Body");
            // Cryption.decryption returns null for text that is not Base64, so a missing, null or
            // undecodable Body all reach the -1 error below.
            String json = body == null || body.isJsonNull() ? null : Cryption.decryption(body.getAsString());
            if (json == null) {
                throw new ApiException(-1, "the answer has no body");
            }
            return json;
        }
    }
}
