/*
 * Runs one HTTP request off the main thread and passes the reply text to onPostExecute, which
 * callers override to read the JSON. The constructor fixes the encoded query once. doInBackground
 * then either writes it as the body or appends it to the URL, and reads whichever stream matches
 * the status code. A reply with no stream, or an IOException, becomes "" instead of an error.
 */
package com.pelveria.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the builder's encoded query to the URL (as the form body of a POST, or the query of
 * any other method), with the api token when sendToken is set, and hands the reply text to
 * onPostExecute ("" when there is none).
 */
public class CallResAPIPOSTMethod extends AsyncTask<Void, Void, String> {
    private final String query;
    private final String url;
    private final boolean sendToken;
    private final String method;
    private final String apiToken;

    public CallResAPIPOSTMethod(Activity activity, Uri.Builder builder, String url, boolean sendToken,
                                String method, String apiToken) {
        // getEncodedQuery returns null when the builder has no parameters, so it is stored as "".
        // That keeps the URL free of a trailing "?" below.
        String encoded = builder.build().getEncodedQuery();
        this.query = encoded == null ? "" : encoded;
        this.url = url;
        this.sendToken = sendToken;
        this.method = method;
        this.apiToken = apiToken;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The match ignores case, so "post" also sends a body. For example, "GET" with query "a=1"
        // opens url + "?a=1".
        boolean post = "POST".equalsIgnoreCase(method);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    post || query.isEmpty() ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (sendToken) connection.setRequestProperty("Authorization", "Bearer " + apiToken);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For codes of 400 and up the server's body sits on getErrorStream, so error JSON
            // still reaches the caller. getErrorStream may return null, which is why the check
            // follows.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return "";
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Only calls the base method; subclasses override it and run on the main thread.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
