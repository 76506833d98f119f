package com.taltator.addapptr;

import com.taltator.addapptr.http.GetRequest;
import com.taltator.addapptr.module.RetryingRequestListener;

import java.util.HashMap;

abstract class DataReporter {
    private static final int MAX_RETRIES = 3;
    // Delay between retries, in milliseconds
    private static final long RETRY_DELAY = 7000;
    // Delay between retries when no network is available, in milliseconds
    private static final long RETRY_DELAY_ON_NO_NETWORK = 30000;

    /* Reports */
    final GetRequest.GetRequestListener createRetryListener(HashMap<String, String> parameters) {
        // Each report gets up to 3 retries, 7 s apart, or 30 s apart while no network is
        // available.
        return new RetryingRequestListener(getReportUrl(), parameters, MAX_RETRIES, RETRY_DELAY, RETRY_DELAY_ON_NO_NETWORK);
    }

    /**
     * @return the URL for the target reporting server.
     */
    abstract String getReportUrl();
}
