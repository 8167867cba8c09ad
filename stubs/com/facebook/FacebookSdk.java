// Stand-in for the Facebook SDK's FacebookSdk (com.facebook). It keeps the Graph API version it is
// given, is initialized once AppEventsLogger.activateApp hands it the Application, and logs the data
// processing options it is given under the tag "FacebookSdk".
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class FacebookSdk {
    private static String graphApiVersion;
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static String getSdkVersion() {
        // A fixed text here; the Facebook SDK returns its version number.
        return "stand-in";
    }

    public static void setGraphApiVersion(String version) {
        graphApiVersion = version;
    }

    public static String getGraphApiVersion() {
        return graphApiVersion;
    }

    public static void setDataProcessingOptions(String[] options) {
        Log.i("FacebookSdk", "Data processing options: " + Arrays.toString(options));
    }
}
