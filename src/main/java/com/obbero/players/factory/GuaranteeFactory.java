/*
 * Parses a JSON response into a Bundle holding state, message and up to three lists of string
 * maps: brandList from brand_list, picList from pic_list and videoList from video_list. Each list
 * is built only if its key is present. Each array value may be a nested array or text holding one,
 * because it is read as a string and parsed again. Every entry must carry all the fields read from
 * it, or JSONException aborts the whole parse.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeFactory {

    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;

        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        // Bundle getters give 0 or null for keys left out here, so a caller cannot tell an absent
        // state from a state of 0.
        if (jsonObject.has("state")) {
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }

        JSONArray jsonArray;
        if (jsonObject.has("brand_list")) {
            ArrayList<Map<String, String>> brandList;
            Map<String, String> tempMap;
            brandList = new ArrayList<>();
            jsonArray = new JSONArray(jsonObject.getString("brand_list"));
            // Each brand entry needs seven fields, all required, and gives a seven-key map;
            // pic_ids is kept as one string as returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String logo = jsobj.getString("logo");
                String name = jsobj.getString("name");
                String logo_id = jsobj.getString("logo_id");
                String detail_logo_id = jsobj.getString("detail_logo_id");
                String pic_ids = jsobj.getString("pic_ids");
                String content = jsobj.getString("content");
                String id = jsobj.getString("id");

                tempMap = new HashMap<>();
                tempMap.put("logo", logo);
                tempMap.put("name", name);
                tempMap.put("id", id);
                tempMap.put("logo_id", logo_id);
                tempMap.put("detail_logo_id", detail_logo_id);
                tempMap.put("pic_ids", pic_ids);
                tempMap.put("content", content);
                brandList.add(tempMap);
            }
            // The list is stored with putSerializable because ArrayList and HashMap are
            // Serializable; readers must cast it back.
            bundle.putSerializable("brandList", brandList);
        }
        if (jsonObject.has("pic_list")) {
            ArrayList<Map<String, String>> picList;
            Map<String, String> tempMap;
            picList = new ArrayList<>();
            jsonArray = new JSONArray(jsonObject.getString("pic_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String content = jsobj.getString("content");
                // read only so that an entry without "id" is rejected
                jsobj.getString("id");
                String pic = jsobj.getString("pic");
                String type_id = jsobj.getString("type_id");
                String logo_id = jsobj.getString("logo_id");
                String type = jsobj.getString("type");

                // Picture maps hold five keys: pic, type_id, logo_id, type and content, and no id.
                tempMap = new HashMap<String, String>();
                tempMap.put("pic", pic);
                tempMap.put("type_id", type_id);
                tempMap.put("logo_id", logo_id);
                tempMap.put("type", type);
                tempMap.put("content", content);

                picList.add(tempMap);
            }
            bundle.putSerializable("picList", picList);
        }
        if (jsonObject.has("video_list")) {
            ArrayList<Map<String, String>> videoList;
            Map<String, String> tempMap;
            videoList = new ArrayList<>();
            // Video entries need six fields, including video_pic, and give six-key maps. An empty
            // array yields an empty videoList rather than none.
            jsonArray = new JSONArray(jsonObject.getString("video_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String video = jsobj.getString("video");
                String content = jsobj.getString("content");
                String video_pic = jsobj.getString("video_pic");
                String type_id = jsobj.getString("type_id");
                String logo_id = jsobj.getString("logo_id");
                String type = jsobj.getString("type");

                tempMap = new HashMap<String, String>();
                tempMap.put("video", video);
                tempMap.put("content", content);
                tempMap.put("type_id", type_id);
                tempMap.put("logo_id", logo_id);
                tempMap.put("type", type);
                tempMap.put("video_pic", video_pic);
                videoList.add(tempMap);
            }
            bundle.putSerializable("videoList", videoList);
            return bundle;
        }
        return bundle;
    }
}
