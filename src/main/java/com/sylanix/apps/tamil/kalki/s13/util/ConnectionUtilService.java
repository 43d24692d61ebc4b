/*
 * Posts a JSON body on a worker thread and hands the reply back by broadcast. IntentService runs
 * onHandleIntent for each queued intent in turn, and the caller's action extra is echoed so a
 * receiver can tell which request a reply belongs to.
 */
package com.sylanix.apps.tamil.kalki.s13.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the jsonDocument extra to urlString with the method extra, and broadcasts the reply as
 * "serverResponse" with the action extra it was given. A server that can't be reached gets no
 * broadcast.
 */
public class ConnectionUtilService extends IntentService {

    public ConnectionUtilService() {
        super("ConnectionUtilService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra("urlString")).openConnection();
            connection.setRequestMethod(intent.getStringExtra("method"));
            // Connecting and each read may wait up to 10 seconds before failing into the catch.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Needed before getOutputStream so the JSON body can be written.
            connection.setDoOutput(true);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(intent.getStringExtra("jsonDocument").getBytes("UTF-8"));
            }
            StringBuilder response = new StringBuilder();
            // getInputStream throws for an HTTP error status, so such replies are only logged.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line reply arrives as one joined
                    // string.
                    response.append(line);
                }
            }
            Intent responseIntent = new Intent("serverResponse");
            responseIntent.putExtra("action", intent.getStringExtra("action"));
            responseIntent.putExtra("response", response.toString());
            sendBroadcast(responseIntent);
        } catch (Exception e) {
            Log.e("SYLANIX LOG", "Exception While Connecting Server...", e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike to release the connection.
                connection.disconnect();
            }
        }
    }
}
