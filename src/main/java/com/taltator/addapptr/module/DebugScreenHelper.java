/*
 * Shows a debug dialog with SDK state when the device is shaken, using a ShakeDetector fed by the
 * accelerometer. enableDebugScreen sets up the sensor and the detector; a shake calls
 * showDebugDialog, which builds the dialog on the activity's UI thread from the text that
 * getDebugInfo returns. The delegate supplies the current activity and the placements. Host
 * lifecycle code must call handleActivityPause and handleActivityResume so the sensor listener and
 * the dialog follow the activity, and onActivityResume rebuilds a dialog that was open when the
 * activity paused. The flags debugScreenEnabled and showingDebugDialog are shared across these
 * calls and gate each step.
 */
package com.taltator.addapptr.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.Placement;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.R;
import com.taltator.addapptr.SupportedNetworks;
import com.taltator.addapptr.Version;
import com.taltator.addapptr.http.AdRequestParams;

import java.util.List;

public final class DebugScreenHelper {

    /**
     * Accelerometers whose maximum range, in m/s², is below this value are treated as unable to
     * detect shakes; for example, a sensor reporting 19.6 passes, while one reporting 16 leaves
     * the debug screen disabled.
     */
    private static final int MIN_ACCELEROMETER_RANGE = 19;

    /**
     * Queried on every show and every info build, so it must return the current activity, or null
     * to suppress the dialog.
     */
    public interface Delegate {
        Activity getActivity();
        List<Placement> getPlacements();
    }

    private final Delegate delegate;
    /**
     * True only while a capable accelerometer was found and shake detection has not been disabled.
     */
    private boolean debugScreenEnabled = false;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;
    /**
     * Stays true from show until the dialog is cancelled; a pause dismisses the dialog without
     * clearing this flag, which is what lets onActivityResume reopen it.
     */
    private boolean showingDebugDialog;
    private AlertDialog debugDialog;

    public DebugScreenHelper(final Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing while already enabled; the detector is created once and reused across disable
     * and enable. With registerSensorListener false, registration is left to handleActivityResume.
     */
    public void enableDebugScreen(final Application application, final boolean registerSensorListener) {
        if (!debugScreenEnabled) {
            sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            // The negated comparison means a range exactly equal to 19 is accepted.
            if (accelerometer != null && !(accelerometer.getMaximumRange() < MIN_ACCELEROMETER_RANGE)) {
                debugScreenEnabled = true;
                if (shakeDetector == null) {
                    shakeDetector = new ShakeDetector(accelerometer.getMaximumRange());
                    shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                        @Override
                        public void onShake() {
                            showDebugDialog();
                        }
                    });
                }
                if (registerSensorListener) {
                    sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    public void showDebugDialog() {
        // The activity is read once and captured, so the runnable builds the dialog on the same
        // instance that was checked.
        final Activity activity = delegate.getActivity();

        if (showingDebugDialog || activity == null || activity.isFinishing()) {
            // A dialog is already being shown or activity is in a bad state.
            return;
        }

        // May be called from any thread; dialog creation is moved onto the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDebugDialogInternal(activity);
            }
        });
    }

    /**
     * Builds a new dialog on each call and replaces debugDialog; the checkbox state is read only
     * when Close is pressed.
     */
    private void showDebugDialogInternal(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Version.getFullName());
        final View view = activity.getLayoutInflater().inflate(R.layout.aatkit_debug_dialog, null);
        builder.setView(view);
        TextView textView = view.findViewById(R.id.debugDialogMessage);
        textView.setText(getDebugInfo());

        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CheckBox checkBox = view.findViewById(R.id.doNotShowAgainCheckbox);
                // Ticking the box stops shake detection until enableDebugScreen is called again;
                // the dialog still closes as usual.
                if (checkBox.isChecked()) {
                    disableDebugScreen();
                }
                // cancel rather than dismiss, so that the cancel listener resets the shared state.
                dialog.cancel();
            }
        });

        debugDialog = builder.create();
        debugDialog.setCancelable(true);
        // Only cancellation, by Close or the back key, clears the flag; the dismiss in
        // handleActivityPause does not.
        debugDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showingDebugDialog = false;
                debugDialog = null;
            }
        });

        showingDebugDialog = true;
        debugDialog.show();
    }

    /**
     * Unregisters the detector but keeps it and the sensor, so a later enableDebugScreen can reuse
     * them.
     */
    public void disableDebugScreen() {
        if (debugScreenEnabled) {
            sensorManager.unregisterListener(shakeDetector);
            debugScreenEnabled = false;
        }
    }

    /**
     * Only reopens a dialog that was showing when the activity paused; it does not register the
     * sensor, which handleActivityResume does.
     */
    public void onActivityResume(final Activity activity) {
        if (showingDebugDialog && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Recreate the dialog on the resumed activity.
                    showDebugDialogInternal(activity);
                }
            });
        }
    }

    /**
     * Re-registers on every resume while enabled, pairing with the unregister in
     * handleActivityPause.
     */
    public void handleActivityResume() {
        if (debugScreenEnabled) {
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void handleActivityPause() {
        if (debugScreenEnabled && sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
        // The dialog is dismissed before the activity goes away, while showingDebugDialog stays
        // true so that onActivityResume recreates it.
        if (debugDialog != null) {
            debugDialog.dismiss();
            debugDialog = null;
        }
    }

    /**
     * The header shows the app ID, then a test bundle takes precedence over a nonzero test ID,
     * otherwise Live Mode; for example, with a null bundle and test ID 42 the line reads "Using
     * test ID:42".
     */
    public String getDebugInfo() {
        StringBuilder builder = new StringBuilder();

        builder.append("(");
        builder.append(AdRequestParams.getAppID());
        builder.append(")\n");
        if (AdRequestParams.getTestAppBundle() != null) {
            builder.append("Using test bundle: ").append(AdRequestParams.getTestAppBundle()).append("\n\n");
        } else if (AdRequestParams.getTestAppId() != 0) {
            builder.append("Using test ID:").append(AdRequestParams.getTestAppId()).append("\n\n");
        } else {
            builder.append("Live Mode\n\n");
        }

        builder.append("Currently loaded ads: \n");

        for (Placement placement : delegate.getPlacements()) {
            String placementInfo = placement.getLoadedAdNames();
            // The loader can be null, so it is checked before asking whether a load is in
            // progress.
            if (placement.getLoader() != null && placement.getLoader().isLoading()) {
                placementInfo += ", Loading new ad.";
            }
            builder.append(placement.getRealName());
            builder.append(": ");
            builder.append(placementInfo);
            builder.append("\n");

            // For fullscreen, native and rewarded video placements also display last shown ad
            if (placement.getSize() == PlacementSize.Fullscreen || placement.getSize() == PlacementSize.Native
                    || placement.getSize() == PlacementSize.RewardedVideo) {
                String lastShownAdName = "None";
                if (placement.getLastShownAdName() != null) {
                    lastShownAdName = placement.getLastShownAdName();
                }
                builder.append("\t\t Last shown: ");
                builder.append(lastShownAdName);
                builder.append("\n");
            }
        }

        // Each network section is written only when its list is non-empty.
        if (!SupportedNetworks.getDisabledNetworks().isEmpty()) {
            builder.append("\nNetworks disabled from code:\n");
            for (AdNetwork network : SupportedNetworks.getDisabledNetworks()) {
                builder.append(network.toString());
                builder.append("\n");
            }
        }

        if (!SupportedNetworks.getNetworksWithRemovedSdks().isEmpty()) {
            builder.append("\nNetworks with removed SDKs:\n");
            for (AdNetwork network : SupportedNetworks.getNetworksWithRemovedSdks()) {
                builder.append(network.toString());
                builder.append("\n");
            }
        }

        if (!SupportedNetworks.getUnsupportedNetworks().isEmpty()) {
            builder.append("\nNetworks not supported on this device:\n");
            for (AdNetwork network : SupportedNetworks.getUnsupportedNetworks()) {
                builder.append(network.toString());
                builder.append("\n");
            }
        }

        // The device model comes last and has no trailing newline.
        builder.append("\nDevice type: ");
        builder.append(AdRequestParams.getModel());

        return builder.toString();
    }

}
