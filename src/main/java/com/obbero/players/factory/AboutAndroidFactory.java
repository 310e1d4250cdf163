/*
 * Copies the known top-level fields of one JSON reply into a Bundle under the same keys.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "about us" reply: state, message, logo, version and content, each only when present.
 */
public class AboutAndroidFactory {

	/**
	 * Keys missing from the reply are missing from the bundle, so a reader gets Bundle defaults
	 * for them. A malformed string, or a state that can't be read as an int, throws JSONException.
	 */
	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject jsonObject = new JSONObject(wsResponse);
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("logo")) {
			bundle.putString("logo", jsonObject.getString("logo"));
		}
		if (jsonObject.has("version")) {
			// getString turns a non-string value into text, so a numeric version such as 2 comes
			// out as "2".
			bundle.putString("version", jsonObject.getString("version"));
		}
		if (jsonObject.has("content")) {
			bundle.putString("content", jsonObject.getString("content"));
		}
		return bundle;
	}
}
