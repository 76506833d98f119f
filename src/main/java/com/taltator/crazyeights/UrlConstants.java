/*
 * Two package-visible static strings that other classes in this package can read as web addresses.
 */
package com.taltator.crazyeights;

public class UrlConstants {
    static String GMG_AMAZ_URL ="http://www.amazon.com/s/ref=mas_dl?_encoding=UTF8&field-brandtextbin=Sample%20Studio&url=search-alias%3Dmobile-apps";
    static String GMG_PLAY_URL ="http://goo.gl/XGY1Pw";

}
