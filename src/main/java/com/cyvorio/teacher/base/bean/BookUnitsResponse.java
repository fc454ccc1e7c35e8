/*
 * Parses the units of one textbook: the edition and book it belongs to, a unit cursor, and a list
 * of UnitInfo entries, each filled by UnitInfo.parseUnit in server order. Without a data object
 * only the base reply fields are set.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class BookUnitsResponse extends DataResult {
    public String editionId;
    public String editionName;

    public String bookId;
    public String bookName;

    public String unitIdCursor;

    public List<UnitInfo> units;

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        JSONObject jData = json.optJSONObject("data");
        if(jData == null) return;


        // A missing key gives an empty string from optString, not null.
        this.editionId = jData.optString("editionID");
        this.editionName = jData.optString("editionName");
        this.bookId = jData.optString("bookID");
        this.bookName = jData.optString("bookName");
        this.unitIdCursor = jData.optString("unitIDCursor");

        if(jData.has("unitList")){
            JSONArray jUnits = jData.optJSONArray("unitList");
            if(jUnits != null && jUnits.length() > 0){
                // units stays null when unitList is absent or empty.
                this.units = new ArrayList<>();
                for(int i=0; i < jUnits.length(); i++) {
                    JSONObject jUnit = jUnits.optJSONObject(i);
                    UnitInfo unitInfo = new UnitInfo();
                    unitInfo.parseUnit(jUnit);
                   this.units.add(unitInfo);
                }
            }
        }


    }

}
