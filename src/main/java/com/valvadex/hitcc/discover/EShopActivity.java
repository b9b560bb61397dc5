/*
 * Hosts the shop web page in a custom WebView and turns special URLs the page navigates to into
 * native actions. onCreate picks the page locale from the device language, reads the stored login
 * id and token, encodes them into the params query value and loads the page. WebClient then
 * handles navigations the page starts: /back, /success, /error, /email and /launch trigger app
 * behaviour, and other URLs are loaded directly. The /email path starts PDFDownloader, which saves
 * the file to external storage off the main thread and then offers it through a share chooser;
 * pDialog is shared between its pre and post steps. url keeps the start page for reloads and
 * history clearing.
 */
package com.valvadex.hitcc.discover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valvadex.hitcc.BaseActivity;
import com.valvadex.hitcc.util.EShopWebView;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.util.MyToast;
import com.hitcc.tcchr.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class EShopActivity extends BaseActivity {
	String url;
	ProgressDialog pDialog;
	private EShopWebView webView;
	String body;
	private GlobalSharedPreferences mPref;
	private RelativeLayout left_eshop;

	View v;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eshop_web);
		setHeaderGone();

		String tempUrl = "";

		// getLanguage returns only "zh" or "en", so any locale that is not Chinese gets the
		// English page.
		if (getLanguage().startsWith("zh")) {
			tempUrl = "http://203.0.113.10:8080/eShop/?locale=cn";
		} else {
			tempUrl = "http://203.0.113.10:8080/eShop/?locale=en";
		}

		mPref = new GlobalSharedPreferences(this,"identity");
		// Copies the stored credentials into the global variables, using empty strings when
		// nothing is saved under "identity".
		GlobalVariables.LOGIN_ID = mPref.getString("username", "");
		GlobalVariables.LOGIN_TOKEN = mPref.getString("token","");

		String tempParamString = "userID=" + GlobalVariables.LOGIN_ID + ";token=" + GlobalVariables.LOGIN_TOKEN;
		// The "userID=...;token=..." text is Base64-encoded twice, and the result becomes the
		// params value.
		String tempEncodedParamString = new String(Base64.encode(Base64.encode(
				tempParamString.getBytes(), Base64.DEFAULT), Base64.DEFAULT));
		url = tempUrl + "&params=" + tempEncodedParamString;

		// body is set empty just before the check below, so onCreate takes the loadUrl branch.
		body = "";

		webView = (EShopWebView) findViewById(R.id.webView);
        left_eshop = (RelativeLayout) findViewById(R.id.left_eshop);

        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


		if (body.length() > 0) {
			webView.postUrl(url, EncodingUtils.getBytes(body, "utf-8"));
		} else {
			webView.loadUrl(url);
		}

		/**
		 * 设置自定义滚动监听接口
		 */
		webViewScroolChangeListener();

        left_eshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}

	/**
	 * Runs on each scroll change and logs when the content bottom, which is content height times
	 * zoom scale, equals the visible bottom edge. For example, content 1000 at scale 2 gives 2000,
	 * which is reached when the view height 800 plus scrollY 1200 adds up to 2000.
	 */
	private void webViewScroolChangeListener() {
		webView.setOnCustomScroolChangeListener(new EShopWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				if (0 == (webView.getContentHeight() * webView.getScale() - (webView
						.getHeight() + webView.getScrollY()))) {
					System.out.println("WebView滑动到了底端");
				}
			}
		});

	}

	private class WebClient extends WebViewClient {

		/**
		 * Returning true means the WebView never follows these links by itself. The endsWith
		 * checks run before the contains checks, so a URL ending in "/error/back" is handled as
		 * back.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.endsWith("/drawerLeft") || url.endsWith("/drawerRight")) {
				// do nothing;
			} else if (url.endsWith("/back")) {
				webView.goBack();
			} else if (url.contains("/error")) {
				// Takes the text after the first "message=" and URL-decodes it. If the key is
				// missing or decoding fails, message stays empty and an empty toast is shown.
				String[] arr = url.split("message=");
				String message = "";

				if (arr.length > 1) {
					try {
						message = URLDecoder.decode(arr[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

				MyToast.showToast(EShopActivity.this, message);
				// Only the token-error message, compared ignoring case, goes on to tokenWrong.
				if(message.equalsIgnoreCase("Your token is wrong!")){
					tokenWrong(message);
				}
			} else if (url.endsWith("/success")) {
				MyToast.showToast(EShopActivity.this, getResources().getString(R.string.requestSent));
				// Reloads the start page after the toast, making the same GET or POST choice as
				// onCreate.
				if (body.length() > 0) {
					webView.postUrl(EShopActivity.this.url, EncodingUtils.getBytes(body, "utf-8"));
				} else {
					webView.loadUrl(EShopActivity.this.url);
				}
			} else if (url.contains("/email")) {
				new PDFDownloader().execute(url);
			}

			else if (url.contains("/launch")) {
				// The package name is the URL-decoded text after "android=". Any exception from
				// the lookup or the start shows the not-found toast.
				String[] arr = url.split("android=");
				String android = "";
				if (arr.length > 1) {
					try {
						android = URLDecoder.decode(arr[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}

				try {
					Intent intent = getPackageManager().getLaunchIntentForPackage(android);
					startActivity(intent);
				} catch (Exception e) {
					MyToast.showToast(EShopActivity.this, getResources().getString(R.string.unfindapp));
				}
			} else {
				webView.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing history each time the start page finishes loading makes it the oldest
			// entry, so going back cannot move past it, for example after a /success reload.
			if (url.equals(EShopActivity.this.url)) {
				view.clearHistory();
			}
		}
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * Maps any language code starting with "zh" to "zh" and everything else to "en"; for example,
	 * "fr" gives "en".
	 */
	public String getLanguage() {
		Locale locale = Locale.getDefault();
		String tempLanguage = locale.getLanguage();
		if (!tempLanguage.startsWith("zh")) {
			return "en";
		} else {
			return "zh";
		}
	}

	private class PDFDownloader extends AsyncTask<String, Void, Uri> {
		@Override
		protected void onPreExecute() {
			// Kept on the activity so onPostExecute can dismiss it. The back key can cancel it,
			// but a touch outside cannot.
			pDialog = ProgressDialog.show(EShopActivity.this,
					getResources().getString(R.string.dialogLoadingTitle),
					getResources().getString(R.string.dialogLoadingNormal));
			pDialog.setCancelable(true);
			pDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Uri doInBackground(String... string) {
			// Saves to the external storage root under a millisecond-timestamped name, so each
			// download writes a new file.
			Uri path = null;
			String sdcardPath = Environment.getExternalStorageDirectory() + "/";
			String fName = "TCC_" + System.currentTimeMillis() + ".pdf";
			File f = new File(sdcardPath + fName);
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				f.createNewFile();
				fos = new FileOutputStream(f);
				// Copies the download one byte at a time through an 8000-byte buffer. Any
				// exception, whether from file creation, the connection or the copy, leaves the
				// result null.
				URL u = new URL(string[0]);
				is = u.openConnection().getInputStream();

				int ch = 0;

				BufferedInputStream bis = new BufferedInputStream(is, 8000);

				while (true) {
					ch = bis.read();
					if (ch == -1) {
						break;
					}
					fos.write((byte) ch);
				}
				fos.flush();
				fos.close();

				path = Uri.fromFile(f);
			} catch (Exception e) {
				path = null;
			} finally {
				// Closes whichever streams were opened, covering the failure paths, and ignores
				// errors raised while closing.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
			return path;
		}

		@Override
		protected void onPostExecute(Uri result) {
			// Dismisses the dialog only if it is still showing, because the user may already have
			// cancelled it.
			if (EShopActivity.this.pDialog != null
					&& EShopActivity.this.pDialog.isShowing()) {
				EShopActivity.this.pDialog.dismiss();
			}
			// A null Uri means the download failed. Otherwise the file Uri is attached as a PDF to
			// an ACTION_SEND chooser.
			if (result == null) {
				MyToast.showToast(EShopActivity.this, getResources().getString(R.string.unsendemail));
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("application/pdf");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TCC");
				sendIntent.putExtra(Intent.EXTRA_STREAM, result);
				EShopActivity.this.startActivity(Intent.createChooser(sendIntent,
						"Send email using:"));
			}
		}
	}

}
