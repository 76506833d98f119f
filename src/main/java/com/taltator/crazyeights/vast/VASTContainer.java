package com.taltator.crazyeights.vast;

import com.taltator.addapptr.ad.VASTAdData;

/**
 * Holds the latest VAST ad reported by AATKit.
 */
public class VASTContainer {

	public static volatile VASTAdData vastAdData;
}
