// Stand-in for the Smart AdServer SDK: a loaded ad, handed to the loaded callbacks.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
