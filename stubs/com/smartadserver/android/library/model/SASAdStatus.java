// Stand-in for the Smart AdServer SDK: whether a manager holds an ad ready to show.
package com.smartadserver.android.library.model;

public enum SASAdStatus {
    NOT_AVAILABLE,
    READY
}
