/*
 * Provides the shared base for consent-management implementations: subclasses supply the delegate,
 * reload, per-network consent, edit and show hooks, and call onSuccessfulInitialization once set
 * up, which flips the flag read by isSuccessfullyInitialized.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPDelegate;
import com.taltator.addapptr.module.Logger;

/**
 * Base class for CMP implementations, tracking whether initialization succeeded.
 */
public abstract class CMPImplementation implements CMP {
    /**
     * Starts false and is only set to true; nothing shown resets it.
     */
    private boolean isSuccessfullyInitialized;

    final boolean isSuccessfullyInitialized() {
        return isSuccessfullyInitialized;
    }

    protected final void onSuccessfulInitialization() { isSuccessfullyInitialized = true; }

    protected abstract void setDelegate(CMPDelegate delegate);

    protected abstract void reload(Activity activity);

    protected abstract NonIABConsent getConsentForNetwork(AdNetwork network);

    protected abstract void editConsent(Activity activity);

    protected abstract void showIfNeeded(Activity activity);

    protected final boolean checkRequiredClasses(String... classNames)  {
        for (String className : classNames) {
            try {
                // Passing false loads without initializing, so no static initializers run during
                // the check.
                Class.forName(className, false, CMPImplementation.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                if(Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Class " + className + " required by used CMP not found! CMP will not work.");
                }
                // Stops at the first missing class; an empty argument list yields true.
                return false;
            }
        }
        return true;
    }
}
