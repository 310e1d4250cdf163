/*
 * Turns one JSON reply text into a Bundle that callers read by key. State and message are copied
 * when present, and each element of the list array becomes a map of four strings.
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
 * Parses one page of all toy packages: "list" goes under allToysList.
 */
public class AllToysFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		// A missing "list" leaves allToysList unset; an empty array gives an empty list.
		if (jsonObject.has("list")) {
			ArrayList<Map<String, String>> allToysList = new ArrayList<>();
			// getString gives the array back as JSON text, which is parsed again here.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsobj = jsonArray.getJSONObject(i);
				Map<String, String> tempMap = new HashMap<String, String>();
				// Each element must carry all four keys; a missing one throws JSONException and no
				// Bundle is returned.
				tempMap.put("id", jsobj.getString("id"));
				tempMap.put("name", jsobj.getString("name"));
				tempMap.put("class_logo", jsobj.getString("class_logo"));
				tempMap.put("rent_price", jsobj.getString("rent_price"));
				allToysList.add(tempMap);
			}
			bundle.putSerializable("allToysList", allToysList);
		}
		return bundle;
	}
}
