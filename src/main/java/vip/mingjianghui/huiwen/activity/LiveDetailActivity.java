/*
 * Opens the live address passed in the content extra inside a WebView with JavaScript enabled, on
 * a screen without a title bar.
 */
package vip.mingjianghui.huiwen.activity;

import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.kymjs.kjframe.ui.BindView;

import vip.mingjianghui.huiwen.R;

/**
 * 直播页面，打开课节的直播地址
 */
public class LiveDetailActivity extends BaseActivity {
    @BindView(id = R.id.live_webView)
    WebView live_webView;

    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_detail);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        live_webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        live_webView.setWebViewClient(new WebViewClient());
        live_webView.loadUrl(getIntent().getExtras().getString("content"));
    }
}
