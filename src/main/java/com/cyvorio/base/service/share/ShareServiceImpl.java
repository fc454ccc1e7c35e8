package com.cyvorio.base.service.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The share service, registered as "service_share". It hands a ShareContent to the apps on the
 * phone through Android's share intent (ACTION_SEND, plain text), letting the user pick the app.
 */
public class ShareServiceImpl {

    public ShareServiceImpl() {
    }

    /**
     * Opens the system share chooser with the content's title as subject and its text followed
     * by its link as the body.
     */
    public void share(Activity activity, ShareContent content) {
        if (activity == null || content == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(content.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, buildText(content));
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /** The shared text: the content's text, then its link on a new line when it has one. */
    public static String buildText(ShareContent content) {
        String text = content.text == null ? "" : content.text;
        String link = !TextUtils.isEmpty(content.url) ? content.url : content.titleUrl;
        if (!TextUtils.isEmpty(link)) {
            text = TextUtils.isEmpty(text) ? link : text + "\n" + link;
        }
        return text;
    }
}
