/*
 * Shows one web page in a WebView. The caller passes the title as the "data" extra, used both in
 * the title bar and as the analytics name, and the page address as "data2". JavaScript is on, and
 * links open inside this view.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;

/**
 * Shows a web page: extra "data" is the title, "data2" the URL.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        // Must come after initView, which assigns webView.
        webView.loadUrl(getIntent().getStringExtra("data2"));
    }

    @Override
    public String analyticsName() {
        return getIntent().getStringExtra("data");
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getIntent().getStringExtra("data"));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the view is still attached to this activity, to
        // free its resources.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
    }

    @Override
    public void onFinished() {
    }

    public void backActivity(View view) {
        finish();
    }
}
