// Stand-in for the AdMob mediation adapter: only its class names the extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
