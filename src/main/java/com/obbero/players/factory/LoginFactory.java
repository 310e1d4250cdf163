/*
 * Copies a login or register reply from JSON text into a Bundle, one key per field under the same
 * name: state as an int, the rest as strings. Fields the reply lacks stay unset, so a reply
 * carrying only state and message yields a Bundle with just those two.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the login and register replies: the user's fields and token.
 */
public class LoginFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		// Text that is not a JSON object throws JSONException here, before any key is read.
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("id")) {
			bundle.putString("id", jsonObject.getString("id"));
		}
		if (jsonObject.has("phone")) {
			bundle.putString("phone", jsonObject.getString("phone"));
		}
		if (jsonObject.has("user_name")) {
			bundle.putString("user_name", jsonObject.getString("user_name"));
		}
		if (jsonObject.has("invite_code")) {
			bundle.putString("invite_code", jsonObject.getString("invite_code"));
		}
		if (jsonObject.has("birthday")) {
			bundle.putString("birthday", jsonObject.getString("birthday"));
		}
		if (jsonObject.has("gender")) {
			bundle.putString("gender", jsonObject.getString("gender"));
		}
		if (jsonObject.has("token")) {
			bundle.putString("token", jsonObject.getString("token"));
		}
		if (jsonObject.has("logo")) {
			bundle.putString("logo", jsonObject.getString("logo"));
		}
		// is_deposit and moon_class_id come out as strings even when the reply sends numbers.
		if (jsonObject.has("is_deposit")) {
			bundle.putString("is_deposit", jsonObject.getString("is_deposit"));
		}
		if (jsonObject.has("moon_class_id")) {
			bundle.putString("moon_class_id", jsonObject.getString("moon_class_id"));
		}
		return bundle;
	}
}
