/*
 * Static helper that creates the response object by reflection, opens the request's URL, applies
 * the method, timeouts and headers, writes the body when there is one, then reads the status and
 * body into the response. The connection is disconnected whether the call succeeds or throws.
 */
package com.pridalio.android.iap.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Runs an {@link HttpRequest} over HttpURLConnection and fills in a response.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * Fills in a DefaultHttpResponse.
     */
    public static HttpResponse execute(HttpRequest request) throws IOException {
        return execute(request, DefaultHttpResponse.class);
    }

    public static <T extends HttpResponse> T execute(HttpRequest request, Class<T> responseClass) throws IOException {
        T response;
        try {
            // newInstance needs an accessible no-argument constructor; any failure becomes an
            // IllegalArgumentException before a connection is opened.
            response = responseClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(responseClass + " needs a public no-argument constructor.", e);
        }
        // The cast holds for http and https URLs.
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setConnectTimeout(request.getConnectTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            if (body != null) {
                // setDoOutput must come before getOutputStream; a null body means nothing is
                // written.
                connection.setDoOutput(true);
                // try-with-resources closes the output stream before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(HttpRequest.CHARSET_UTF8));
                }
            }
            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            // Codes of 400 and above are read from the error stream, which can be null; in that
            // case the response body is null.
            InputStream in = response.getCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.setBody(in == null ? null : read(in));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Reads until read() returns -1 at the end of the stream, 4096 bytes at a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // All bytes are decoded at once, so a multi-byte UTF-8 character that spans two buffers is
        // still decoded correctly.
        return out.toString(HttpRequest.CHARSET_UTF8);
    }
}
