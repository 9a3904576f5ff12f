/*
 * Hosts one WebView that opens a fixed mobile shop page and keeps all link navigation inside the
 * view. initView wires up the views and a network-settings dialog, initData sets the start URL,
 * and initListener loads that URL, installs the page callbacks and schedules a message for 3
 * seconds later. The page callbacks and the handler share two flags: isHome, which decides what
 * the back key does, and isDiYiCi, which keeps the error overlay frameLayoutE hidden during that
 * first window even when offline.
 */
package com.telbenix.yunwulian;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MainActivity extends BaseActivity {

    private WebView webView;
    private FrameLayout frameLayout;
    private FrameLayout frameLayoutE;
    private String mUrl;
    private TextView tv_sx;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        frameLayoutE = (FrameLayout) findViewById(R.id.frameLayoutE);
        tv_sx = (TextView) findViewById(R.id.tv_sx);

        // Built once and reused on every offline page start; the positive button has no listener,
        // so it only dismisses, while the negative one opens the system wireless settings.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("请设置您的网络");
        builder.setPositiveButton("取消", null);
        builder.setNegativeButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        dialog = builder.create();

        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        mUrl = "http://www.shop.example/mobile/";
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    /**
     * True only while the last page that started has a URL exactly equal to mUrl.
     */
    private boolean isHome = true;
    /**
     * Stays true until the delayed handler message runs.
     */
    private boolean isDiYiCi = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // On the home page or with no history, two presses within 2000 ms exit; e.g. a press
            // at t shows the hint, and one at t+1500 gives 1500, which is not over 2000, so the
            // app finishes. Otherwise back steps through WebView history, and the key is consumed
            // either way.
            if (isHome || !webView.canGoBack()) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    T.showShort(this, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initListener() {

        webView.loadUrl(mUrl);
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached resources are used whenever present, even if stale, and the network only on a
        // miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值为true，表示由Webview自己处理网页跳转。
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // When offline, each page start shows the settings dialog, and the overlay is held
                // back only before the startup message has run.
                if(!NetUtils.isConnected(context)) {
                    dialog.show();
                    if(!isDiYiCi) {
                        frameLayoutE.setVisibility(View.VISIBLE);
                    }
                }
                logI(url);
                // Any difference, such as a query string, makes isHome false, so back walks
                // history instead of prompting to exit.
                if(mUrl.equals(url)) {
                    isHome = true;
                } else {
                    isHome = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // The overlay shown here is hidden again only by a later onPageFinished while
                // connected.
                frameLayoutE.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the progress dialog that the refresh button opens.
                dismissProgressDialog();
                if(NetUtils.isConnected(context)) {
                    frameLayoutE.setVisibility(View.GONE);
                } else {
                    if(!isDiYiCi) frameLayoutE.setVisibility(View.VISIBLE);
                }
            }

        });

        tv_sx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current page, not mUrl.
                webView.reload();
                showProgressDialog();
            }
        });
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Created with the activity's thread looper, so handleMessage runs on the UI thread and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the startup window: hides frameLayout, lets the error overlay appear from now
            // on, and shows it at once if still offline.
            frameLayout.setVisibility(View.GONE);
            isDiYiCi = false;
            if(!NetUtils.isConnected(context)) {
                frameLayoutE.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

}
