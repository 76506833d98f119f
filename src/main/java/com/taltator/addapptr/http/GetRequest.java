/*
 * Runs one GET per instance. The constructor starts a worker thread that builds the URL with
 * buildUrl, fetches it with performRequest, and posts the outcome to the main thread, where a null
 * body becomes onGetRequestError. lastErrorWasNoConnection is one static flag shared by all
 * requests, written from the worker threads and read from any thread.
 */
package com.taltator.addapptr.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.module.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP GET with the parameters in the query string. The request starts as soon as the object is
 * created and runs on its own thread; the listener is called on the main thread.
 */
public final class GetRequest {
    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow body can
     * take longer than ten seconds in total.
     */
    private static final int TIMEOUT = 10000;

    /**
     * True when the last failed request could not reach its host at all.
     */
    private static volatile boolean lastErrorWasNoConnection;

    public interface GetRequestListener {
        void onGetRequestResponse(String response);

        void onGetRequestError();
    }

    public GetRequest(final String url, final HashMap<String, String> params, final GetRequestListener listener) {
        // Bound to the main looper rather than the caller's, so the constructor can be called from
        // any thread and the listener still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = performRequest(buildUrl(url, params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two callbacks runs per request, since every path of
                        // performRequest either returns a body or returns null.
                        if (response != null) {
                            listener.onGetRequestResponse(response);
                        } else {
                            listener.onGetRequestError();
                        }
                    }
                });
            }
        }).start();
    }

    public static boolean lastErrorWasNoConnection() {
        return lastErrorWasNoConnection;
    }

    private static String buildUrl(String url, HashMap<String, String> params) {
        // Parameters are appended to any query the URL already has, and appendQueryParameter
        // encodes keys and values. Their order follows HashMap iteration and is not defined.
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * @return the response body, or null on any error or a status other than 2xx.
     */
    private static String performRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            final int status = connection.getResponseCode();
            // Any non-2xx status, including 3xx, counts as a failure.
            if (status < 200 || status >= 300) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(GetRequest.class, "Request to " + url + " answered with status " + status);
                }
                // The host answered, so this failure is not a lost connection. A successful
                // request never touches the flag, so it keeps the value from the last failure.
                lastErrorWasNoConnection = false;
                return null;
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(GetRequest.class, "Request to " + url + " failed.", e);
            }
            // Only an unknown host or a refused connection sets the flag. A timeout or any other
            // IOException clears it.
            lastErrorWasNoConnection = e instanceof UnknownHostException || e instanceof ConnectException;
            return null;
        } finally {
            // Runs on success and on failure alike, so each request releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
