/*
 * Copies the brand's name, text and detail_logo from a JSON reply into a Bundle under the same
 * keys, plus state and message, each only when present.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the brand reply. Unlike the other lists, picList is an ArrayList of plain picture
 * addresses, the pic of each pic_list element.
 */
public class BrandIntroFactory {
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
        if (jsonObject.has("name")) {
            bundle.putString("name", jsonObject.getString("name"));
        }
        if (jsonObject.has("content")) {
            bundle.putString("content", jsonObject.getString("content"));
        }
        if (jsonObject.has("detail_logo")) {
            bundle.putString("detail_logo", jsonObject.getString("detail_logo"));
        }
        JSONArray jsonArray;
        if (jsonObject.has("pic_list")) {
            ArrayList<String> picList;
            picList = new ArrayList<>();
            // getString returns the array as JSON text, which is parsed again. An empty array
            // stores an empty picList, and an absent pic_list leaves the key unset.
            jsonArray = new JSONArray(jsonObject.getString("pic_list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every element must be an object with a pic; otherwise JSONException ends the
                // whole parse.
                picList.add(jsonArray.getJSONObject(i).getString("pic"));
            }
            // ArrayList is Serializable, so the list travels in the Bundle as it is.
            bundle.putSerializable("picList", picList);
        }
        return bundle;
    }
}
