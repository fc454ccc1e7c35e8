/*
 * Base for pages that show a BaseWebView. A subclass calls setupWebView once on its web view;
 * after that, the WebView's page-load, error, progress and title events reach the overridable
 * hooks on this fragment. The page's script can call setRightButton and close through the object
 * registered as "cyvorio". The error callback sets the shared hasError flag, and onPageFinished
 * reads it to decide whether to show the content. Bridge calls arrive off the main thread and are
 * posted back to it before they touch the fragment.
 */
package com.cyvorio.teacher.modules.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;

/**
 * 应用内网页的基类（参数 "url"、"title"）。页面自带标题栏；setupWebView 装上 WebViewClient、
 * WebChromeClient 和 JS 接口 "cyvorio"，把网页事件交给下面可覆盖的回调。
 */
public abstract class BaseWebViewFragment extends BaseUIFragment<AssignTaskModel> {

    /** 本次加载出错；出错的页面加载完也不显示内容 */
    protected boolean hasError;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
    }

    public void setupWebView(final BaseWebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // BaseWebView.handleUrl decides whether the URL is handled in the app or loaded in
                // the view. Its result is passed back unchanged, and true means the WebView does
                // not load the URL.
                return webView.handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BaseWebViewFragment.this.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseWebViewFragment.this.onPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is set before the hook runs, so an override and the later
                // onPageFinished both see the failure.
                hasError = true;
                BaseWebViewFragment.this.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                BaseWebViewFragment.this.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseWebViewFragment.this.onReceivedTitle(title);
            }
        });
        // The page can reach only the methods marked @JavascriptInterface on JsBridge under this
        // name.
        webView.addJavascriptInterface(new JsBridge(), "cyvorio");
    }

    public void onPageStarted() {
    }

    public void onPageFinished() {
        // getView() is null once the fragment's view is gone, so a page that finishes loading
        // after that does not touch the UI.
        if (!hasError && getView() != null) {
            showContent();
        }
    }

    public void onProgressChanged(WebView view, int progress) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedTitle(String title) {
    }

    /**
     * 网页设置标题栏右侧的文字按钮（名称为空时隐藏），点击打开 url
     */
    public void setRightButton(String name, String url) {
    }

    /** 网页调用的接口，回到主线程执行 */
    private class JsBridge {

        @JavascriptInterface
        public void setRightButton(final String name, final String url) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // The posted task may run after the fragment has left the screen; the view
                    // check skips it then.
                    if (getView() != null) {
                        BaseWebViewFragment.this.setRightButton(name, url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        finish();
                    }
                }
            });
        }
    }
}
