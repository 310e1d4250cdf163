/*
 * Copies the deposit reply's fields from JSON text into a Bundle under the same key names. An
 * absent field stays unset, so getString on its key gives null.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the deposit reply: state, message, is_deposit, money and content, each only when present.
 */
public class GetDepositFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("is_deposit")) {
			// is_deposit and money are kept as strings, whatever JSON type the reply uses.
			bundle.putString("is_deposit", jsonObject.getString("is_deposit"));
		}
		if (jsonObject.has("money")) {
			bundle.putString("money", jsonObject.getString("money"));
		}
		if (jsonObject.has("content")) {
			bundle.putString("content", jsonObject.getString("content"));
		}
		return bundle;
	}
}
