/*
 * Sends POST, GET and file-download requests through xUtils HttpUtils to the address held in the
 * url field, then passes the response text or saved file path to the caller's callback interface.
 * Each request builds a fresh HttpUtils with 30-second connect and read timeouts. POST and GET
 * requests also add language and user headers taken from GlobalVariables. When a non-empty message
 * is given, a cancelable progress dialog opens in onStart and closes on success or failure.
 * Callers must call setUrl, and setResultCode if they need it, before a request method, because
 * every request reads these shared fields instead of taking them as arguments.
 */
package com.valvadex.hitcc.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valvadex.hitcc.util.CheckSystemConfig;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpConnectService {

	/**
	 * Passed back to every success callback so a caller can tell which request answered. It is
	 * read when the response arrives, so changing it between sending and the reply changes what
	 * the callback receives.
	 */
	private int resultCode = 0;
	/**
	 * Holds only the most recently shown progress dialog. Overlapping requests on one instance
	 * overwrite it, and each success or failure handler dismisses whatever dialog the field holds
	 * at that moment.
	 */
	private ProgressDialog pDialog;
	/**
	 * Starts empty and is read by every request; connectGet may rewrite it in place while escaping
	 * characters.
	 */
	private String url = "";


	/**
	 * Posts the caller's form parameters and returns the raw response text through PostCallBack,
	 * together with resultCode. The caller's params object gains the Accept-Language and user_id
	 * headers.
	 */
	public void connectPostPairs(final Context activity,
			final PostCallBack postCallBack, RequestParams params,
			final String message) {
		HttpUtils utils = new HttpUtils();
		CheckSystemConfig.checkIsChinese(activity);
		params.addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
		params.addHeader("user_id", GlobalVariables.USER_ID);
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		// A cache expiry of 0 stops a stored response from being reused for this request.
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
						// The dialog appears only for a non-null, non-empty message. The same
						// check in onSuccess and onFailure skips dismiss, so pDialog is not
						// touched on silent requests.
						if(message != null && !message.equals("")){
						pDialog = ProgressDialog.show(activity, "", message);
						// The back key may close the dialog, but a touch outside it may not;
						// onKeyListener also dismisses it on back.
						pDialog.setCancelable(true);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
						pDialog.setOnKeyListener(onKeyListener);
					}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(message != null && !message.equals("")){
						pDialog.dismiss();
					}
						postCallBack.postCallBack(resultCode,
								responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error,
							String errorMessage) {
						if(message != null && !message.equals("")){
						pDialog.dismiss();
					}
						
						// A failure shows a generic connection toast and does not invoke the
						// callback, so the caller receives nothing.
						MyToast.showToast(activity, activity.getResources().getString(R.string.connect_failed));
					}
				});
	}

	/**
	 * Follows the same POST flow as the other overload, but hands the caller's messageId back
	 * unchanged so one listener can route several replies.
	 */
	public void connectPostPairs(final Context activity,
			final PostCallBackWithMessageId postCallBack, RequestParams params,
			final String message, final String messageId) {
		HttpUtils utils = new HttpUtils();
		CheckSystemConfig.checkIsChinese(activity);
		params.addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
		params.addHeader("user_id", GlobalVariables.USER_ID);
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
						if(message != null && !message.equals("")){
						pDialog = ProgressDialog.show(activity, "", message);
						pDialog.setCancelable(true);
						pDialog.setCanceledOnTouchOutside(false);
						pDialog.show();
						pDialog.setOnKeyListener(onKeyListener);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(message != null && !message.equals("")){
							pDialog.dismiss();
						}
						postCallBack.postCallBack(resultCode,
								responseInfo.result, messageId);
					}

					@Override
					public void onFailure(HttpException error,
							String errorMessage) {
						if(message != null && !message.equals("")){
							pDialog.dismiss();
						}
						
						MyToast.showToast(activity, activity.getResources().getString(R.string.connect_failed));
					}
				});
	}

	/**
	 * Unlike the other requests, this GET uses a 10-second cache expiry, so a repeated identical
	 * URL within that window may get the stored body. It also escapes a few characters in url
	 * before sending and checks activity for null before showing the dialog.
	 */
	public void connectGet(final Context activity, final GetCallBack getCallBack,
			final String message) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "text/json");
		CheckSystemConfig.checkIsChinese(activity);
		params.addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
		params.addHeader("user_id", GlobalVariables.USER_ID);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		utils.configCurrentHttpCacheExpiry(1000 * 10);

		// A trailing space is handled by removing only the last character; otherwise every space
		// becomes %20. For "a b " the result is "a b" with the inner space kept. The rewritten
		// value stays in the url field for later calls.
		if (url.contains(" ")) {
			if (url.substring(url.length() - 1).equals(" ")) {
				url = url.substring(0, url.length() - 1);
			} else {
				url = url.replace(" ", "%20");
			}
		}

		// Double quotes and braces, as found in JSON placed in a query string, are
		// percent-encoded: " becomes %22, { becomes %7B and } becomes %7D.
		if (url.contains("\"")) {
			url = url.replace("\"", "%22");
		}

		if (url.contains("{")) {
			url = url.replace("{", "%7B");
		}

		if (url.contains("}")) {
			url = url.replace("}", "%7D");
		}

		utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				if (null != message && !message.equals("")
						&& null != activity) {
					pDialog = ProgressDialog.show(activity, "", message);
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					pDialog.setOnKeyListener(onKeyListener);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (null != message && !message.equals("")) {
					pDialog.dismiss();
				}
				getCallBack.getCallBack(resultCode, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String errorMessage) {
				if (message != null && !message.equals("")) {
					pDialog.dismiss();
				}
				error.printStackTrace();
				MyToast.showToast(activity, activity.getResources().getString(R.string.connect_failed));
			}
		});
	}

	/**
	 * Works like connectGet but does no URL escaping and uses a cache expiry of 0. On failure it
	 * only closes the dialog, with no toast and no callback.
	 */
	public void connectGetWithoutHint(final Context activity,
			final GetCallBack getCallBack, final String message) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "text/json");
		CheckSystemConfig.checkIsChinese(activity);
		params.addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
		params.addHeader("user_id", GlobalVariables.USER_ID);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				if (message != null && !message.equals("")) {
					pDialog = ProgressDialog.show(activity, "", message);
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					pDialog.setOnKeyListener(onKeyListener);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (message != null && !message.equals("")) {
					pDialog.dismiss();
				}
				getCallBack.getCallBack(resultCode, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String errorMessage) {
				if (message != null && !message.equals("")) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * A GET that returns messageId with the response. Like connectGetWithoutHint, it skips
	 * escaping, and on failure it only closes the dialog.
	 */
	public void connectGet(final Context activity,
			final GetCallBackWithMessageId getCallBack, final String message,
			final String messageId) {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "text/json");
		CheckSystemConfig.checkIsChinese(activity);
		params.addHeader("Accept-Language", GlobalVariables.SYSTEM_LANGUE);
		params.addHeader("user_id", GlobalVariables.USER_ID);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				if (message != null && !message.equals("")) {
					pDialog = ProgressDialog.show(activity, "", message);
					pDialog.setCancelable(true);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.show();
					pDialog.setOnKeyListener(onKeyListener);
				}

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (message != null && !message.equals("")) {
					pDialog.dismiss();
				}
				getCallBack.getCallBack(resultCode, responseInfo.result,
						messageId);
			}

			@Override
			public void onFailure(HttpException error, String errorMessage) {
				if (message != null && !message.equals("")) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Downloads url into fileSavePath without the language or user headers, passing the caller's
	 * type tag to every FileCallBack call.
	 */
	public void connectDownLoad(final FileCallBack fileCallBack,
			String fileSavePath, final String type) {

		HttpUtils utils = new HttpUtils();
		utils.configTimeout(1000 * 30);
		utils.configSoTimeout(1000 * 30);
		utils.download(url, fileSavePath, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onStart() {
						fileCallBack.onStart(type);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// On success, onStop receives 0 before fileCallBack gets the saved path.
						// On failure, onStop receives 1 and fileCallBack is not called.
						fileCallBack.onStop(0, type);
						fileCallBack.fileCallBack(resultCode,
								responseInfo.result.getPath(), type);
					}

					@Override
					public void onFailure(HttpException error,
							String errorMessage) {
						fileCallBack.onStop(1, type);
					}
				});
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The guard lets this run when no dialog was shown or the dialog is already closed.
	 */
	public void dismissDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Shared by every dialog this instance shows. On a back-key press it dismisses the current
	 * dialog and returns false, so the key is not consumed and the dialog's own cancel handling
	 * still runs.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
				return false;
			}
			return false;
		}
	};
}
