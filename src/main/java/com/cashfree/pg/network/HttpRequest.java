/*
 * Sends one HTTP request synchronously with HttpURLConnection and packs the status and the full
 * body into a Response. ImageRequest sends its GETs with no body through it. An IOException does
 * not reach the caller; it comes back as status -1 with an empty body.
 */
package com.cashfree.pg.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection; the analytics upload and the image download both send
 * through it.
 */
public class HttpRequest {

    private final String method;
    private final String url;
    private final byte[] body;

    /**
     * @param body sent as JSON; null sends no body
     */
    public HttpRequest(String method, String url, byte[] body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * Runs on the calling thread. A request that got no answer has status -1.
     */
    public Response execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Both timeouts are 10 seconds; when one runs out, the IOException ends up as status
            // -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null,
            // giving an empty body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, in == null ? new byte[0] : readAll(in));
        } catch (IOException e) {
            return new Response(-1, new byte[0]);
        } finally {
            // Disconnect runs on every return path, including the -1 one.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The try-with-resources closes the stream once it has been read to its end.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
            for (int read; (read = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    public static class Response {
        private final int status;
        private final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public boolean isSuccessful() {
            // Only 2xx counts: a 3xx or 4xx answer and the -1 of a failed request are not
            // successful.
            return status >= 200 && status < 300;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
