package com.taltator.addapptr;

import java.util.Map;

/**
 * Extra request parameters for VAST ads. A null network means the parameters apply to every
 * network.
 */
public final class VASTRequestParameters {
    private final AdNetwork adNetwork;
    private final Map<String, String> requestParameters;

    public VASTRequestParameters(AdNetwork adNetwork, Map<String, String> requestParameters) {
        this.adNetwork = adNetwork;
        this.requestParameters = requestParameters;
    }

    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }
}
