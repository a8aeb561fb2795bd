/*
 * Sends a form-encoded POST through HttpURLConnection and reads the whole reply as text. The body
 * is built from params and written with a fixed length, then the response stream is read fully
 * into memory and decoded in the same charset. Any exception is logged and turned into an empty
 * string. This includes the IOException that getInputStream throws for an error status of 400 or
 * more.
 */
package com.valtatix.drawing.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "---HttpUtils";

    /**
     * POSTs params as a form in the charset encode and returns the response body, or "" on any
     * failure, so that callers parsing it take their JSONException path.
     */
    public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are URL-encoded; keys are appended as given. Example: {opc=2,
                // deviceid=a b} gives opc=2&deviceid=a+b, with pairs in the map's iteration order.
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encode));
            }
            byte[] data = body.toString().getBytes(encode);
            HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
            // With 5 s limits on connecting and on each read, a server that never answers ends in
            // the empty-string path instead of blocking indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
            // Fixed-length streaming needs the exact byte count, which is why the body is encoded
            // to bytes before the connection is opened.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    response.write(buffer, 0, len);
                }
                return response.toString(encode);
            }
        } catch (Exception e) {
            Log.e(TAG, "submitPostData: " + strUrl + " failed: " + e);
            return "";
        }
    }
}
