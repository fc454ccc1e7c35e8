/*
 * Shows a share panel over the current page and builds the shared content once, in onCreateImpl,
 * from the fragment arguments. A "classItem" parcelable gives a class invite; otherwise the title,
 * url, match id and student count strings give a match share. onViewCreatedImpl fills the panel's
 * title and text from that content. Tapping the background or cancel closes the page. Tapping
 * share passes the content to the "service_share" system service and then closes the page.
 */
package com.cyvorio.teacher.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.UIFragmentHelper;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareServiceImpl;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

/**
 * 分享面板：邀请学生加入班群（分享群号），或分享一场锦标赛（bundle_share_type 为 2，分享链接）。
 * It is shown as a page over the current one, with a dim background and a panel at the bottom;
 * "分享" hands the content to the share service ("service_share"), which opens the system share
 * sheet.
 */
public class ShareClassDialog extends BaseUIFragment<UIFragmentHelper> {

    private ShareContent shareContent;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        // The content is built here so the view setup and getShareContent read the same object.
        // With no arguments it is an empty ShareContent, and the panel labels show no text.
        shareContent = buildContent(getArguments());
    }

    /**
     * The class invite when a class is given; otherwise the match named by the arguments.
     */
    private ShareContent buildContent(Bundle args) {
        ShareContent content = new ShareContent();
        if (args == null) {
            return content;
        }
        ClassInfoItem classItem = args.getParcelable("classItem");
        // A class item takes priority over any match arguments, and its url stays unset. Example:
        // class name 三年二班 and code 123456 give the text 请加入三年二班，学生可通过群号"123456"加入.
        if (classItem != null) {
            content.title = "邀请学生加入班群";
            content.text = "请加入" + classItem.className + "，学生可通过群号\"" + classItem.classCode + "\"加入";
            return content;
        }
        String title = args.getString("title");
        // The match text starts with this title, so the default title also opens the text when
        // none is given.
        content.title = TextUtils.isEmpty(title) ? "邀请学生参加锦标赛" : title;
        content.url = args.getString("url");
        String matchId = args.getString("bundle_match_id");
        String count = args.getString("bundle_match_studentcount");
        // Example: with no title, id "88" and count "30", the text is 邀请学生参加锦标赛，锦标赛编号：88，已有30人参加.
        // An empty id or count drops its part.
        StringBuilder text = new StringBuilder(content.title);
        if (!TextUtils.isEmpty(matchId)) {
            text.append("，锦标赛编号：").append(matchId);
        }
        if (!TextUtils.isEmpty(count)) {
            text.append("，已有").append(count).append("人参加");
        }
        content.text = text.toString();
        return content;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_share_class_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The page below shows through around the panel.
        getView().setBackgroundColor(Color.TRANSPARENT);
        ((TextView) view.findViewById(R.id.share_dialog_title)).setText(shareContent.title);
        ((TextView) view.findViewById(R.id.share_dialog_desc)).setText(shareContent.text);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Tapping the dim area around the panel closes the page the same way cancel does.
        view.findViewById(R.id.share_dialog_bg).setOnClickListener(close);
        view.findViewById(R.id.share_dialog_cancel).setOnClickListener(close);
        view.findViewById(R.id.share_dialog_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service is looked up by name on each tap. When it is absent nothing is
                // shared, but the page still closes.
                ShareServiceImpl shareService = (ShareServiceImpl) getSystemService("service_share");
                if (shareService != null) {
                    shareService.share(getActivity(), shareContent);
                }
                finish();
            }
        });
    }
}
