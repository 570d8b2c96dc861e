// A stand-in for the Google AdWords Conversion Tracking SDK (not the real SDK): only the member the app
// calls, and it reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
