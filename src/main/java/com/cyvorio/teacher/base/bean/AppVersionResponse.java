/*
 * Holds update information for the app, read from the data object of a server reply, and can write
 * it back out as JSON under the same keys. parse fills the fields after the base class has handled
 * the common reply fields. toString rebuilds a JSON object from those fields, so its result is a
 * JSON string and not a readable summary.
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

/**
 *  这个是个版本更新信息的实体。
 *
 */
public class AppVersionResponse extends DataResult {

    public int type;

    public String version;

    public String appName;

    public String pubDate;

    public String newFeature;

    public String description;

    public String downloadUrl;

    @Override
    public void parse(JSONObject json){
        super.parse(json);
        JSONObject jsonData = json.optJSONObject("data");
        if(jsonData != null){
            // A missing or non-numeric "type" gives NumberFormatException, which propagates out of
            // parse.
            this.type = Integer.parseInt(jsonData.optString("type"));
            this.version = jsonData.optString("version");
            // The app name is read from the "name" key, and toString writes it back under that
            // key.
            this.appName = jsonData.optString("name");
            this.pubDate = jsonData.optString("pubDate");
            this.newFeature = jsonData.optString("newFeature");
            this.description = jsonData.optString("description");
            this.downloadUrl = jsonData.optString("downloadUrl");
        }
    }

    @Override
    public String toString(){

        JSONObject json = new JSONObject();

        try{
            json.put("type", type);
            json.put("version", version);
            json.put("name", appName);
            json.put("pubDate", pubDate);
            json.put("newFeature", newFeature);
            json.put("description", description);
            json.put("downloadUrl", downloadUrl);
        }catch (Exception e){
            e.printStackTrace();
        }

        return json.toString();
    }
}
