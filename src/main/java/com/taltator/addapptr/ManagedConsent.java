package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltator.addapptr.consent.CMP;
import com.taltator.addapptr.consent.CMPDelegate;

/**
 * ManagedConsent implementation of {@link ConsentImplementation}. It joins a {@link CMP} to the
 * app's {@link ManagedConsentDelegate} and reconfigures the networks whenever the CMP reports
 * new consent.
 */
public final class ManagedConsent extends ConsentImplementation implements CMPDelegate {

    /**
     * Delay of a reload requested after the CMP failed to load, in milliseconds.
     */
    private static final long RELOAD_DELAY_AFTER_FAILURE = 30000;

    /**
     * ManagedConsentDelegate is implemented by the app to learn when the CMP needs its UI shown,
     * when it is finished and when it failed.
     */
    public interface ManagedConsentDelegate {
        void managedConsentNeedsUserInterface(ManagedConsent managedConsent);

        void managedConsentCMPFinished(ManagedConsentState state);

        void managedConsentCMPFailedToLoad(ManagedConsent managedConsent, String error);

        void managedConsentCMPFailedToShow(ManagedConsent managedConsent, String error);
    }

    public enum ManagedConsentState {
        UNKNOWN,
        WITHHELD,
        CUSTOM,
        OBTAINED
    }

    private final CMP cmp;
    private final Context applicationContext;
    private final ManagedConsentDelegate delegate;
    private final Handler handler;
    private boolean cmpFailedToLoad;
    private boolean reloadScheduled;

    public ManagedConsent(CMP cmp, Context context, ManagedConsentDelegate delegate) {
        this.cmp = cmp;
        this.applicationContext = context.getApplicationContext();
        this.delegate = delegate;
        this.handler = new Handler(Looper.getMainLooper());
        // Set last: the CMP may replay a missed callback at once, and the fields above must be ready.
        ((CMPImplementation) cmp).setDelegate(this);
    }

    public void showIfNeeded(Activity activity) {
        ((CMPImplementation) cmp).showIfNeeded(activity);
    }

    public void editConsent(Activity activity) {
        ((CMPImplementation) cmp).editConsent(activity);
    }

    /**
     * After a failed load the reload waits RELOAD_DELAY_AFTER_FAILURE, and further calls in the
     * meantime are dropped, so a CMP that keeps failing is not asked again in a tight loop.
     */
    public void reload(final Activity activity) {
        if (!cmpFailedToLoad) {
            ((CMPImplementation) cmp).reload(activity);
        } else if (!reloadScheduled) {
            reloadScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadScheduled = false;
                    ((CMPImplementation) cmp).reload(activity);
                }
            }, RELOAD_DELAY_AFTER_FAILURE);
        }
    }

    @Override
    NonIABConsent getConsentForNetwork(AdNetwork network) {
        return ((CMPImplementation) cmp).getConsentForNetwork(network);
    }

    @Override
    public void onCMPFailedToLoad(String error) {
        cmpFailedToLoad = true;
        delegate.managedConsentCMPFailedToLoad(this, error);
    }

    @Override
    public void onCMPFailedToShow(String error) {
        delegate.managedConsentCMPFailedToShow(this, error);
    }

    @Override
    public void CMPNeedsUI() {
        cmpFailedToLoad = false;
        delegate.managedConsentNeedsUserInterface(this);
    }

    @Override
    public void onConsentUpdated(ManagedConsentState state) {
        reconfigure(applicationContext);
        ConsentHelper.reconfigureNetworks(applicationContext);
        delegate.managedConsentCMPFinished(state);
    }
}
