// Stand-in for the KJFrame library (not served by any registry): HTTP requests off the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Each request runs on a worker thread with HttpURLConnection (POST form-encoded, GET with a query
 * string, UTF-8); onSuccess(body) or onFailure(code, message) then runs on the main looper.
 */
public class KJHttp {
    /**
     * The config is not kept, so its cacheTime has no effect here, unlike KJFrame's KJHttp, which
     * keeps the config it is given and applies its settings to requests.
     */
    public KJHttp(HttpConfig config) {
    }

    /** This stand-in keeps no cache, so there is nothing to clean. */
    public void cleanCache() {
    }

    public void get(String url, HttpParams params, HttpCallBack callBack) {
        String query = params.encode();
        request("GET", query.isEmpty() ? url : url + "?" + query, null, callBack);
    }

    public void post(String url, HttpParams params, HttpCallBack callBack) {
        request("POST", url, params.encode(), callBack);
    }

    private void request(final String method, final String url, final String body, final HttpCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String text;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    text = in == null ? conn.getResponseMessage() : read(in);
                } catch (IOException e) {
                    text = e.toString();
                }
                final int status = code;
                final String result = text;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == HttpURLConnection.HTTP_OK) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(status, result);
                        }
                    }
                });
            }
        }, "KJHttp");
        worker.setDaemon(true);
        worker.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
