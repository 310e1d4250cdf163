/*
 * Parses a JSON response string into an Android Bundle. The scalar fields state, message and
 * status are copied when present. The optional pic_list and video_list arrays become ArrayLists of
 * string maps, stored under picList and videoList. One static call does all the work and keeps no
 * state. Any malformed entry or missing required field throws JSONException out of the call, so
 * the caller never gets a partly filled Bundle.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryInitiateFactory {
    /**
     * Top-level keys that are absent are left out of the Bundle, so readers get Bundle defaults: 0
     * from getInt and null from getString.
     */
    public static Bundle parseResult(String wsResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (jsonObject.has("state")) {
            // getInt accepts a number or numeric text; any other value throws JSONException.
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }
        if (jsonObject.has("status")) {
            bundle.putString("status", jsonObject.getString("status"));
        }
        JSONArray jsonArray;
        if (jsonObject.has("pic_list")) {
            ArrayList<Map<String, String>> picList;
            Map<String, String> tempMap;
            picList = new ArrayList<>();
            // The value is read as text and parsed again, so this accepts both a nested JSON array
            // and a string that holds array text.
            jsonArray = new JSONArray(jsonObject.getString("pic_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                // Every entry must carry all five fields, because getString throws on a missing
                // one; numbers come back as their text.
                String intro = jsobj.getString("intro");
                String pic_id = jsobj.getString("pic_id");
                String class_type = jsobj.getString("class_type");
                String class_id = jsobj.getString("class_id");
                String pic = jsobj.getString("pic");

                // A new map per entry keeps the list items independent. Each map ends with five
                // keys, so two entries give a picList of two five-key maps.
                tempMap = new HashMap<String, String>();
                tempMap.put("intro", intro);
                tempMap.put("pic_id", pic_id);
                tempMap.put("class_type", class_type);
                tempMap.put("pic_id", pic_id);
                tempMap.put("pic", pic);
                tempMap.put("class_id", class_id);
                picList.add(tempMap);
            }
            bundle.putSerializable("picList", picList);
        }
        if (jsonObject.has("video_list")) {
            ArrayList<Map<String, String>> videoList;
            Map<String, String> tempMap;
            videoList = new ArrayList<>();
            // Parsed the same way as pic_list, but each entry needs seven fields and yields a
            // seven-key map.
            jsonArray = new JSONArray(jsonObject.getString("video_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String intro = jsobj.getString("intro");
                String class_id = jsobj.getString("class_id");
                String video_id = jsobj.getString("video_id");
                String class_type = jsobj.getString("class_type");
                String video_pic_id = jsobj.getString("video_pic_id");
                String video = jsobj.getString("video");
                String video_pic = jsobj.getString("video_pic");

                tempMap = new HashMap<String, String>();
                tempMap.put("intro", intro);
                tempMap.put("class_id", class_id);
                tempMap.put("video_id", video_id);
                tempMap.put("class_type", class_type);
                tempMap.put("video_pic_id", video_pic_id);
                tempMap.put("video", video);
                tempMap.put("video_pic", video_pic);
                videoList.add(tempMap);
            }
            bundle.putSerializable("videoList", videoList);
            return bundle;
        }
        return bundle;

    }
}
