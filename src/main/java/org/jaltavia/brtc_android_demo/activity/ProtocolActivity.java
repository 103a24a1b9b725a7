/*
 * Shows one protocol page in a WebView. The title and URL come from the UserProtocolName and
 * UserProtocol intent extras, and the back icon closes the screen.
 */
package org.jaltavia.brtc_android_demo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.jaltavia.brtc_android_demo.test.R;

/**
 * 协议页面
 */
public class ProtocolActivity extends AppCompatActivity {
    public WebView webView;
    public TextView protocolNameText;

    // 点击事件
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_protocol);

        webView = findViewById(R.id.webView);

        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        protocolNameText = findViewById(R.id.tv_protocol_name);

        Intent intent = getIntent();

        protocolNameText.setText(intent.getStringExtra("UserProtocolName"));

        // The first load starts before the client below is set. After that, every link the page
        // follows loads in this same WebView, because returning true tells it the app has handled
        // the URL.
        webView.loadUrl(intent.getStringExtra("UserProtocol"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; only 100 logs completion, and every other step logs
                // loading.
                if (newProgress == 100) {
                    Log.d("DeBugByCC", "网页加载完成");
                } else {
                    Log.d("DeBugByCC", "加载中");
                }
            }
        });
    }
}
