/*
 * Reads a JSON reply into a Bundle: state and message, the class's id, name, logo and intro as
 * strings, then each list element as a map of four strings. Every top-level field is optional, but
 * each list element must be complete.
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
 * Parses the packages of an age, interest or party class: class fields, and "list" under moonList.
 */
public class ToyPKMoonListFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("class_id")) {
			bundle.putString("class_id", jsonObject.getString("class_id"));
		}
		if (jsonObject.has("class_name")) {
			bundle.putString("class_name", jsonObject.getString("class_name"));
		}
		if (jsonObject.has("class_logo")) {
			bundle.putString("class_logo", jsonObject.getString("class_logo"));
		}
		if (jsonObject.has("class_intro")) {
			bundle.putString("class_intro", jsonObject.getString("class_intro"));
		}
		// A missing "list" leaves moonList unset; an empty array gives an empty list.
		if (jsonObject.has("list")) {
			ArrayList<Map<String, String>> moonList = new ArrayList<>();
			// getString returns the list array as JSON text, which is parsed again here.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsobj = jsonArray.getJSONObject(i);
				Map<String, String> tempMap = new HashMap<String, String>();
				// A missing id, name, class_logo or rent_price in any element throws
				// JSONException, and the caller gets no Bundle.
				tempMap.put("id", jsobj.getString("id"));
				tempMap.put("name", jsobj.getString("name"));
				tempMap.put("class_logo", jsobj.getString("class_logo"));
				// rent_price is stored as a string, whatever JSON type the reply used.
				tempMap.put("rent_price", jsobj.getString("rent_price"));
				moonList.add(tempMap);
			}
			bundle.putSerializable("moonList", moonList);
		}
		return bundle;
	}
}
