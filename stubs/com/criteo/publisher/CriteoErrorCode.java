// Stand-in for the Criteo Publisher SDK: why an ad was not received.
package com.criteo.publisher;

public enum CriteoErrorCode {
    ERROR_CODE_NO_FILL
}
