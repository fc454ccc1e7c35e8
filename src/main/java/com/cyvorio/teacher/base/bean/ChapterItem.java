/*
 * Represents one entry of a unit, which is either a word section or a question package.
 * parseSection fills the section fields and parsePackage fills the package fields, and the other
 * group keeps its defaults. Items are Serializable, and equality goes by section ID alone,
 * ignoring case.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterItem implements Serializable{

    //section
    public String sectionId;
    public String sectionName;
    /**
     * Filled only by parseSection, and null when the section has no words.
     */
    public List<WordInfo> wordList;

    //package
    public String packageId;
    public String packageName;
    public String packageDesc;
    public String questionCount;
    public boolean isAssigned;

    public void parseSection(JSONObject jsonSection){
        this.sectionId = jsonSection.optString("sectionID");
        this.sectionName = jsonSection.optString("name");
        if(jsonSection.has("wordList")){
            JSONArray jsonWords = jsonSection.optJSONArray("wordList");
            if(jsonWords != null && jsonWords.length() > 0){
                // Each word is stamped with this section's ID after it is parsed, so every word in
                // the list can be traced back to its section.
                wordList = new ArrayList<>(jsonWords.length());
                for(int i=0;i<jsonWords.length();i++){
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.parseWordInfo(jsonWords.optJSONObject(i));
                    wordInfo.sectionId = sectionId;
                    wordList.add(wordInfo);
                }
            }
        }
    }

    public void parsePackage(JSONObject jsonPackage){

        this.packageId = jsonPackage.optString("packageID");
        this.packageName = jsonPackage.optString("name");
        this.packageDesc = jsonPackage.optString("desc");
        this.questionCount = jsonPackage.optString("questionCount");
        // Only an isAssign value of 1 marks the package as assigned; a missing key reads as 0 and
        // gives false.
        this.isAssigned = jsonPackage.optInt("isAssign") == 1 ? true : false;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their section IDs match ignoring case; package fields are not
        // compared, so an item without a section ID (a package) equals only itself.
        if(o instanceof ChapterItem && this.sectionId != null){
            return this.sectionId.equalsIgnoreCase(((ChapterItem)o).sectionId);

        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT keeps the hash independent of the device locale and lets
        // IDs that differ only in case hash alike, in line with equals. An item without a section
        // ID falls back to identity hashing.
        return sectionId != null ? sectionId.toLowerCase(Locale.ROOT).hashCode() : super.hashCode();
    }
}
