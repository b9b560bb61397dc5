/*
 * Uploads a file and an optional JSON part as one multipart POST on an AsyncTask, then passes
 * resultCode and the response text to an InterfaceJSONPostImage listener on the UI thread. Only
 * the first URI is posted. It attaches the same login headers and timestamp-based MD5 signature as
 * JSONPost. The file goes under the field named by valueName and the JSON under keyName, and an
 * empty name leaves that part out. Any failure yields null instead of a body.
 */
package com.valvadex.hitcc.job.http;

import android.content.Context;
import android.os.AsyncTask;

import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class JSONPostImage extends AsyncTask<String, String, String> {

    Context context;
    JSONObject jObj;
    InterfaceJSONPostImage mListener;
    String formImage;
    String formName;
    String filePath;
    String response = "", resultString = "";
    boolean isPending = false;
    int bytesRead, bytesAvailable, bufferSize;
    byte[] buffer;
    HttpURLConnection conn = null;
    DataOutputStream dos = null;
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";
    int maxBufferSize = 1024 * 1024;
    int serverResponseCode = 0;
    int resultCode = 0;

    /**
     * valueName names the file part and is stored as formImage. keyName names the JSON part and is
     * stored as formName.
     */
    public JSONPostImage(Context context, JSONObject jObj, String filePath,
                         InterfaceJSONPostImage postlistener, String valueName,
                         String keyName) {
        this.filePath = filePath;
        this.jObj = jObj;
        this.mListener = postlistener;
        this.context = context;
        this.formImage = valueName;
        this.formName = keyName;
    }

    @Override
    public abstract void onPreExecute();

    @Override
    public String doInBackground(String... uri) {

        return this.httpPost(uri);
    }

    @Override
    public void onPostExecute(String result) {
        // result may be null here when the upload failed, unlike JSONPost, which returns "".
        if (mListener != null) {
            mListener.postImageCallback(resultCode, result);
        }
    }

    public String httpPost(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // Making a Post Request using HttpPost Object
            HttpParams httpParams = httpclient.getParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
            // Both the connect and the read timeouts are 1000 * 20 = 20000 ms.
            httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                    1000 * 20);
            httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 20);
            // An empty URI array throws here; the catch then returns null.
            HttpPost httppost = new HttpPost(uri[0]);
            httppost.setHeader("jms_user_id", GlobalVariables.LOGIN_USER_ID);
            httppost.setHeader("user_id", GlobalVariables.USER_ID);
            httppost.setHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
            String timeStamp = System.currentTimeMillis() + "";
            httppost.setHeader("apptoken", timeStamp);
            String appsecret = "YOUR_APP_SECRET" + timeStamp;
            httppost.setHeader("appsecret", StringUtil.getMd5(appsecret));

            File file = new File(this.filePath);

            MultipartEntity entity = new MultipartEntity();
            if (!this.formImage.isEmpty()) {
                FileBody fb = new FileBody(file, "image/*");
                entity.addPart(formImage, fb);
            }

            // jObj must be non-null whenever formName is non-empty; otherwise the exception is
            // caught and null is returned.
            if (!this.formName.isEmpty()) {
                StringBody sb = new StringBody(this.jObj.toString(),
                        Charset.forName("UTF-8"));
                entity.addPart(formName, sb);
            }

            httppost.setEntity(entity);

            // Making HTTP Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                // Reads the whole response as text, and consumeContent below then releases the
                // entity's stream.
                resultString = EntityUtils.toString(resEntity);
            }
            if (resEntity != null) {
                resEntity.consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still shuts the client down before this null reaches
            // onPostExecute.
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return resultString;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
