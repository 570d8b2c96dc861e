/*
 * Sends one Request per connect call through OkHttp and returns the response body as a String.
 * createConnection must come first: it stores the method and the request and picks a shared client
 * with a 10 s connect timeout and 15 s read and write timeouts, widened for POST and PUT. connect
 * builds either a GET on the full request string or a POST/PUT body, which is multipart when parts
 * exist and form-urlencoded otherwise. It copies the request headers and turns non-2xx codes and
 * I/O errors into ConnectorException.
 */
package it.evrelio.core.service;

import it.evrelio.core.util.Logger;
import it.evrelio.mobile.core.connector.IHttpConnectionFactory;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Part;
import it.evrelio.mobile.core.model.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHTTPConnectionFactory implements IHttpConnectionFactory {

    private static final String LOG_TAG = "OKHTTP";

    /**
     * Shared by every instance; per-request timeouts derive new clients from it instead of
     * altering it.
     */
    private static final OkHttpClient defaultClient = new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build();

    private String method;

    private Request request;

    private OkHttpClient client;

    @SuppressWarnings("unused")
    private int retries;

    @Override
    public void createConnection(String method, Request request) {

        this.method = method;
        this.request = request;

        // Resetting to the default here drops any longer timeout left over from a previous
        // request.
        client = defaultClient;

        // TODO gestire retries?

        if ("POST".equals(method) || "PUT".equals(method)) {
            // Read and write timeouts become 120 s for uploads, while the connect timeout stays at
            // 10 s from the default client.
            setTimeout(120_000);
        }
    }

    @Override
    public void setTimeout(int msec) {
        // Zero or negative values leave the current client in place. Each positive value is
        // applied on top of the default client, not the current one.
        if (msec > 0) {
            client = defaultClient.newBuilder()
                .readTimeout(msec, TimeUnit.MILLISECONDS)
                .writeTimeout(msec, TimeUnit.MILLISECONDS)
                .build();
        }
    }

    @Override
    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public void setProxy(String hostname, int port, String proxyuser, String proxypwd, boolean isSecure) {
    }

    @Override
    public void unsetProxy() {
    }

    @Override
    public void setCredentials(String username, String password) {
    }

    @Override
    public String connect() throws ConnectorException {
        String response;

        String url = request.toString(true);
        Logger.debug(LOG_TAG, String.format("METHOD: %s, URL: %s", method, url));

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        List<Part> parts = request.getParts();

        try {
            if("POST".equals(method) || "PUT".equals(method)) {
                // POST and PUT target the bare action because the params travel in the body, while
                // GET uses the string from toString(true).
                requestBuilder.url(request.getAction());

                // Any attached part switches the POST or PUT to multipart/form-data; otherwise the
                // params go form-urlencoded.
                boolean isMultipart = parts != null && !parts.isEmpty();
                MultipartBody body;
                if (isMultipart) {
                    body = buildMultipartBody();

                    // The boundary generated by the multipart body is repeated in the header so
                    // the server can split the parts.
                    String multipartType = String.format("multipart/form-data; boundary=%s", body.boundary());
                    requestBuilder.header("Content-Type", multipartType);
                    requestBuilder.method(method, body);
                } else {
                    requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

                    Parameters params = request.getParams();
                    requestBuilder.method(method, RequestBody.create(
                            MediaType.parse("application/x-www-form-urlencoded"),
                            params.toString()));
                }

            } else {
                requestBuilder.url(url);
                requestBuilder.get(); // GET request (no RequestBody)
            }

            if(request.getHeaders() != null && request.getHeaders().getAllKeys() != null) {
                for(String header : request.getHeaders().getAllKeys()) {
                    // header() replaces earlier values, so a request header named Content-Type
                    // overrides the one set above.
                    requestBuilder.header(header, request.getHeader(header));
                }
            }

            okhttp3.Request okRequest = requestBuilder.build();

            Response httpResponse = client.newCall(okRequest).execute();

            if(httpResponse.isSuccessful()) {
                ResponseBody httpEntity = httpResponse.body();
                // Reading the whole body as a string also closes the response.
                response = httpEntity.string();

            } else {
                Logger.debug(LOG_TAG, String.format("ERROR: %d", httpResponse.code()));
                // the body is not read here, so the response is closed to free its connection
                httpResponse.close();
                // The status code and reason phrase are wrapped in HttpResponseException inside
                // ConnectorException.
                throw new ConnectorException(new HttpResponseException(
                        httpResponse.code(), httpResponse.message()));
            }

        } catch(IOException ex) {
            Logger.debug(LOG_TAG, ex.getMessage());
            throw new ConnectorException(ex);
        } finally {
            // Closes every part stream whether the call succeeded or failed, even when no body was
            // built. Close errors are ignored so they cannot replace the result or an exception
            // already thrown.
            if(request.getParts() != null && !request.getParts().isEmpty()) {
                for (Part part : request.getParts()) {
                    try {
                        part.getContent().close();
                    } catch(Exception ex) { /* ignore */ }
                }
            }
        }

        return response;
    }

    private MultipartBody buildMultipartBody() throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        Parameters params = request.getParams();

        for(String key : params.getAllKeys()) {
            // Each plain parameter becomes a form field with no content type.
            builder.addPart(Headers.of("Content-Disposition",
                    String.format("form-data; name=\"%s\"", key)),
                    RequestBody.create(null, params.get(key)));
        }

        for(Part part : request.getParts()) {
            builder.addPart(Headers.of("Content-Disposition",
                    String.format("form-data; name=\"%s\"; filename=\"%s\"",
                            part.getFormName(), part.getName())),
                    RequestBody.create(MediaType.parse(part.getType()),
                            readStream(part.getContent())));
        }

        return builder.build();
    }

    private byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int byteSize = 16 * 1024;
        byte[] buffer = new byte[byteSize];
        int read;
        // Copies in chunks of up to 16 KiB until read returns -1 at the end of the stream; the
        // stream itself is not closed here.
        while((read = in.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, read);
        }
        byteBuffer.flush();

        return byteBuffer.toByteArray();
    }
}
