/*
 * Sends one POST per given URI on an AsyncTask worker thread and hands the response text to an
 * InterfaceJSONPost listener on the UI thread. Each request carries login headers from
 * GlobalVariables, a millisecond timestamp and an MD5 signature over a fixed prefix plus that
 * timestamp. valueName selects the body: a non-empty name sends the JSON as one form field, and an
 * empty name sends it raw. Subclasses supply onPreExecute and can set the resultCode echoed to the
 * listener.
 */
package com.valvadex.hitcc.job.http;

import android.content.Context;
import android.os.AsyncTask;

import com.valvadex.hitcc.job.model.ObjNotif;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class JSONPost extends AsyncTask<String, String, String> {
	Context context;
	JSONObject jsonObj;
	String jsonString;
	InterfaceJSONPost mListener;
	String valueName;
	ArrayList<ObjNotif> alObj;
	/**
	 * resultString starts as "", so a request that fails before any body is read returns "" rather
	 * than null.
	 */
	String response = "", resultString = "";
	boolean isPending = false;
	int resultCode = 0;

	public JSONPost(Context context, JSONObject jObj,
			InterfaceJSONPost postlistener, String valueName) {
		this.jsonObj = jObj;
		this.mListener = postlistener;
		this.context = context;
		this.valueName = valueName;
	}

	@Override
	public abstract void onPreExecute();

	/**
	 * Appends "\n" after every line, so the result always ends with a newline. An IOException is
	 * rethrown unchecked and then caught by httpPost's outer catch.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {

				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	@Override
	public String doInBackground(String... uri) {
		return this.httpPost(uri);
	}

	@Override
	public void onPostExecute(String result) {
		if (mListener != null) {
			mListener.postCallback(resultCode, result);
		}
	}

	public String httpPost(String... uri) {

		try {
			// Each URI gets a fresh client, and resultString keeps only the last body read. An
			// exception ends the loop and returns whatever was stored before it.
			for (String strURI : uri) {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try {
				HttpParams httpParams = httpclient.getParams();
				// 20 * 1000 = 20000 ms, used for both the connect and the socket read timeouts.
				int some_reasonable_timeout = (int) (20 * 1000);
				int socket_some_reasonable_timeout = (int) (20 * 1000);

				HttpConnectionParams.setConnectionTimeout(httpParams,
						some_reasonable_timeout);
				HttpConnectionParams.setSoTimeout(httpParams,
						socket_some_reasonable_timeout);

				HttpPost httppost = new HttpPost(strURI);

				httppost.setHeader("jms_user_id",
						GlobalVariables.LOGIN_USER_ID);
				httppost.setHeader("user_id", GlobalVariables.USER_ID);
				httppost.setHeader("usertoken", GlobalVariables.LOGIN_TOKEN);
				// The same timestamp goes in apptoken and into the hashed string, so the signature
				// changes on every request.
				String timeStamp = System.currentTimeMillis() + "";
				httppost.setHeader("apptoken",timeStamp);
				String appsecret = "YOUR_APP_SECRET" + timeStamp;
				httppost.setHeader("appsecret", StringUtil.getMd5(appsecret));
				// With valueName "payload", for example, the body becomes form-encoded
				// payload=<json>. A null jsonObj still sends the field, with an empty value.
				if (!valueName.isEmpty()) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					if (jsonObj != null) {
						nameValuePairs.add(new BasicNameValuePair(valueName,
								jsonObj.toString()));
					} else {
						nameValuePairs.add(new BasicNameValuePair(valueName, ""));
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
				} else {
					// The raw mode sends the JSON as a UTF-8 string marked text/json. A null
					// jsonObj sends no body.
					if (jsonObj != null) {
						httppost.setEntity(new StringEntity(jsonObj.toString(), HTTP.UTF_8));
						httppost.setHeader("Content-Type", "text/json");

					}
				}
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// The header value is compared without regard to case, and only gzip is
					// unwrapped.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						instream = new GZIPInputStream(instream);
					}

					resultString = convertStreamToString(instream);
					instream.close();

				}
				} finally {
					// Runs even when execute throws, releasing this URI's connections before the
					// next one.
					httpclient.getConnectionManager().shutdown();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultString;
	}

	/**
	 * alObj and isPending are only stored here for subclasses.
	 */
	public void setListObject(ArrayList<ObjNotif> objects) {
		alObj = objects;
	}

	public void setInsertPending(boolean pending) {
		isPending = pending;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
