// Stand-in for the Huawei Ads Kit: an image asset of a native ad.
package com.huawei.hms.ads;

import android.net.Uri;

public class Image {
    private final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
