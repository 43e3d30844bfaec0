/*
 * Runs one HTTP GET on a shared cached thread pool, turns the reply into a Result and posts it to
 * the main looper. There, an optional failure toast is shown before the task callback runs. Build
 * an instance with url(), which rewrites the address through API.fixUrl, optionally call
 * showToast(false), then call get().
 */
package net.duohuo.core.net;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.duohuo.core.ioc.Ioc;
import net.duohuo.magappx.API;

/**
 * HTTP GET：在后台线程请求，结果 {@link Result} 在主线程交给 {@link Task}。
 */
public class Net {

    private static final int TIMEOUT = 10000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;

    private boolean showToast = true;

    private Net(String url) {
        this.url = url;
    }

    public static Net url(String url) {
        return new Net(API.fixUrl(url));
    }

    /** 失败时是否 toast 提示 */
    public void showToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void get(final Task<Result> task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = request();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast fires for any unsuccessful result, including a 200 reply whose
                        // JSON lacks success true. It uses the application context and falls back
                        // to a generic text when msg is null.
                        if (showToast && !result.success()) {
                            Toast.makeText(Ioc.getApplicationContext(), result.msg == null ? "网络请求失败" : result.msg, Toast.LENGTH_SHORT).show();
                        }
                        task.onResult(result);
                    }
                });
            }
        });
    }

    private Result request() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Any status other than 200 is reported without reading the body, so redirects and
            // error pages all become error results with the status as code.
            if (code != HttpURLConnection.HTTP_OK) {
                return Result.error(code, "HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return Result.parse(code, new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception, a timeout included, becomes code -1, so callers get a result instead
            // of a thrown error.
            return Result.error(-1, "网络连接失败: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
