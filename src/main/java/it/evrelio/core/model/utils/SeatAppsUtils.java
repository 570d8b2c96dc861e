/*
 * Builds a list of apps from a typed array resource, where each entry points to a nested array
 * describing one app, and opens a chosen app: its launcher if it is installed, otherwise its store
 * page. Every launch attempt is also reported to the Shinystat tracker, with separate pages for a
 * launch and a download.
 */
package it.evrelio.core.model.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;

import it.evrelio.AppResources.ArrayResources;
import it.evrelio.core.model.SeatApp;
import it.evrelio.core.tracking.ShinystatTracker;

import java.util.ArrayList;
import java.util.List;

public class SeatAppsUtils {

    /** recupera la lista di SeatApp a partire dall'array di risorse seat_apps */
    public static List<SeatApp> getSeatAppList(Context context, boolean excludeSelf) {
        String applicationPackage = context.getPackageName();
        TypedArray seatAppsCfg = context.getResources().obtainTypedArray(ArrayResources.seat_apps);
        int length = seatAppsCfg.length();
        List<SeatApp> seatApps = new ArrayList<SeatApp>(length);

        for (int i = 0; i < length; ++i) {
            // An entry with a missing resource ID comes back as 0 and is skipped.
            int id = seatAppsCfg.getResourceId(i, 0);
            if (id > 0) {
                SeatApp app = loadAppFromResource(context, id);
                // With excludeSelf set, an entry whose package matches this application's own
                // package is left out.
                if (!excludeSelf || !applicationPackage.equals(app.packageString))
                    seatApps.add(app);
            }
        }

        // Recycle the TypedArray
        seatAppsCfg.recycle();

        return seatApps;
    }


    private static SeatApp loadAppFromResource(Context context, int id) {
        TypedArray cfg = context.getResources().obtainTypedArray(id);
        // The nested array is read by position: 0, 2 and 3 as resource IDs, 1 as text and 4 as a
        // raw string.
        SeatApp app =  new SeatApp(cfg.getResourceId(0, 0), cfg.getText(1).toString(), cfg.getResourceId(2, 0), cfg.getResourceId(3, 0), cfg.getNonResourceString(4));
        cfg.recycle();
        return app;

    }


    public static void startIntentForSeatApp(Context context, SeatApp app, String source) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.packageString);
        ShinystatTracker.RequestBuilder shinyBuilder = ShinystatTracker.RequestBuilder.create();
        // A null launch intent means the package cannot be launched here, so a market details URI
        // for it is opened instead.
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.putExtra("source", source);
            shinyBuilder.setPage("LANCIA");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + app.packageString));

            shinyBuilder.setPage("SCARICA");
        }

        shinyBuilder.setAction(app.shinyAction);
        ShinystatTracker.getInstance().track(shinyBuilder.getRequest());

        context.startActivity(intent);
    }
}
