/*
 * Copies state, message, moon_nums and moon_class_id from the JSON reply into a Bundle, each only
 * when present.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the start reply: the baby's month count and its age class.
 */
public class StartFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("moon_nums")) {
			// moon_nums is stored as a string, so a caller that needs a number has to parse it.
			bundle.putString("moon_nums", jsonObject.getString("moon_nums"));
		}
		if (jsonObject.has("moon_class_id")) {
			bundle.putString("moon_class_id", jsonObject.getString("moon_class_id"));
		}
		return bundle;
	}
}
