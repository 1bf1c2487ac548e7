/*
 * Wraps one OkHttp client, built with millisecond connect and read timeouts and the given
 * interceptors in list order, and issues GET requests against a base URL. Subclasses join
 * endpoints to the base with buildEndpointUrl, add query parameters with buildUrl, and call
 * executeGetRequest, which repeats the call on I/O failure and passes the final failure to their
 * handleRequestException.
 */
package com.renritor.remote.client;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;

/**
 * Base class of HTTP clients of remote services
 */
public abstract class AbstractRemoteClient {

    private static final Log log = Log.getLog(AbstractRemoteClient.class);

    private final String baseUrl;
    /**
     * Total attempts, not extra ones: 3 allows up to three calls, while 0 or 1 allows a single
     * call.
     */
    private final int retries;
    private final OkHttpClient httpClient;

    protected AbstractRemoteClient(@NotNull String baseUrl, int connectTimeout, int readTimeout, int retries, @NotNull List<Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.retries = retries;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        interceptors.forEach(builder::addInterceptor);
        this.httpClient = builder.build();
    }

    @NotNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @NotNull
    protected String buildEndpointUrl(@NotNull String endpoint) {
        return baseUrl.replaceAll("/+$", "") + "/" + endpoint.replaceAll("^/+", "");
    }

    @NotNull
    protected String buildUrl(@NotNull String url, @NotNull Map<String, ?> params) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL; parameters are appended
        // after any query already present.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // Values go through String.valueOf, so a null value is sent as the text "null".
        params.forEach((name, value) -> builder.addQueryParameter(name, String.valueOf(value)));
        return builder.build().toString();
    }

    protected <T> T executeGetRequest(@NotNull String url, @NotNull Class<T> resultType) throws DBException {
        return executeGetRequest(url, Map.of(), resultType);
    }

    protected <T> T executeGetRequest(@NotNull String url, @NotNull Map<String, ?> params, @NotNull Class<T> resultType) throws DBException {
        Request request = new Request.Builder().url(buildUrl(url, params)).get().build();
        // The loop exits only by returning or throwing.
        for (int attempt = 1; ; attempt++) {
            try (Response response = httpClient.newCall(request).execute()) {
                // This DBException is not caught by the IOException handler below, so a bad status
                // fails at once without a retry.
                if (!response.isSuccessful()) {
                    throw new DBException("Bad server status (" + response.code() + "): " + response.message());
                }
                // The body is read as text, so the cast succeeds only when resultType is String or
                // a supertype of it.
                return resultType.cast(response.body().string());
            } catch (IOException e) {
                if (attempt >= retries) {
                    handleRequestException(e);
                    // Reached only if handleRequestException returns instead of throwing; the
                    // caller then gets null.
                    return null;
                }
                // The next attempt starts immediately, with no delay.
                log.debug("Request " + request.url() + " failed (attempt " + attempt + "), retrying: " + e.getMessage());
            }
        }
    }

    /**
     * Receives the last IOException once all attempts are used up.
     */
    protected abstract void handleRequestException(Exception e) throws DBException;

    public abstract boolean isInternalClient();
}
