package com.taltator.addapptr;

/**
 * Statistics of one placement, handed to the ad providers that load for it.
 */
final class PlacementStats {
}
