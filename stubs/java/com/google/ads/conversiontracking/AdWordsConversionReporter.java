// A stand-in for the Google AdWords Conversion Tracking SDK (not the real SDK): only the member the app
// calls, and it reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

public class AdWordsConversionReporter {

    public static boolean registerReferrer(Context context, Uri uri) {
        return false;
    }
}
