/*
 * Keeps the running Application in a static field so any code can reach it and its context, and
 * sets up Logger once at startup. getAppContext dereferences that field, so it only works after
 * onCreate has run.
 */
package it.evrelio.core;

import android.app.Application;
import android.content.Context;

import it.evrelio.core.util.Logger;

public class CoreApplication extends Application {
    private static CoreApplication instance;

    public static CoreApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Called when the application is starting, before any other application objects have been created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Store the instance before Logger.init, so code reached from init can already use
        // getInstance.
        instance = this;
        Logger.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn(CoreApplication.class.getSimpleName(), "onLowMemory");
    }
}
