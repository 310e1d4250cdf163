/*
 * Reads a JSON reply into a Bundle: state and message when present, then the list array, with each
 * element cut down to its two strings.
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
 * Parses the play-necessities and the attachment-and-play articles: list becomes necessityList, each element a HashMap of content
 * and pic. GameMustActivity reads this one key for both of its articles.
 */
public class PlayNecessityFactory {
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
        if (jsonObject.has("list")) {
            ArrayList<Map<String, String>> necessityList;
            Map<String, String> tempMap;
            necessityList = new ArrayList<>();
            // getString hands back the list array as JSON text, which is parsed again. An empty
            // array still stores an empty necessityList, while a missing list stores nothing.
            jsonArray = new JSONArray(jsonObject.getString("list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                // Both content and pic are required in every element; if either is missing,
                // JSONException is thrown and the whole parse fails.
                String content = jsobj.getString("content");
                String pic = jsobj.getString("pic");
                tempMap = new HashMap<String, String>();
                tempMap.put("content", content);
                tempMap.put("pic", pic);
                necessityList.add(tempMap);
            }
            // An ArrayList of HashMaps is Serializable, so putSerializable keeps the list whole.
            bundle.putSerializable("necessityList", necessityList);
        }
        return bundle;
    }
}
