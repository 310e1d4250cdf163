/*
 * Parses a JSON response into a Bundle. state is stored as an int. The text fields message,
 * freight_fee, love_fund_month, user_name and card_money are copied when present. An optional info
 * array becomes an ArrayList of six-key string maps under infoList. Missing top-level keys are
 * skipped, and a bad info entry throws JSONException.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDefaultaAddressFactory {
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
        if (jsonObject.has("freight_fee")) {
            // getString returns numeric JSON values as text, so freight_fee and card_money arrive
            // as strings whatever their JSON type.
            bundle.putString("freight_fee", jsonObject.getString("freight_fee"));
        }
        if (jsonObject.has("love_fund_month")) {
            bundle.putString("love_fund_month", jsonObject.getString("love_fund_month"));
        }
        if (jsonObject.has("user_name")) {
            bundle.putString("user_name", jsonObject.getString("user_name"));
        }
        if (jsonObject.has("card_money")) {
            bundle.putString("card_money", jsonObject.getString("card_money"));
        }
        if (jsonObject.has("info")) {
            ArrayList<Map<String, String>> infoList;
            Map<String, String> tempMap;
            infoList = new ArrayList<>();
            // Unlike the other list fields in this document, getJSONArray needs a real JSON array;
            // a string holding array text throws JSONException.
            JSONArray infoArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < infoArray.length(); i++) {
                tempMap = new HashMap<String, String>();
                // The map is added before it is filled, but it is the same object, so the entries
                // put below still show up in the list.
                infoList.add(tempMap);
                JSONObject info = infoArray.getJSONObject(i);
                String id = info.getString("id");
                String user_name = info.getString("user_name");
                String user_phone = info.getString("user_phone");
                String area = info.getString("area");
                String area_id = info.getString("area_id");
                String address = info.getString("address");
                tempMap.put("id", id);
                tempMap.put("user_name", user_name);
                tempMap.put("user_phone", user_phone);
                tempMap.put("area", area);
                tempMap.put("area_id", area_id);
                tempMap.put("address", address);
            }
            bundle.putSerializable("infoList", infoList);
            return bundle;
        }
        return bundle;
    }
}
