/*
 * Looks up the device advertising identifier on a background thread and publishes it both through
 * static getters and, in encoded form, into AdRequestParams. init starts an AdvertisingIdReader
 * whose run method first stores the encoded zero UUID, then asks Google Play Services, and only if
 * those report unavailable tries the Huawei library when it can be loaded on API 17 or higher.
 * Results land in the static fields advertisingIdString and limitAdTracking, which stay null and
 * false until a lookup succeeds. The listener is called back on the looper of the thread that
 * called init, so callers should read the getters after that callback.
 */
package com.taltator.addapptr.module;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.taltator.addapptr.http.AdRequestParams;

import java.io.IOException;

/**
 * Obtains advertising identifier from appropriate service and takes care of AdRequestParams initialization.
 *
 */
public final class AdvertisingIdHelper {

    /*******************************************************
     * 							Static
     *******************************************************/

    private static final String ZERO_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Written by the reader thread and read from any thread through the getter; null until a
     * lookup returns an ID.
     */
    private static String advertisingIdString;
    /**
     * Stays false unless one of the services returned its info.
     */
    private static boolean limitAdTracking;


    /**
     * Each call starts a new reader thread; the reader's Handler is created here on the calling
     * thread, so that thread must have a looper.
     */
    public static void init(Context context, AdvertisingIdTaskListener listener) {
        new AdvertisingIdReader(context, listener).start();
    }

    /**
     * Returns null if called before the listener fires or if no service supplied an ID.
     */
    public static String getAdvertisingIdString() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(AdvertisingIdHelper.class, "Returning real advertising ID.");
        }
        return advertisingIdString;
    }
    
    /**
     * Does not depend on init and returns the constant even before any lookup has run.
     */
    public static String getZeroUuid() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(AdvertisingIdHelper.class, "Returning Zero-UUID.");
        }
        return ZERO_UUID;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }


    /*******************************************************
     * 							Inner classes
     *******************************************************/

    private static final class AdvertisingIdReader extends Thread {
    	
    	private final AdvertisingIdTaskListener listener;
    	private final Context context;
    	private final Handler handler;

    	private AdvertisingIdReader(Context context, AdvertisingIdTaskListener listener) {
    		this.listener = listener;
    		this.context = context;

    		// the handler is bound to the looper of the thread creating this reader
            handler = new Handler();
        }
        
		@Override
		public void run() {
	    	// The zero value is stored before any lookup, so AdRequestParams has an encoded value
	    	// even when both services fail or throw.
	    	AdRequestParams.setZeroAdvertisingId(IDFAcodec.encode_idfa(ZERO_UUID));
            // Any result other than SUCCESS, including a Play Services install that needs
            // updating, sends control to the Huawei branch.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // A null info ends the lookup early but still posts the callback, so a caller
                    // waiting on the listener is always notified on this path.
                    if (advertisingIdInfo == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(this, "Cannot obtain Google Advertising ID info - null was returned!");
                        }
                        onFinished();
                        return;
                    }
                    // The raw ID is kept in the static field, while only its encoded form goes to
                    // AdRequestParams.
                    advertisingIdString = advertisingIdInfo.getId();
                    limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                    AdRequestParams.setRealAdvertisingId(IDFAcodec.encode_idfa(advertisingIdString));
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "Obtained Google Advertising ID.");
                    }
                } catch (Throwable throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this, "Error when obtaining Google Advertising ID!", throwable);
                    }
                }

            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this, "Google Advertising ID not available");
                }

                // If Google Play Services are not available we'll try to use the Huawei Media Services library to obtain advertising ID:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    boolean hmsSDKAvailable = false;
                    try {
                        // Loading without initialization only checks that the optional library is
                        // on the class path, so a missing library shows up as
                        // ClassNotFoundException here instead of failing at the direct call below.
                        Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient", false, AdvertisingIdHelper.class.getClassLoader());
                        hmsSDKAvailable = true;
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this, "Found Huawei Media Services library, trying to obtain Huawei Advertising ID");
                        }
                    } catch (ClassNotFoundException exc) {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this, "Huawei Media Services library not found");
                        }
                    }
                    if (hmsSDKAvailable) {
                        try {
                            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info advertisingIdInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                            advertisingIdString = advertisingIdInfo.getId();
                            limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                            AdRequestParams.setRealAdvertisingId(IDFAcodec.encode_idfa(advertisingIdString));
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(this, "Obtained Huawei Advertising ID.");
                            }
                        } catch (IOException e) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.e(this, "Huawei Media Services exception: " + e.getMessage());
                            }
                        } catch (Throwable throwable) {
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.e(this, "Error when obtaining Huawei Advertising ID", throwable);
                            }
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "API < 17 detected, will not try Huawei Advertising ID");
                    }
                }
            }

            // Advertising ID could not be obtained
            if (advertisingIdString == null) {
	            if (Logger.isLoggable(Log.WARN)) {
	                Logger.w(this, "Failed to obtain advertising ID.");
	            }
            }
            
            onFinished();
		}
	
        /**
         * Posting to the handler, rather than calling the listener directly, makes the callback
         * run on the init caller's looper thread instead of this background thread.
         */
        private void onFinished() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinishedObtainingAdvertisingId();
                }
            });
        }
	}


    /*******************************************************
     * 							Listener
     *******************************************************/

    public interface AdvertisingIdTaskListener {
        /**
         * Called after the lookup ends, whether or not an ID was found.
         */
        void onFinishedObtainingAdvertisingId();
    }

}
