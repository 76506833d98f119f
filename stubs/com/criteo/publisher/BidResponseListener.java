// Stand-in for the Criteo Publisher SDK: result of a bid request (null when there is no bid).
package com.criteo.publisher;

public interface BidResponseListener {
    void onResponse(Bid bid);
}
