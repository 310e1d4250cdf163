package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the list of parent-child party classes of the free trial: party_list becomes playsList, each element a HashMap
 * of id, name and index_logo.
 */
public class PlaysFactory {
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
        if (jsonObject.has("party_list")) {
            ArrayList<Map<String, String>> playsList;
            Map<String, String> tempMap;
            playsList = new ArrayList<>();
            jsonArray = new JSONArray(jsonObject.getString("party_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String name = jsobj.getString("name");
                String index_logo = jsobj.getString("index_logo");
                tempMap = new HashMap<String, String>();
                tempMap.put("id", id);
                tempMap.put("name", name);
                tempMap.put("index_logo", index_logo);
                playsList.add(tempMap);
            }
            bundle.putSerializable("playsList", playsList);
        }
        return bundle;
    }
}
