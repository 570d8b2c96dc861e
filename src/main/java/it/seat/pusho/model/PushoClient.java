/*
 * Blocking HTTP calls to a push service: register POSTs the device JSON, and addPorperty sends a
 * key/value pair for a device as GET query parameters. Each call builds its own OkHttpClient and
 * runs synchronously, so it must stay off Android's main thread. Both return whether the status
 * was 2xx and let network failures surface as IOException.
 */
package it.seat.pusho.model;

import android.net.Uri;

import it.seat.pusho.PushoLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PushoClient {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String PUSHO_REGISTER_PATH = "/pusho/api/public/device/register/";
    private static final String PUSHO_PROPERTY_PATH = "/pusho/api/public/device/property/";


    public boolean register(String host, String config, Device device) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String url = String.format("%s%s%s", host, PUSHO_REGISTER_PATH, Uri.encode(config));
        PushoLog.info("PUSHO", "PushoClient " + url);
        RequestBody body = RequestBody.create(JSON, Device.toJson(device));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        response.close();
        // The status code is still readable after close, because only the body is released.
        return response.isSuccessful();
    }

    public boolean addPorperty(String host, String config, Device device, String property, String value) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The device uuid is added as a path segment after config, and property and value are
        // percent-encoded as query values.
        String url = String.format("%s%s%s/%s?key=%s&value=%s", host, PUSHO_PROPERTY_PATH, config, device.getUuid(), Uri.encode(property), Uri.encode(value));
        PushoLog.info("PUSHO", "PushoClient " + url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Response response = client.newCall(request).execute();
        response.close();
        return response.isSuccessful();
    }
}
