/*
 * Copies state, message and code from the JSON reply into a Bundle, skipping any the reply lacks.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply to a register code request.
 */
public class GetRegisterCodeFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("code")) {
			// code is stored as a string even when the reply sends a number.
			bundle.putString("code", jsonObject.getString("code"));
		}
		return bundle;
	}
}
