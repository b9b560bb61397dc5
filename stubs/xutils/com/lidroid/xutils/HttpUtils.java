// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests with OkHttp on a background thread and runs the callback's onStart, onLoading,
 * onSuccess and onFailure on the main thread. GET bodies are cached for the configured expiry.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** GET url -> {expiry time (ms), body}. */
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private int timeout = 15000, soTimeout = 15000;
    private long cacheExpiry;

    public void configTimeout(int ms) {
        timeout = ms;
    }

    public void configSoTimeout(int ms) {
        soTimeout = ms;
    }

    public void configCurrentHttpCacheExpiry(long ms) {
        cacheExpiry = ms;
    }

    /**
     * Returns nothing, so a started request cannot be cancelled, whereas the xUtils method returns
     * an HttpHandler for that.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        boolean get = method == HttpRequest.HttpMethod.GET;
        run(callBack, () -> {
            Object[] hit = get && cacheExpiry > 0 ? CACHE.get(url) : null;
            if (hit != null && (long) hit[0] > System.currentTimeMillis()) return (String) hit[1];
            Request.Builder request = new Request.Builder().url(url)
                    .method(method.name(), get ? null : RequestBody.create(null, new byte[0]));
            try (Response response = call(params.applyTo(request))) {
                String body = response.body().string();
                if (get && cacheExpiry > 0) CACHE.put(url, new Object[]{System.currentTimeMillis() + cacheExpiry, body});
                return body;
            }
        });
    }

    /**
     * Downloads url to target. autoResume asks only for the bytes past an existing file and appends them;
     * autoRename renames the file to the server's Content-Disposition filename.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        run(callBack, () -> {
            File file = new File(target);
            long have = autoResume && file.exists() ? file.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (have > 0) request.header("Range", "bytes=" + have + "-");
            try (Response response = call(request)) {
                if (response.code() == 416) return file; // already complete
                boolean append = response.code() == 206;
                long done = append ? have : 0, total = done + response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        long current = done += n;
                        MAIN.post(() -> callBack.onLoading(total, current, false));
                    }
                }
                Matcher name = Pattern.compile("filename=\"?([^\";]+)").matcher(response.header("Content-Disposition", ""));
                if (autoRename && name.find()) {
                    File renamed = new File(file.getParentFile(), name.group(1).trim());
                    if (file.renameTo(renamed)) return renamed;
                }
                return file;
            }
        });
    }

    private Response call(Request.Builder request) throws IOException {
        Response response = CLIENT.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(soTimeout, TimeUnit.MILLISECONDS).build().newCall(request.build()).execute();
        if (response.isSuccessful() || response.code() == 416) return response;
        response.close();
        throw new IOException("HTTP " + response.code() + " " + response.message());
    }

    private static <T> void run(RequestCallBack<T> callBack, Callable<T> job) {
        MAIN.post(callBack::onStart);
        new Thread(() -> {
            try {
                T result = job.call();
                MAIN.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (Exception e) {
                MAIN.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }
        }).start();
    }
}
