package com.nd.pad.icr.ability.persistence.entity;

import com.nd.pad.icr.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Result of a class data query: a PersistentResult with the records found as "data" (a list
 * query) or their number as "count".
 */
public class QueryResult extends PersistentResult {
    private List<ClassData> data;

    public void setData(List<ClassData> data) {
        this.data = data;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = super.toJsonObject();
        if (data != null) {
            JSONArray array = new JSONArray();
            for (ClassData classData : data) {
                try {
                    array.put(classData.toJsonObject());
                } catch (JSONException e) {
                    LogUtils.e("Stored class data is not JSON, id = " + classData.getId(), e);
                }
            }
            try {
                json.put("data", array);
            } catch (JSONException e) {
                // a non-null key and an array can always be put
            }
        }
        return json;
    }
}
