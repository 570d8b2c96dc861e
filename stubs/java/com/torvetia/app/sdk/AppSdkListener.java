// A stand-in for the audience measurement SDK's event listener (not the real SDK), with the call the
// app implements: onAppSdkEvent(timestamp, code, description) receives the SDK's events.
package com.torvetia.app.sdk;

public interface AppSdkListener {

    void onAppSdkEvent(long timestamp, int code, String description);
}
