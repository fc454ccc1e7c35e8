/*
 * Shows a web page in a fragment with its own title bar: back, close, title, an optional menu icon
 * and an optional right-side text button. When the view is created it loads the "url" argument if
 * the network is up, or shows the no-network view if not. The base class's page callbacks drive
 * the rest: the progress bar, the title, the close button's visibility and the tap-to-reload error
 * view. The back key and back button step back through the web view's history before closing the
 * fragment. When the view is torn down the web view is detached and destroyed, and the null checks
 * elsewhere guard against that.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.connectivity.NetworkProvider;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.base.BaseWebViewFragment;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;

public class ActivityWebViewFragment extends BaseWebViewFragment {


    /**
     * Parent of the web view, kept so the web view can be detached from it before it is destroyed.
     */
    private RelativeLayout webLayout;

    private BaseWebView webView;

    private ProgressBar progressBar;

    private ImageView backButton;

    private TextView titleView;

    private ImageView menuButton;

    private TextView closeButton;

    private TextView rightText;

    // 右上菜单icon
    private int menuIconRes;

    // 右上菜单的点击事件
    private View.OnClickListener menuClickListener;

    /**
     * Consumes the back key only while the web view has history to go back to; otherwise the base
     * class decides.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.handleKeyEvent(keyCode, event);

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The no-network view starts below the page's own 50dp title bar, so back and close stay.
        getUIFragmentHelper().getEmptyView().setEmptyMargin(DensityUtils.dip2px(50f));
        // The layout must contain every id looked up in onViewCreatedImpl, or the casts there
        // yield null views.
        return View.inflate(getActivity(), R.layout.layout_activity_webview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        webLayout = (RelativeLayout) view.findViewById(R.id.activity_webview_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.activity_webview_progress);
        // The base class's setupWebView is given the view before any URL is loaded, so the first
        // load already goes through it.
        webView = (BaseWebView) view.findViewById(R.id.activity_webview);
        setupWebView(webView);

        // With no network the URL is not loaded here; only the empty view is shown.
        if (!NetworkProvider.getInstance().getNetworkState().isAvailable()) {
            getUIFragmentHelper().getEmptyView().showNoNetwork();
        } else {
            webView.loadUrl(getArguments().getString("url"));
        }

        backButton = (ImageView) view.findViewById(R.id.activity_title_bar_back);
        closeButton = (TextView) view.findViewById(R.id.activity_title_close);
        rightText = (TextView) view.findViewById(R.id.activity_right_txt);
        titleView = (TextView) view.findViewById(R.id.activity_title_bar_title);
        menuButton = (ImageView) view.findViewById(R.id.activity_menu);

        // Uses the "title" argument if there is one, else the default "活动"; onReceivedTitle later
        // replaces it with the page's own title.
        if (getArguments() != null && getArguments().containsKey("title")) {
            titleView.setText(getArguments().getString("title"));
        } else {
            titleView.setText("活动");
        }

        // Both buttons share one listener, which tells them apart by view id.
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // menuButton now exists, so the current icon and listener are applied; earlier calls found
        // it null and did nothing.
        updateMenuButton();

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The reload view appears only when the network is up; otherwise this override adds
        // nothing to the base handling.
        if (NetworkProvider.getInstance().getNetworkState().isAvailable()) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_webview_empty, "点击重新加载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads, switches back to the content view and clears the inherited hasError
                    // flag, so the next error can show the empty view again.
                    webView.reload();
                    showContent();
                    hasError = false;
                }
            });
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        super.onReceivedTitle(title);
        // titleView is null until the view has been created, so titles that arrive earlier are
        // dropped.
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * The menu shows only when both an icon resource and a listener are set. For example, an icon
     * with no listener leaves the button GONE.
     */
    public void updateMenuButton() {
        if (menuButton != null) {
            if (menuIconRes == 0 || menuClickListener == null) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setImageResource(menuIconRes);
                menuButton.setOnClickListener(menuClickListener);
            }
        }
    }

    /**
     * Close appears only once there is history, because back already finishes the fragment when
     * there is none. This assumes both views exist.
     */
    private void updateCloseButton() {
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each time the fragment becomes visible, the page is reloaded and the error flag is cleared.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser && webView != null) {
            webView.reload();
            hasError = false;
        }
    }

    @Override
    public void onProgressChanged(WebView view, final int progress) {
        super.onProgressChanged(view, progress);
        // Progress is applied through HandlerUtils.post instead of being set directly; any value
        // above 100 is ignored.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        // History may have changed with this load, so close-button visibility is recomputed after
        // each page finishes.
        updateCloseButton();
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted() {
        super.onPageStarted();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右侧文字按钮名称、链接
     *
     * @param name 名称
     * @param url  链接
     */
    @Override
    public void setRightButton(String name, final String url) {
        // A null or empty name hides the button. Otherwise a tap passes the url to the web view's
        // handleUrl, unless the web view has already been destroyed.
        super.setRightButton(name, url);
        if (!TextUtils.isEmpty(name)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(name);
            rightText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView != null) {
                        webView.handleUrl(url);
                    }
                }
            });
        } else {
            rightText.setVisibility(View.GONE);
        }

    }

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Back steps through history and finishes only when there is none; close finishes no
            // matter what the history holds.
            switch (v.getId()) {
                case R.id.activity_title_bar_back: {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();// 返回前一个页面
                    } else {
                        finish();
                    }
                }
                break;
                case R.id.activity_title_close: {
                    finish();
                }
            }
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The web view is removed from its parent before destroy() is called. Setting the field to
        // null lets every later null check skip it.
        if (webLayout != null && webView != null) {
            webLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
