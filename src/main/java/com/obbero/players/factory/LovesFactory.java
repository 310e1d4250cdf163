package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the list of interest classes of the free trial and of science play: love_list becomes loveList, each element a HashMap
 * of id, name and index_logo.
 */
public class LovesFactory {
    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;
        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        if (jsonObject.has("state")) {
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }
        JSONArray jsonArray;
        if (jsonObject.has("love_list")) {
            ArrayList<Map<String, String>> loveList;
            Map<String, String> tempMap;
            loveList = new ArrayList<>();
            jsonArray = new JSONArray(jsonObject.getString("love_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String name = jsobj.getString("name");
                String index_logo = jsobj.getString("index_logo");
                tempMap = new HashMap<String, String>();
                tempMap.put("id", id);
                tempMap.put("name", name);
                tempMap.put("index_logo", index_logo);
                loveList.add(tempMap);
            }
            bundle.putSerializable("loveList", loveList);
        }
        return bundle;
    }
}
