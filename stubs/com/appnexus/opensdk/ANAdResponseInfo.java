// Stand-in for the AppNexus (Xandr) Mobile SDK: details of an ad response.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
}
