package com.taltator.addapptr;

import android.app.Application;

/**
 * Settings for AATKit.init: the application, the delegate and an optional test account, besides
 * the runtime settings that can change later through AATKit.reconfigure.
 */
public class AATKitConfiguration extends AATKitRuntimeConfiguration {

    private final Application application;
    private int testModeAccountId;
    private AATKit.Delegate delegate;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    Application getApplication() {
        return application;
    }

    /**
     * 0 means no test account.
     */
    int getTestModeAccountId() {
        return testModeAccountId;
    }

    AATKit.Delegate getDelegate() {
        return delegate;
    }
}
