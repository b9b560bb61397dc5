/*
 * Shows a web page in a full-screen WebView with JavaScript turned on. The address comes from the
 * "adv_path" intent extra.
 */
package com.valvadex.hitcc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.hitcc.tcchr.R;

/**
 * @Description:广告Activity
 */

public class AdsActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);// 让JavaScript脚本生效
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());// 设置浏览器视图触发
        Intent intent = getIntent();
        String adv_path = intent.getStringExtra("adv_path");
        webView.loadUrl(adv_path);// 加载URL
    }
}
