/*
 * Parses the detail of one unit: its identity, a question limit, the question dimensions on offer,
 * and its contents as ChapterItem entries. The contents come either from sectionList, where each
 * entry is parsed as a word section, or from packages, where each entry is parsed as a question
 * package. Both end up in the same sections field. Lists stay null when their arrays are missing
 * or empty.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class UnitDetailResponse extends DataResult {
    public String unitId;
    public String title;

    public String unitName;

    public int maxQuestionCount;

    public List<QuestionDimListModel.QuestionDimItem> dimensions;

    public List<ChapterItem> sections;

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        JSONObject jData = json.optJSONObject("data");
        if(jData == null) return;

        this.unitId = jData.optString("unitID");
        this.title = jData.optString("title");
        this.unitName = jData.optString("name");
        // The limit comes from the maxQuestionCountLimit key and is 0 when that key is absent.
        this.maxQuestionCount = jData.optInt("maxQuestionCountLimit");

        JSONArray jDims = jData.optJSONArray("dimList");
        if(jDims != null && jDims.length() > 0){
            dimensions = new ArrayList<>();
            for(int i=0;i<jDims.length(); i++){
                JSONObject jDim = jDims.optJSONObject(i);
                QuestionDimListModel.QuestionDimItem dimItem = new QuestionDimListModel.QuestionDimItem();
                // Each dimension is filled by QuestionDimItem.parse, which is handed null for an
                // entry that is not an object.
                dimItem.parse(jDim);
                dimensions.add(dimItem);
            }
        }

        JSONArray jSections = jData.optJSONArray("sectionList");
        if(jSections != null && jSections.length() > 0){
            sections = new ArrayList<>();

            for(int i=0; i<jSections.length(); i++){
                JSONObject jSection = jSections.optJSONObject(i);
                ChapterItem sectionChapter = new ChapterItem();
                sectionChapter.parseSection(jSection);
                sections.add(sectionChapter);
            }
        }

        JSONArray jPackages = jData.optJSONArray("packages");
        if(jPackages != null && jPackages.length() > 0){
            // A non-empty packages array replaces any sections parsed above, so the field then
            // holds only package items.
            sections = new ArrayList<>();

            for(int i=0; i<jPackages.length(); i++){
                JSONObject jPackage = jPackages.optJSONObject(i);
                ChapterItem packageChapter = new ChapterItem();
                packageChapter.parsePackage(jPackage);
                sections.add(packageChapter);
            }
        }


    }
}
