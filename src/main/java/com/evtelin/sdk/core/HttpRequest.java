/*
 * Sends one hit as a form-encoded POST on the calling thread and reports each stage as a local
 * broadcast through the context it was built with. execute writes the payload as UTF-8, broadcasts
 * the sent notification, then waits for the status code and broadcasts it in a response
 * notification. Any exception along the way is logged, broadcast as an error and makes it return
 * false. The finally block records duration and disconnects on every path.
 */
package com.evtelin.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evtelin.core.Logger;
import com.evtelin.core.Request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A hit to send: POSTs its form-encoded payload to its url and reports through local
 * notifications.
 */
public class HttpRequest extends Request {
    /**
     * Transient, so Java serialization of a request leaves the context out; a deserialized request
     * holds null here.
     */
    private final transient Context context;

    public HttpRequest(String url, Context context, String payload) {
        this.url = url;
        this.context = context;
        this.payload = payload;
    }

    /**
     * Sends the request on the caller's thread. Returns true once the server has answered, with
     * any status code, and false when it could not be reached.
     */
    public boolean execute() {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            sendNotification(new Intent("TCNotification: HTTP Request Sent"));

            // Blocks until the server answers; any status, 500 included, still gives true, so an
            // error status is reported rather than treated as a failed send.
            int statusCode = connection.getResponseCode();
            Intent response = new Intent("TCNotification: HTTP Response");
            response.putExtra("statusCode", statusCode);
            sendNotification(response);
            return true;
        } catch (Exception e) {
            Logger.getInstance().log("HTTP Request Error: " + e.getMessage(), Log.ERROR);
            sendNotification(new Intent("TCNotification: HTTP Request Error"));
            return false;
        } finally {
            // In seconds, and set on success and failure alike: 1500 ms elapsed gives 1.5.
            duration = (System.currentTimeMillis() - start) / 1000.0;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendNotification(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
