/*
 * Hands the SDK runtime its startup context and key.
 */
package app.sdk.loader.startup;

import android.content.Context;

import app.sdk.loader.runtime.SdkRuntime;

public class SdkInitializer {

    public static void init(Context context) {
        // The application context lives longer than an activity or service context.
        SdkRuntime.initialize(context.getApplicationContext(), "YOUR_APP_KEY");
    }
}
