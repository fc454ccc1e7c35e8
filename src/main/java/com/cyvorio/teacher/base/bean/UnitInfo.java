package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单元信息: one textbook unit or word package, with its words and its progress per test type.
 * Two units are equal when their unit ids match.
 */
public class UnitInfo implements Serializable {
    /** 单元Id ("unitID") */
    public String unitId;
    /** 单元名 ("name"); unitName and title hold the same value */
    public String name;
    public String unitName;
    public String title;
    /** 单元标题, e.g. "Unit 1" ("unitTitle") */
    public String unitTitle;
    /** 单元序号 ("unitNum"); index holds the same value */
    public int unitNum;
    public int index;
    public String desc;
    public boolean hideDesc;
    /** 已选单词数 */
    public int selectedCount;
    public List<WordInfo> words = new ArrayList<>();
    public List<ExerciseProgress> testTypes = new ArrayList<>();

    /**
     * Fills the unit from one entry of a unit list. A null entry leaves the unit empty.
     */
    public void parseUnit(JSONObject json) {
        if (json == null) {
            return;
        }
        unitId = json.optString("unitID");
        name = json.optString("name");
        unitName = name;
        title = name;
        unitTitle = json.optString("unitTitle");
        unitNum = json.optInt("unitNum");
        index = unitNum;
        desc = json.optString("desc");
        hideDesc = TextUtils.isEmpty(desc);
        JSONArray jsonTypes = json.optJSONArray("testTypes");
        if (jsonTypes != null) {
            for (int i = 0; i < jsonTypes.length(); i++) {
                ExerciseProgress progress = new ExerciseProgress();
                progress.parseProgress(jsonTypes.optJSONObject(i));
                testTypes.add(progress);
            }
        }
        JSONArray jsonWords = json.optJSONArray("words");
        if (jsonWords != null) {
            for (int i = 0; i < jsonWords.length(); i++) {
                WordInfo word = new WordInfo();
                word.parse(jsonWords.optJSONObject(i));
                words.add(word);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UnitInfo)) {
            return false;
        }
        return TextUtils.equals(unitId, ((UnitInfo) o).unitId);
    }

    @Override
    public int hashCode() {
        return unitId == null ? 0 : unitId.hashCode();
    }
}
