/*
 * Retries a failed GET request. GetRequest reports back through this listener, and each error
 * below the limit schedules a new GetRequest on the main looper with the same url, params and this
 * same listener, so every attempt shares one retries counter. The delay is retryDelayOnNoNetwork
 * when GetRequest.lastErrorWasNoConnection() is true, and retryDelay otherwise. Once maxRetries is
 * reached, a further error only logs a warning.
 */
package com.taltator.addapptr.module;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.http.GetRequest;

import java.util.HashMap;

/**
 * Listener of a report request that sends the request again when it fails, up to maxRetries
 * times. The wait before a retry is longer while the host cannot be reached at all.
 */
public final class RetryingRequestListener implements GetRequest.GetRequestListener {
    private final String url;
    private final HashMap<String, String> params;
    private final int maxRetries;
    private final long retryDelay;
    private final long retryDelayOnNoNetwork;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retries made so far. It is never reset, so one listener serves the whole chain of a single
     * request.
     */
    private int retries;

    public RetryingRequestListener(String url, HashMap<String, String> params, int maxRetries, long retryDelay, long retryDelayOnNoNetwork) {
        this.url = url;
        this.params = params;
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.retryDelayOnNoNetwork = retryDelayOnNoNetwork;
    }

    @Override
    public void onGetRequestResponse(String response) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Request to " + url + " succeeded after " + retries + " retries.");
        }
    }

    @Override
    public void onGetRequestError() {
        // With maxRetries 3, errors one to three each schedule a retry and the fourth gives up.
        // With maxRetries 0, the first error gives up at once.
        if (retries >= maxRetries) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Request to " + url + " failed, giving up after " + retries + " retries.");
            }
            return;
        }
        // Counted before the post, so the success log reports the retry that succeeded.
        retries++;
        final long delay = GetRequest.lastErrorWasNoConnection() ? retryDelayOnNoNetwork : retryDelay;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetRequest(url, params, RetryingRequestListener.this);
            }
        }, delay);
    }
}
