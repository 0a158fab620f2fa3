/*
 * Runs JSON GET requests on one background thread, one at a time in submission order, and reports
 * each result to its callback on that thread. fetchJson wraps the URL and callback in a FetchTask.
 * The task connects, reads a gzip or plain body, parses it as a JSONObject and calls onSuccess or
 * onFailure once from its finally block.
 */
package com.torrobex.sdk.playback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import com.torrobex.sdk.config.Config;
import com.torrobex.sdk.download.Logger2;

import org.json.JSONObject;

public class HttpFetcher {

    public static interface HttpCallback {
        void onSuccess(JSONObject json);
        void onFailure(int status);
    }

    private class FetchTask implements Runnable {

        public final String url;
        public final HttpCallback callback;

        /**
         * The suffix is appended as-is; a null suffix adds nothing.
         */
        public FetchTask(String url, String suffix, HttpCallback callback) {
            this.url = url + (null != suffix ? suffix : "");
            this.callback = callback;
        }

        public void run() {
            // status stays -1 when the request fails before a response code is read, so
            // onFailure(-1) means no HTTP status was received.
            int status = -1;
            JSONObject json = null;
            HttpURLConnection conn = null;
            GzipStream netgzip = null;
            try {
                URL url = new URL(this.url);

                if (Config.DEBUG) {
                    Logger2.log("HTTP_GET[%s]", this.url);
                }

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(60000);
                conn.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx response ends in onFailure with that
                // status.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty("Accept", "application/json");
                conn.addRequestProperty("Accept-Encoding", "gzip");
                conn.connect();

                status = conn.getResponseCode();
                if (status == 200) {
                    String contentEncoding = conn.getContentEncoding();
                    StringBuilder textBuffer = new StringBuilder();
                    BufferedReader bf = null;

                    // The encoding check is case-insensitive and matches gzip anywhere in the
                    // header; the plain branch decodes with the platform default charset.
                    if ((contentEncoding != null) && (contentEncoding.toLowerCase().indexOf("gzip") != -1)) {
                        netgzip = new GzipStream(conn.getInputStream());
                        InputStreamReader in = new InputStreamReader(netgzip, "UTF-8");
                        bf = new BufferedReader(in);
                    } else {
                        bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    }

                    String line = null;
                    // Lines are joined without separators, which only drops whitespace between
                    // JSON tokens.
                    while (null != (line = bf.readLine())) {
                        textBuffer.append(line);
                    }

                    json = new JSONObject(textBuffer.toString());
                }
            } catch (Exception ex) {
                // reported as a failure through the callback below
            } finally {
                if (null != netgzip) {
                    try {
                        netgzip.close();
                    } catch (IOException ex2) {}
                }

                if (null != conn) {
                    conn.disconnect();
                }

                // A 200 response whose body is not valid JSON is reported as onFailure(200).
                if (status == 200 && null != json) {
                    this.callback.onSuccess(json);
                } else {
                    this.callback.onFailure(status);
                }
            }
        }
    }

    private ExecutorService executor = null;

    public HttpFetcher() {
        // A single worker means a slow request delays every later one.
        this.executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    }

    public synchronized void fetchJson(String url, String suffix, HttpCallback cb) {
        this.executor.execute(new FetchTask(url, suffix, cb));
    }
}
