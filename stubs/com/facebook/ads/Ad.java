// Stand-in for the Facebook Audience Network SDK: an ad handed to AdListener callbacks.
package com.facebook.ads;

public interface Ad {
}
