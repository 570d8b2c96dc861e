// A stand-in for the audience measurement SDK's event listener (not the real SDK), under the short
// name the app calls it by: a(timestamp, code, description) receives the SDK's events.
package com.torvetia.app.sdk;

public interface r {

    void a(long timestamp, int code, String description);
}
