package com.cyvorio.teacher.base.util;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 格式化工具: rates, durations and question text.
 */
public class FormatUtils {

    /**
     * A 0..1 rate as a percent number without the "%" sign, rounded half up to a whole percent:
     * 0.856 gives "86", 1 gives "100". A rate that is not a number (a missing value) gives "0".
     */
    public static String formatRate(double rate) {
        if (Double.isNaN(rate) || Double.isInfinite(rate)) {
            return "0";
        }
        return new BigDecimal(String.valueOf(rate)).movePointRight(2)
                .setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 用时: seconds as minutes and seconds, e.g. 95 gives "01:35", 3725 gives "62:05". A negative
     * value counts as 0.
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Question text that may carry HTML markup (e.g. &lt;u&gt;, &lt;br/&gt;): shown rendered. Plain text is
     * shown as it is, null as empty.
     */
    public static void setFormattedText(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else if (text.indexOf('<') >= 0 && text.indexOf('>') > text.indexOf('<')) {
            view.setText(Html.fromHtml(text));
        } else {
            view.setText(text);
        }
    }

    public static void setText(TextView view, String text) {
        setFormattedText(view, text);
    }

    /**
     * Shows a page in the web view: an http(s)/file address is loaded, anything else is taken as
     * HTML content.
     */
    public static void loadContent(WebView webView, String content) {
        if (webView == null || content == null) {
            return;
        }
        if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("file://")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
