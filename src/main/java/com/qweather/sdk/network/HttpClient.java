/*
 * Wraps one shared OkHttpClient for the SDK's asynchronous GET and form POST calls. getInstance
 * builds the client, a Gson and a MainThreadPoster dispatcher under a class lock. Both request
 * methods add the same client, SDK-version and OS-version headers, plus the app package when
 * HeContext holds a context. OkHttp runs each call on its own threads, and each outcome, body text
 * or failure, is handed to the caller's callback through dispatcher.post rather than directly.
 * getAsync delivers the body as a one-element list to a DataCallback; postAsync delivers plain
 * text to a TextCallback.
 */
package com.qweather.sdk.network;

import android.os.Build;

import com.google.gson.Gson;
import com.qweather.sdk.licence.DataCallback;
import com.qweather.sdk.licence.TextCallback;
import com.qweather.sdk.view.HeConfig;
import com.qweather.sdk.view.HeContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    /**
     * Static and volatile, so the lazily built objects are visible to every thread once
     * getInstance has set them.
     */
    private static volatile HttpClient instance = null;
    private static volatile OkHttpClient httpClient = null;
    private static volatile Gson gson = null;
    private static volatile MainThreadPoster dispatcher = null;

    private HttpClient() {
    }

    /**
     * Checks instance without locking, then again inside the lock, so concurrent first calls
     * create one HttpClient. The client and dispatcher are written before the volatile instance,
     * so a caller that sees instance non-null also sees them set.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (gson == null) {
                    gson = new Gson();
                }

                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().build();
                }

                if (dispatcher == null) {
                    dispatcher = MainThreadPoster.getInstance();
                }

                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Appends params to the url as a query string in the map's iteration order, e.g. "u" with
     * {a=1, b=2} becomes "u?a=1&b=2". Keys and values are appended as given, and a null map leaves
     * the url as it is.
     */
    public <T> void getAsync(String url, Map<String, String> params, final DataCallback<T> callback) {
        try {
            if (params != null) {
                StringBuilder urlBuilder = new StringBuilder(url);
                boolean isFirstKey = true;
                for (String k : params.keySet()) {
                    if (isFirstKey) {
                        urlBuilder.append("?");
                        urlBuilder.append(k);
                        urlBuilder.append("=");
                        urlBuilder.append(params.get(k));
                        isFirstKey = false;
                    } else {
                        urlBuilder.append("&");
                        urlBuilder.append(k);
                        urlBuilder.append("=");
                        urlBuilder.append(params.get(k));
                    }
                }
                url = urlBuilder.toString();
            }

            Request.Builder requestBuilder = new Request.Builder().get().url(url)
                    .addHeader("client", "android")
                    .addHeader("SdkVersion", "4.8")
                    .addHeader("version", Build.VERSION.RELEASE);
            // The bid and keyId headers are sent only after some caller, such as the
            // LicenceManager constructor, has set HeContext.context.
            if (HeContext.context != null) {
                requestBuilder.addHeader("bid", HeContext.context.getPackageName());
                requestBuilder.addHeader("keyId", HeConfig.getPublicId());
            }
            final Request request = requestBuilder.build();

            httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Failures are posted, so callback methods run on the dispatcher's thread
                    // rather than OkHttp's.
                    if (callback != null && dispatcher != null) {
                        dispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                Throwable t = new RuntimeException(" Request weather data occurred IOException ", e);
                                callback.onFailure(t);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String json;
                    List<String> data = null;
                    try {
                        json = response.body() != null ? response.body().string() : null;
                        data = new ArrayList<>();
                        data.add(json);

                        if (callback != null && dispatcher != null) {
                            final List<String> finalData = data;
                            dispatcher.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(finalData);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (callback != null && dispatcher != null) {
                            dispatcher.post(new Runnable() {
                                @Override
                                public void run() {
                                    Throwable t = new RuntimeException(" Parse weather data (json format) occurred JSONException ", e);
                                    callback.onFailure(t);
                                }
                            });
                        }
                    } finally {
                        // Closing in finally releases the connection whether or not the body was
                        // read or a callback exists.
                        try {
                            response.close();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (final Exception e) {
            if (callback != null && dispatcher != null) {
                dispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        Throwable t = new RuntimeException(" Request weather data occurred unexpected exception ", e);
                        callback.onFailure(t);
                    }
                });
            }
        }
    }

    /**
     * Sends params as a form-encoded body. Unlike getAsync, building the request isn't inside a
     * try, so an exception there reaches the caller and no callback runs. Only the bid header is
     * added, not keyId.
     */
    public <T> void postAsync(String url, Map<String, String> params, final TextCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (String k : params.keySet()) {
                formBuilder.add(k, params.get(k));
            }
        }
        Request.Builder requestBuilder = new Request.Builder().post(formBuilder.build()).url(url)
                .addHeader("client", "android")
                .addHeader("SdkVersion", "4.8")
                .addHeader("version", Build.VERSION.RELEASE);
        if (HeContext.context != null) {
            requestBuilder.addHeader("bid", HeContext.context.getPackageName());
        }
        final Request request = requestBuilder
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null && dispatcher != null) {
                    dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            Throwable t = new RuntimeException(" Request weather data occurred IOException ", e);
                            callback.onFailure(t);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    // The body is read and the response closed here on the background thread, with
                    // or without a callback; the text or the read's failure is posted to the
                    // dispatcher's thread.
                    final String text = response.body().string();
                    if (callback != null && dispatcher != null) {
                        dispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(text);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null && dispatcher != null) {
                        dispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                // The original exception is passed on without the RuntimeException
                                // wrapping getAsync applies; a null body makes the read throw
                                // NullPointerException, which arrives here.
                                callback.onFailure(e);
                            }
                        });
                    }
                } finally {
                    try {
                        if (response != null) response.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
