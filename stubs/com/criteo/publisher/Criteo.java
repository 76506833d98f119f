// Stand-in for the Criteo Publisher SDK: answers bid requests on the main looper. Once the SDK is
// initialised through Criteo.Builder, an ad unit id of letters, digits, '-', '_' and '/' gets a bid
// whose CPM (0.10 to 5.09) is derived from the id; any other id, or a request before init, gets
// none.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.model.InterstitialAdUnit;

public class Criteo {
    private static Criteo instance;

    final Application application;

    private Criteo(Application application) {
        this.application = application;
    }

    public static Criteo getInstance() {
        if (instance == null) {
            instance = new Criteo(null);
        }
        return instance;
    }

    public void loadBid(InterstitialAdUnit adUnit, BidResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String adUnitId = adUnit.getAdUnitId();
            if (application != null && adUnitId != null && adUnitId.matches("[A-Za-z0-9_/-]+")) {
                listener.onResponse(new Bid((10 + Math.floorMod(adUnitId.hashCode(), 500)) / 100.0));
            } else {
                listener.onResponse(null);
            }
        });
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application, String criteoPublisherId) {
            this.application = application;
        }

        public Criteo init() {
            if (instance == null || instance.application == null) {
                instance = new Criteo(application);
            }
            return instance;
        }
    }
}
