// Stand-in for the Smart AdServer SDK: header bidding. A placement with positive site and format
// ids wins a bid whose CPM (0.10 to 5.09, in the requested currency) is derived from the placement
// and the format; any other placement gets none.
package com.smartadserver.android.library.headerbidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdPlacement;

import java.util.Objects;

public class SASBiddingManager {
    private final SASAdPlacement adPlacement;
    private final SASBiddingFormatType formatType;
    private final SASBiddingManagerListener listener;

    public SASBiddingManager(Context context, SASAdPlacement adPlacement, SASBiddingFormatType formatType, String currency, SASBiddingManagerListener listener) {
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adPlacement.getSiteId() > 0 && adPlacement.getFormatId() > 0) {
                int hash = Objects.hash(adPlacement.getSiteId(), adPlacement.getPageId(), adPlacement.getFormatId(), formatType);
                double cpm = (10 + Math.floorMod(hash, 500)) / 100.0;
                listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(new SASBiddingAdPrice(cpm)));
            } else {
                listener.onBiddingManagerAdFailedToLoad(new Exception("No bid for site " + adPlacement.getSiteId() + ", format " + adPlacement.getFormatId()));
            }
        });
    }

    public interface SASBiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse biddingAdResponse);

        void onBiddingManagerAdFailedToLoad(Exception e);
    }
}
