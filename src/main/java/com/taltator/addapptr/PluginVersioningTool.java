/*
 * Tags the shared version strings with the host plugin, but only on the first call: it appends the
 * plugin's number and version to Version.NAME and its name and version to Version.FULL_NAME, and
 * the static flag makes later calls do nothing.
 */
package com.taltator.addapptr;

public final class PluginVersioningTool {
    private static boolean alreadyAppended = false;

    static void appendPluginInformation(
            PluginName pluginName, String pluginVersion) {
        if (!PluginVersioningTool.alreadyAppended) {
            // For example, Unity with version "1.2" adds "-4-1.2" to NAME and
            // "-Plugin:Unity-v.1.2" to FULL_NAME.
            Version.NAME += "-" + pluginName.reportingNumber + "-" + pluginVersion;
            Version.FULL_NAME += "-Plugin:" + pluginName.toString() + "-v." + pluginVersion;
            alreadyAppended = true;
        }
    }

    enum PluginName {

        Adobe(1),
        Corona(2),
        Marmalade(3),
        Unity(4),
        Xamarin(5),
        ReactNative(6),
        Cordova(7);

        final int reportingNumber;

        PluginName(int reportingNumber) {
            this.reportingNumber = reportingNumber;
        }
    }

}
