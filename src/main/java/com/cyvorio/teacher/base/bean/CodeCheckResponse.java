/*
 * Parses a verification-code reply. It collects any codes the server returns, plus a token, the
 * current and last times, and an existed flag.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class CodeCheckResponse extends DataResult {

    public List<String> codes;

    public String token;

    public String currentTime;

    public String lastTime;

    public int existed;

    /**
     * existed starts at -1 so a reply without data can be told apart from one whose data lacks the
     * key, which reads as 0.
     */
    public CodeCheckResponse(){
        codes = new ArrayList<>();
        existed = -1;
    }

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        // Codes are appended to the list made in the constructor, so parsing twice into one object
        // keeps the earlier codes.
        if(json.has("data")){
            JSONObject dataJson = json.optJSONObject("data");
            // A single mobileCode goes in first, followed by each entry of the code array in
            // order.
            if(dataJson.has("mobileCode")){
                codes.add(dataJson.optString("mobileCode"));
            }
            if(dataJson.has("code")){
                JSONArray jsonArray = dataJson.optJSONArray("code");
                for(int i=0; i<jsonArray.length(); i++){
                    codes.add(jsonArray.optString(i));
                }
            }
            currentTime = dataJson.optString("currectTime");

            lastTime = dataJson.optString("lastTime");

            token = dataJson.optString("token");

            existed = dataJson.optInt("existed");
        }

    }
}
