/*
 * Posts a JSON statistics payload to a stats server asynchronously and reports the result through
 * a StatsCallback. sendStats checks its input, wraps the JSON in a request body, builds a new
 * StatsApi through createApi and enqueues the call. A 2xx response gives onSuccess(true), any
 * other status goes through buildError, and a transport failure gives an error with code -1.
 * Errors are StatsClientError objects filled from the server's JSON Type and Message fields or
 * from a generic fallback.
 */
package com.zenvira.whitenoise.library;

import com.zenvira.library.Log;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class StatsClient {
    public interface StatsCallback {
        void onSuccess(boolean success);
        void onError(StatsClientError err);
    }

    public interface StatsApi {
        /**
         * The leading slash makes Retrofit resolve this against the root of the base URL, so any
         * path in an overriding server URL is dropped.
         */
        @POST("/api/stats")
        Call<ResponseBody> postStats(@Body RequestBody reqBody, @QueryMap Map<String,String> params);
    }

    /**
     * An inner, non-static class, so each instance is tied to a StatsClient instance.
     */
    public class StatsClientError extends Throwable {
        private String type = "";
        private String message = "";
        private int code;

        public StatsClientError(int code, String type, String message) {
            this.code = code;
            this.type = type;
            this.message = message;
        }

        /**
         * getString throws when Type or Message is missing, which replaces both fields with the
         * generic error text.
         */
        public StatsClientError(int code, JSONObject obj) {
            this.code = code;
            if (obj != null) {
                try {
                    type = obj.getString("Type");
                    message = obj.getString("Message");
                } catch (Exception e) {
                    Log.e("StatsClient", "Failed to create error object: " + e.getMessage());
                    type = "Error";
                    message = "An unknown error occurred.";
                }
            }
        }

        public String getErrorMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }

    public void sendStats(String statJson, Map<String, String> params, final StatsCallback callback) {
        // Empty JSON or null params return without any request or callback, so a caller waiting on
        // the callback gets nothing.
        if (statJson == null || statJson.length() == 0) {
            return;
        }

        if (params == null) {
            return;
        }

        // The body is sent as-is with an application/json media type; the Gson converter is not
        // used for it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), statJson);

        // A new OkHttp client and Retrofit instance are built on every send, with no shared
        // connection pool across calls.
        StatsApi api = createApi();
        Call<ResponseBody> result = api.postStats(body, params);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    if (callback != null) {
                        StatsClientError err = buildError(response.code(), response.errorBody());
                        callback.onError(err);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) {
                    // Code -1 marks a failure with no HTTP response, such as a network error, as
                    // opposed to a server status.
                    StatsClientError err = new StatsClientError(-1, "Error", t.getMessage());
                    callback.onError(err);
                }
            }
        });

    }

    public StatsApi createApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();


        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("https");
        builder.host("stats.example");
        builder.port(443);
        HttpUrl url = builder.build();
        // The system property whitenoise.stats.url, when set, points the client at another server.
        String server = System.getProperty("whitenoise.stats.url");
        if (server != null && server.length() > 0) {
            // HttpUrl.get throws IllegalArgumentException on a malformed value, and nothing here
            // catches it.
            url = HttpUrl.get(server);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(StatsApi.class);
    }

    private StatsClientError buildError(int responseCode, ResponseBody body) {
        if (body != null) {
            try {
                // Reads the whole error body as a string; any failure while reading or parsing it
                // falls through to the generic error with the same status code.
                String errorStr = body.string();
                JSONObject errorObj = new JSONObject(errorStr);
                return new StatsClientError(responseCode, errorObj);
            } catch (Exception e) {
                Log.e("StatsClient", "Error serializing JSON error: " + e.getMessage());
            }
        }
        return new StatsClientError(responseCode, "Error", "An unknown error occurred.");
    }
}
