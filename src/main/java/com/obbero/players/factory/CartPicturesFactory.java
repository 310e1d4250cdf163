/*
 * Reads a JSON reply into a Bundle: state and message when present, and each list element reduced
 * to a map holding its pic and pic_id strings.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the pictures of the packages in the user's cart or rented by the user: list becomes picList.
 */
public class CartPicturesFactory {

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
        if (jsonObject.has("list")) {
            ArrayList<Map<String, String>> picList;
            Map<String, String> tempMap;
            picList = new ArrayList<>();
            // The list array is re-read from its JSON text. An empty array stores an empty
            // picList, and a missing list stores none.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                // Both keys are required in every element; a missing one throws JSONException, so
                // the caller gets no Bundle at all.
                String pic = jsobj.getString("pic");
                String pic_id = jsobj.getString("pic_id");
                // A fresh map for each element keeps the list entries independent of each other.
                tempMap = new HashMap<>();
                tempMap.put("pic", pic);
                tempMap.put("pic_id", pic_id);
                picList.add(tempMap);
            }
            bundle.putSerializable("picList", picList);
        }
        return bundle;
    }
}
