/*
 * Turns a successful share reply into a ShareContent that holds the site, the texts, the title and
 * the URLs to share. If the reply is not a success, shareContent stays null.
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.base.service.share.ShareContent;

/**
 * 分享返回的结果
 *
 */
public class ShareResponse extends DataResult {
    public ShareContent shareContent;

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        if(isSuccess()){

            JSONObject data = json.optJSONObject("data");

            shareContent = new ShareContent();

            // Every field is read with optString, so a missing key gives an empty string rather
            // than null.
            shareContent.site = data.optString("site");

            shareContent.siteUrl = data.optString("siteUrl");

            shareContent.imageUrl = data.optString("imageUrl");

            shareContent.text = data.optString("text");

            shareContent.title = data.optString("title");

            shareContent.extraText = data.optString("text");

            shareContent.titleUrl = data.optString("titleUrl");

            shareContent.url = data.optString("url");

        }
    }

}
