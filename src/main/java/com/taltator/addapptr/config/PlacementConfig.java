/*
 * Immutable set of impression caps for a placement, filled only through the constructor. The
 * values are not validated, so a negative cap or interval is kept as passed.
 */
package com.taltator.addapptr.config;

/**
 * Impression caps of a placement. A value of 0 turns that cap off; the minimum time between
 * impressions is in seconds.
 */
public final class PlacementConfig {
    private final int maxImpressionsPerSession;
    private final int maxImpressionsPerHour;
    private final int maxImpressionsPerDay;
    /**
     * In seconds, so 60 asks for at least one minute between two impressions; 0 turns the spacing
     * off.
     */
    private final int minTimeBetweenImpressions;

    public PlacementConfig(int maxImpressionsPerSession, int maxImpressionsPerHour, int maxImpressionsPerDay, int minTimeBetweenImpressions) {
        this.maxImpressionsPerSession = maxImpressionsPerSession;
        this.maxImpressionsPerHour = maxImpressionsPerHour;
        this.maxImpressionsPerDay = maxImpressionsPerDay;
        this.minTimeBetweenImpressions = minTimeBetweenImpressions;
    }

    public int getMaxImpressionsPerSession() {
        return maxImpressionsPerSession;
    }

    public int getMaxImpressionsPerHour() {
        return maxImpressionsPerHour;
    }

    public int getMaxImpressionsPerDay() {
        return maxImpressionsPerDay;
    }

    public int getMinTimeBetweenImpressions() {
        return minTimeBetweenImpressions;
    }
}
