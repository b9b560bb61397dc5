/*
 * Sends GET, form POST and JSON POST requests through the shared asynchronous client in
 * MyApplication, and uploads one file as multipart form data over HttpURLConnection inside an
 * AsyncTask. Each client request first calls addheader, shows a DialogUtil progress dialog only
 * when both context and message are non-null, and dismisses it on success or failure. Results go
 * to a CallBack tagged with the caller's requestCode. Success passes the body text, and failure
 * passes the HTTP status and the body, or "" when none arrived. Overloads without context or
 * message pass null, so they never show a dialog.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.os.AsyncTask;

import com.valvadex.hitcc.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class HttpUtils {

    public static void doGet(String url, final int requestCode, final CallBack callBack) {
        doGet(null, null, url, requestCode, callBack);
    }

    public static void doGet(Context context, String msg, String url, final int requestCode, final CallBack callBack) {
        doGet(context, msg, url, null, requestCode, callBack);
    }

    public static void doGet(final Context context, final String msg, String url, RequestParams params, final int requestCode, final CallBack callBack) {
        // Headers are put on the shared client before the request is queued, so they must be in
        // place before the get call below.
        addheader();
        MyApplication.client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (null != msg && null != context) {
                    DialogUtil.showDialog(context, msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissDialog();
                // The body is decoded with the platform default charset.
                String content = new String(responseBody);
                // Going through disPatcherCallBack means an exception thrown by the caller's
                // onSuccess is printed instead of escaping the response handler; onFailure below
                // has no such guard.
                disPatcherCallBack(callBack, requestCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtil.dismissDialog();
                callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }

        });
    }

    private static void addheader() {
        MyApplication.client.addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID);
        MyApplication.client.addHeader("user_id", GlobalVariables.USER_ID);
        MyApplication.client.addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
        // Both headers are built from the same millisecond timestamp. apptoken carries it as
        // decimal text, and appsecret is the MD5 of a fixed string followed by that same text, so
        // each request sends a fresh matching pair.
        String time = System.currentTimeMillis() + "";
        MyApplication.client.addHeader("apptoken", time);
        MyApplication.client.addHeader("appsecret", StringUtil.getMd5("YOUR_APP_SECRET" + time));
    }

    /**
     * Any exception from the callback is caught and printed, so the caller never sees it
     * propagate.
     */
    private static void disPatcherCallBack(CallBack callBack, final int requestCode, String content) {

        try {
            callBack.onSuccess(requestCode, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void doPost(String url, RequestParams params, final int requestCode, final CallBack callBack) {
        doPost(null, null, url, params, requestCode, callBack);
    }

    /**
     * Sends the JSON text as UTF-8 bytes with an application/json content type. Everything is
     * inside one try, so a null json makes getBytes throw. The exception is only printed, no
     * request is sent and the callback is never called.
     */
    public static void doPostJson(final Context context, final String msg, String url, String json, final int requestCode, final CallBack callBack) {
        try {
            ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            addheader();
            MyApplication.client.post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (null != msg && null != context) {
                        DialogUtil.showDialog(context, msg);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    DialogUtil.dismissDialog();
                    // The inline try gives onSuccess the same guard that disPatcherCallBack gives
                    // the other methods.
                    try {
                        String content = new String(responseBody);
                        callBack.onSuccess(requestCode, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    DialogUtil.dismissDialog();
                    callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Form POST built from RequestParams, with the same dialog and callback handling as doGet.
     */
    public static void doPost(final Context context, final String msg, String url, RequestParams params, final int requestCode, final CallBack callBack) {
        addheader();
        MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (null != msg && null != context) {
                    DialogUtil.showDialog(context, msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissDialog();
                String content = new String(responseBody);
                disPatcherCallBack(callBack, requestCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtil.dismissDialog();
                callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }

        });
    }

    public static void doPost(String url, final int requestCode, final CallBack callBack) {
        doPost(null, null, url, requestCode, callBack);
    }

    /**
     * POST with no body parameters; otherwise it behaves like the form POST above.
     */
    public static void doPost(final Context context, final String msg, String url, final int requestCode, final CallBack callBack) {
        addheader();
        MyApplication.client.post(url, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (null != msg && null != context) {
                    DialogUtil.showDialog(context, msg);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissDialog();
                String content = new String(responseBody);
                disPatcherCallBack(callBack, requestCode, content);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtil.dismissDialog();
                callBack.onFailure(requestCode, statusCode, responseBody == null ? "" : new String(responseBody));
            }

        });


    }

    /**
     * This is an instance method because UpLoadTask is an inner class that needs an enclosing
     * HttpUtils. The url and filePath become urlpath[0] and urlpath[1] in doInBackground.
     */
    public void postFile(Context context, String url, String filePath, int requestCode, CallBack callBack) {
        new UpLoadTask(context, requestCode, callBack).execute(url, filePath);
    }
    /**
     * Builds a one-part multipart body by hand: a boundary line, a Content-Disposition header
     * naming field "file", a blank line, the raw file bytes in 8 KB chunks, a CRLF and the closing
     * boundary. The file name is the text after the last '/', so "/sdcard/a/b.jpg" sends "b.jpg".
     * A path with no '/' gives index -1 and sends the whole path. Only the first response line is
     * returned, and any exception returns "".
     */
    private String uploadFile(String urlpath, String imgpath) {

        HttpURLConnection conn = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        InputStream is = null;
        try {
            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();

            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // 使用POST方法
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary declared here must equal the "******" used in the delimiter lines
            // written below, which add the "--" prefix.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + "******");
            conn.setRequestProperty("AppClient", "Android");

            ds = new DataOutputStream(conn.getOutputStream());
            ds.writeBytes("--" + "******" + "\r\n");
            String filename = imgpath.substring(imgpath.lastIndexOf("/") + 1);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file\"; filename=\"" + filename + "\"\r\n");
            ds.writeBytes("\r\n");
            fStream = new FileInputStream(imgpath);
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();
            System.out.println("file send to server............");
            ds.writeBytes("\r\n");
            ds.writeBytes("--" + "******" + "--" + "\r\n");
            ds.flush();
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // readLine gives null for an empty body, and that null is what reaches the callback.
            String result = br.readLine();
            ds.close();
            is.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            return "";
        } finally {
            // Streams already closed above are closed again here; closeQuietly ignores nulls and
            // IOExceptions, so the repeat is harmless.
            closeQuietly(fStream);
            closeQuietly(ds);
            closeQuietly(is);
        }

    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public class UpLoadTask extends AsyncTask<String, Void, String> {
        private Context context;
        private CallBack callBack;
        private int requestCode;

        public UpLoadTask(Context context, int requestCode, CallBack callBack) {
            super();
            this.context = context;
            this.callBack = callBack;
            this.requestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the upload starts, with a fixed message.
            DialogUtil.showDialog(context, "正在加载...");
        }

        @Override
        protected String doInBackground(String... urlpath) {
            return uploadFile(urlpath[0], urlpath[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogUtil.dismissDialog();
            // Runs on the UI thread. Every result, including the "" from a failed upload, goes to
            // onSuccess; this path never calls onFailure.
            disPatcherCallBack(callBack, requestCode, result);
        }
    }

    /**
     * The requestCode passed back lets one callback tell apart the several requests it started.
     */
    public interface CallBack {
        public void onSuccess(int requestCode, String json);

        public abstract void onFailure(int requestCode, int errorcode, String json);

    }

}
