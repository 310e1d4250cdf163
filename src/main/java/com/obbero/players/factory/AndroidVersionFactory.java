/*
 * Copies the version check reply from JSON into a Bundle, one key per field under the same name.
 * An absent field leaves its key unset, so a reader's getInt("state") then gets 0.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version check reply: state (1 = newer version, 2 = up to date), message, version and
 * apk (the download URL), each only when present.
 */
public class AndroidVersionFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject jsonObject = new JSONObject(wsResponse);
		if (jsonObject.has("state")) {
			// getInt also accepts a numeric string and throws JSONException on any other value.
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("version")) {
			bundle.putString("version", jsonObject.getString("version"));
		}
		if (jsonObject.has("apk")) {
			bundle.putString("apk", jsonObject.getString("apk"));
		}
		return bundle;
	}
}
