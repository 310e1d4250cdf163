/*
 * Parses a JSON response into a Bundle. It copies state and message plus the text fields is_use,
 * service_tel and is_deposit. It then turns six optional arrays into ArrayLists of string maps:
 * shuffling, notice, moon_list, love_list, party_list and video_list are stored as shufflingList,
 * noticeList, moonList, loveList, partyList and videoList. The sections run in that fixed order
 * and do not depend on each other; each is skipped when its key is absent. A JSONException from
 * any section stops the parse, and no Bundle is returned.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFactory {
    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;
        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        // state must be an int or numeric text. is_use and is_deposit below are kept as strings,
        // so a JSON true or 1 arrives as "true" or "1".
        if (jsonObject.has("state")) {
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }
        if (jsonObject.has("is_use")) {
            bundle.putString("is_use", jsonObject.getString("is_use"));
        }
        if (jsonObject.has("service_tel")) {
            bundle.putString("service_tel", jsonObject.getString("service_tel"));
        }
        if (jsonObject.has("is_deposit")) {
            bundle.putString("is_deposit", jsonObject.getString("is_deposit"));
        }

        // One JSONArray variable is reused for every section; each section reassigns it before
        // reading, so no section sees another's data.
        JSONArray jsonArray;
        if (jsonObject.has("shuffling")) {
            ArrayList<Map<String, String>> shufflingList;
            Map<String, String> tempMap;
            shufflingList = new ArrayList<>();
            // Reading the value as text and parsing it again accepts either a nested array or a
            // string of array text. For example, an entry with id 1, url, logo_id 2 and logo gives
            // one four-key map with id "1" and logo_id "2" as text.
            jsonArray = new JSONArray(jsonObject.getString("shuffling"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an array element isn't an object, so a list of bare
                // strings fails.
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String url = jsobj.getString("url");
                String logo_id = jsobj.getString("logo_id");
                String logo = jsobj.getString("logo");
                tempMap = new HashMap<String, String>();
                tempMap.put("id", id);
                tempMap.put("logo_id", logo_id);
                tempMap.put("url", url);
                tempMap.put("logo", logo);
                shufflingList.add(tempMap);
            }
            bundle.putSerializable("shufflingList", shufflingList);
        }

        if (jsonObject.has("notice")) {
            ArrayList<Map<String, String>> noticeList;
            Map<String, String> tempMap;
            noticeList = new ArrayList<>();
            // Notice entries need indent_id, indent_number and days; days is kept as text and not
            // parsed to a number.
            jsonArray = new JSONArray(jsonObject.getString("notice"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String indent_id = jsobj.getString("indent_id");
                String indent_number = jsobj.getString("indent_number");
                String days = jsobj.getString("days");
                tempMap = new HashMap<String, String>();
                tempMap.put("indent_id", indent_id);
                tempMap.put("indent_number", indent_number);
                tempMap.put("days", days);
                noticeList.add(tempMap);
            }
            bundle.putSerializable("noticeList", noticeList);
        }

        if (jsonObject.has("moon_list")) {
            ArrayList<Map<String, String>> moonList;
            Map<String, String> tempMap;
            moonList = new ArrayList<>();
            // moon_list entries carry only id and name, giving two-key maps.
            jsonArray = new JSONArray(jsonObject.getString("moon_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String name = jsobj.getString("name");
                tempMap = new HashMap<String, String>();
                tempMap.put("id", id);
                tempMap.put("name", name);
                moonList.add(tempMap);
            }
            bundle.putSerializable("moonList", moonList);
        }

        if (jsonObject.has("love_list")) {
            ArrayList<Map<String, String>> loveList;
            Map<String, String> tempMap;
            loveList = new ArrayList<>();
            // love_list and party_list share the same three-field shape (id, name, index_logo) but
            // go to separate Bundle keys.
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
        if (jsonObject.has("party_list")) {
            ArrayList<Map<String, String>> partyList;
            Map<String, String> tempMap;
            partyList = new ArrayList<>();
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
                partyList.add(tempMap);
            }
            bundle.putSerializable("partyList", partyList);
        }

        if (jsonObject.has("video_list")) {
            ArrayList<Map<String, String>> videoList;
            Map<String, String> tempMap;
            videoList = new ArrayList<>();
            // Video entries need five fields, and the map keys match the JSON field names; for
            // example, two entries give a videoList of two five-key maps.
            jsonArray = new JSONArray(jsonObject.getString("video_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String video = jsobj.getString("video");
                String video_pic = jsobj.getString("video_pic");
                String video_pic_id = jsobj.getString("video_pic_id");
                String video_id = jsobj.getString("video_id");
                tempMap = new HashMap<String, String>();
                tempMap.put("id", id);
                tempMap.put("video", video);
                tempMap.put("video_pic_id", video_pic_id);
                tempMap.put("video_pic", video_pic);
                tempMap.put("video_id", video_id);
                videoList.add(tempMap);
            }
            bundle.putSerializable("videoList", videoList);
            return bundle;
        }

        // Reached when video_list is absent; the results of the earlier sections are already in
        // the Bundle.
        return bundle;
    }
}
