/*
 * Sends HTTP requests through the shared MyApplication.mOkHttpClient and hands each reply to a
 * callback supplied by the caller. Apart from downAsynFile, each method builds its request,
 * directly or by delegation, with the same headers: language, the user id fields, the user token,
 * apptoken, and an appsecret derived from appid plus apptoken. It may show a DialogUtil loading
 * dialog, then enqueues the call. On the OkHttp thread it reads the body, then switches to the
 * main thread to dismiss the dialog and deliver the result. Most variants cast the context to
 * Activity for that switch, so they need an Activity context.
 */
package com.valvadex.hitcc.newHttp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valvadex.hitcc.MyApplication;
import com.valvadex.hitcc.http.FileCallBack;
import com.valvadex.hitcc.http.GetCallBack;
import com.valvadex.hitcc.http.GetCallBackWithMessageId;
import com.valvadex.hitcc.http.PostCallBackWithMessageId;
import com.valvadex.hitcc.job.http.InterfaceJSONPost;
import com.valvadex.hitcc.util.CheckSystemConfig;
import com.valvadex.hitcc.util.DialogUtil;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.valvadex.hitcc.util.StringUtil;
import com.hitcc.tcchr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    /**
     * Combined with apptoken to produce the appsecret header. The same value is used by every
     * request method that sends headers.
     */
    public static final String appid = "YOUR_APP_ID";
    /**
     * Evaluated once when the class is initialized, so every request shares one apptoken and
     * therefore one appsecret. The only exception is the doGet at 333, which computes its own.
     */
    public static final String apptoken = System.currentTimeMillis() + "";

    /**
     * Sends the URL exactly as given, with no query parameters added. tempFlag and resultCode go
     * back untouched with the body, so one callback can tell which request answered.
     */
    public static void doGet(final Context context, String url, final int resultCode, final GetCallBackWithMessageId callbackWithMessageId, String showLoading, final String tempFlag) {
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, so url
        // must be well formed before this call. The builder adds nothing, so this only validates
        // and rebuilds the URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        // Runs before GlobalVariables.SYSTEM_LANGUE is read for the Accept-Language header, so
        // anything it sets is already in place.
        CheckSystemConfig.checkIsChinese(context);
        final Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Content-Type", "text/json")
                .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
        builder
                .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                .addHeader("user_id", GlobalVariables.USER_ID)
                .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
        // appsecret is StringUtil.getMd5 of the plain concatenation. For example, appid "A" and
        // apptoken "123" hash the string "A123".
        Request request = builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
        final Call call = MyApplication.mOkHttpClient.newCall(request);
        // The dialog appears only for a non-null, non-empty message and a non-null context. It is
        // shown before enqueue, so both callbacks may safely call dismissDialog.
        if (showLoading != null && context != null && !showLoading.equals("")) {
            DialogUtil.showDialog(context, showLoading);
        }
        // enqueue returns at once, and OkHttp runs onFailure and onResponse on its own background
        // thread. That is why all UI work below is posted back to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the caller's callback is never invoked. Only the dialog is
                        // dismissed and a connection-failed toast is shown.
                        DialogUtil.dismissDialog();
                        MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread because reading blocks; string()
                // consumes and closes the body. Non-2xx statuses also arrive here, and their body
                // reaches the callback without the status code.
                final String result = response.body().string();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        callbackWithMessageId.getCallBack(resultCode, result, tempFlag);
                    }
                });
            }
        });
    }

    public static final MediaType JSONTYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts json as the body and calls InterfaceJSONPost.postCallback unless the server answers
     * 500. Unlike the other request builders, it does not call checkIsChinese, so SYSTEM_LANGUE is
     * used as it currently stands.
     */
    public static void doPostJson(Context context, String loadingMsg, String url, String json, final int resultCode, final InterfaceJSONPost httpCallBack) {
        try {
            RequestBody formBody = null;
            // A null json sends an empty form body rather than a JSON body, so the POST still
            // carries a zero-length body.
            if (json != null) {
                formBody = RequestBody.create(JSONTYPE, json);
            } else {
                formBody = new FormBody.Builder().build();
            }
            final Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("Content-Type", "text/json")
                    .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE)
                    .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                    .addHeader("user_id", GlobalVariables.USER_ID)
                    .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
            Request request = builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
            final Call call = MyApplication.mOkHttpClient.newCall(request);
            if (loadingMsg != null && context != null && !loadingMsg.equals("")) {
                // The dialog is shown inside the try, after the request is built. If setup throws
                // earlier, such as on a malformed url, no dialog exists yet for the catch to
                // dismiss.
                DialogUtil.showDialog(context, loadingMsg);
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The IOException is logged under the tag wstag before the UI hop. The
                    // caller's callback is not told of the failure.
                    Log.e("wstag", "请求失败", e);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    // The status code is captured on the background thread so the main-thread
                    // runnable can branch on it.
                    final int resultCode1 = response.code();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // Only status 500 is treated as an error: it shows a toast and skips
                            // postCallback. Any other status, for example 404, still reaches
                            // postCallback with the response body.
                            if (resultCode1 == 500) {
                                MyToast.showToast(context.getResources().getString(R.string.connect_fail));
                            } else {
                                httpCallBack.postCallback(resultCode, result);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches only synchronous setup errors, such as Request.Builder.url rejecting a bad
            // URL. These are logged and no callback runs.
            Log.e("wstag", "请求代码失败", e);
        }
    }

    /**
     * Builds a multipart form from the text parameters and files. The callback receives
     * resultCode, body and tempFlag. Parts follow HashMap iteration order, not the order in which
     * the entries were put.
     */
    public static void doPost(final Context context, String loadingMsg, String url, HashMap<String, String> parameters, HashMap<String, File> files, final int resultCode, final PostCallBackWithMessageId httpCallBackWithMessageId, final String tempFlag) {
        // Shown before the try so the catch below can dismiss it if building the request throws.
        if (loadingMsg != null && context != null && !loadingMsg.equals("")) {
            DialogUtil.showDialog(context, loadingMsg);
        }
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (parameters != null && parameters.size() > 0) {
                for (String key : parameters.keySet()) {
                    builder.addFormDataPart(key, parameters.get(key));
                }
            }
            if (files != null && files.size() > 0) {
                for (String key : files.keySet()) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), files.get(key));
                    builder.addFormDataPart(key, files.get(key).getName(), requestBody);
                }
            }
            // Called after the body is built but before Accept-Language reads SYSTEM_LANGUE.
            CheckSystemConfig.checkIsChinese(context);
            final Request.Builder re_builder = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("Content-Type", "text/json")
                    .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE)
                    .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                    .addHeader("user_id", GlobalVariables.USER_ID)
                    .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
            Request request = re_builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
            final Call call = MyApplication.mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // A toast appears only when the exception has a message. The caller's
                            // callback is not invoked on failure.
                            if (e.getMessage() != null) {
                                MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            httpCallBackWithMessageId.postCallBack(resultCode, result, tempFlag);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Setup errors dismiss the dialog and print the trace. The caller receives no
            // callback.
            e.printStackTrace();
            DialogUtil.dismissDialog();
        }
    }

    /**
     * get直接获取数据
     *
     * @param context
     * @param url
     * @param resultCode
     * @param httpGetCallBack
     * @param showLoading
     */
    public static void doGet(final Context context, String url, final int resultCode, final GetCallBack httpGetCallBack, String showLoading) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        CheckSystemConfig.checkIsChinese(context);
        final Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Content-Type", "text/json")
                .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
        builder
                .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                .addHeader("user_id", GlobalVariables.USER_ID)
                .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
        Request request = builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
        final Call call = MyApplication.mOkHttpClient.newCall(request);
        if (showLoading != null && context != null && !showLoading.equals("")) {
            DialogUtil.showDialog(context, showLoading);
        }
        // the answer goes to the main thread of any context: the chat service hands on the application
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        // The trace is printed on the main thread before the toast.
                        e.printStackTrace();
                        MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        // The callback receives only resultCode and the body, with no HTTP status.
                        httpGetCallBack.getCallBack(resultCode, result);
                    }
                });
            }
        });
    }

    /**
     * 上传文件
     *
     * @param context
     * @param showLoading
     * @param url
     * @param parameters
     * @param files
     * @param resultCode
     * @param httpCallBack
     */
    public static void doPost(final Context context, String showLoading, String url, HashMap<String, String> parameters, HashMap<String, File> files, final int resultCode, final HttpCallBack httpCallBack) {
        if (showLoading != null && context != null && !showLoading.equals("")) {
            DialogUtil.showDialog(context, showLoading);
        }
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if (parameters != null && parameters.size() > 0) {
                for (String key : parameters.keySet()) {
                    builder.addFormDataPart(key, parameters.get(key));
                }
            }
            if (files != null && files.size() > 0) {
                for (String key : files.keySet()) {
                    // getName is called on the same File, so null values in files end up in the
                    // catch, which reports them through onFailure.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), files.get(key));
                    builder.addFormDataPart(key, files.get(key).getName(), requestBody);
                }
            }
            // Runs before the header block that reads SYSTEM_LANGUE.
            CheckSystemConfig.checkIsChinese(context);
            final Request.Builder re_builder = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("Content-Type", "text/json")
                    .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE)
                    .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                    .addHeader("user_id", GlobalVariables.USER_ID)
                    .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
            Request request = re_builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
            final Call call = MyApplication.mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // A non-null message also shows a toast. onFailure is always called,
                            // with errorCode 0 and the exception message.
                            if (e.getMessage() != null) {
                                MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                            }
                            httpCallBack.onFailure(resultCode, 0, e.getMessage());
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // Any HTTP status, including errors, is reported through onSuccess
                            // with the raw body.
                            httpCallBack.onSuccess(resultCode, result);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.dismissDialog();
            // Setup exceptions are reported through onFailure with errorCode 0 and the exception
            // message, which may be null.
            httpCallBack.onFailure(resultCode, 0, e.getMessage());
        }
    }

    /**
     * Appends each map entry to the URL as a query parameter, so a map holding page=2 adds
     * "?page=2", encoded by HttpUrl.Builder. It does not call checkIsChinese.
     */
    public static void doGet(final Context context, String loadingMsg, String url, Map<String, String> parameters, final int resultCode, final GetCallBack getCallBack) {
        // This local shadows the static apptoken, so each call gets a fresh millisecond token. The
        // appsecret below is computed from it, keeping the two headers consistent per request.
        String apptoken = System.currentTimeMillis() + "";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (parameters != null) {
            // Raw Map.Entry, so keys and values are cast back to String. Iteration order is the
            // map's own order.
            for (Map.Entry entry : parameters.entrySet()) {
                urlBuilder.addQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Content-Type", "text/json")
                .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE)
                .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                .addHeader("user_id", GlobalVariables.USER_ID)
                .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN)
                .addHeader("apptoken", apptoken)
                .addHeader("appsecret", StringUtil.getMd5(appid + apptoken))
                .build();
        final Call get = MyApplication.mOkHttpClient.newCall(request);
        // The loading dialog follows the same non-empty-message rule as the other methods and is
        // shown after the call is created.
        if (loadingMsg != null && context != null && !loadingMsg.equals("")) {
            DialogUtil.showDialog(context, loadingMsg);
        }
        get.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // 请求失败
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // 请求成功
                final String result = response.body().string();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        // As in the other GET variants, the HTTP status is not passed on, and
                        // failures never reach getCallBack.
                        getCallBack.getCallBack(resultCode, result);
                    }
                });
            }
        });

    }

    /**
     * Result interface for the form and multipart posts. In every call made from this class,
     * errorCode is 0.
     */
    public interface HttpCallBack {
        void onSuccess(int resultCode, String result);

        void onFailure(int resultCode, int errorCode, String errorMessage);
    }

    public static void doPost(Context context, String showLoading, String url, Map<String, String> parameter, HttpCallBack httpCallBack) {
        // Delegates with resultCode 0, so the callback cannot tell results of this overload apart
        // by code.
        doPost(context, showLoading, url, parameter, 0, httpCallBack);
    }

    /**
     * post 普通传参
     *
     * @param context
     * @param showLoading
     * @param url
     * @param parameter
     * @param resultCode
     * @param httpCallBack
     */
    public static void doPost(final Context context, String showLoading, String url, Map<String, String> parameter, final int resultCode, final HttpCallBack httpCallBack) {
        if (showLoading != null && context != null && !showLoading.equals("")) {
            DialogUtil.showDialog(context, showLoading);
        }
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (parameter != null && parameter.size() > 0) {
                for (String key : parameter.keySet()) {
                    builder.add(key, parameter.get(key));
                }
            }
            CheckSystemConfig.checkIsChinese(context);
            final Request.Builder re_builder = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .addHeader("Content-Type", "text/json")
                    .addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE)
                    .addHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID)
                    .addHeader("user_id", GlobalVariables.USER_ID)
                    .addHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
            Request request = re_builder.addHeader("apptoken", apptoken).addHeader("appsecret", StringUtil.getMd5(appid + apptoken)).build();
            // Logs the apptoken, language and user id header values at info level under wstag
            // before the call is made.
            Log.i("wstag", "请求头" + "apptoken=" + apptoken + "&Content-Type=text/json&Accept-Language=" + GlobalVariables.SYSTEM_LANGUE + "&jms_user_id=" + GlobalVariables.LOGIN_USER_ID + "&user_id=" + GlobalVariables.USER_ID);
            final Call call = MyApplication.mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // Here onFailure is called only when the exception message is
                            // non-null. In the multipart overload it is called in every case, so a
                            // null-message failure leaves this caller with nothing but the
                            // dismissed dialog.
                            if (e.getMessage() != null) {
                                MyToast.showToast(context.getResources().getString(R.string.connect_failed));
                                httpCallBack.onFailure(resultCode, 0, e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialog();
                            // Every HTTP status arrives as onSuccess with its raw body.
                            httpCallBack.onSuccess(resultCode, result);
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.dismissDialog();
            // A setup error, such as a malformed url, reaches onFailure with errorCode 0.
            httpCallBack.onFailure(resultCode, 0, e.getMessage());
        }
    }

    /**
     * Downloads urlPath to savePath without the shared headers or a loading dialog. onStart runs
     * synchronously on the caller's thread before enqueue. onStop and fileCallBack run on the
     * OkHttp background thread, not the main thread.
     */
    public static void downAsynFile(FileCallBack fileCallBack, String urlPath, String savePath, String tempFlag, int resultCode) {
        //下载
        Request request = new Request.Builder().url(urlPath).build();
        Call call = MyApplication.mOkHttpClient.newCall(request);
        fileCallBack.onStart(tempFlag);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Code 1 marks a network failure; fileCallBack is not called in that case.
                fileCallBack.onStop(1, tempFlag);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String content = null;
                try {
                    // The whole body is loaded into memory before writing, and any HTTP status is
                    // written to the file, error pages included.
                    byte[] bytes = response.body().bytes();
                    // Opening the stream this way replaces any existing file at savePath.
                    FileOutputStream out = new FileOutputStream(savePath);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    // The bytes are decoded with the platform default charset, so the content
                    // string matches the file only for text in that encoding.
                    content = new String(bytes);
                } catch (IOException e) {
                    // After a read or write error, content stays null, yet the calls below still
                    // run.
                    e.printStackTrace();
                } finally {
                    // Closing the response in finally releases the connection whether or not the
                    // write succeeded.
                    response.close();
                }
                // onStop receives 0 whenever a response arrived, even if saving failed. The
                // callers can tell the cases apart only by a null content in fileCallBack.
                fileCallBack.onStop(0, tempFlag);
                fileCallBack.fileCallBack(resultCode, content, tempFlag);
            }
        });
    }
}
