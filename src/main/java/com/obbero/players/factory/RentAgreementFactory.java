/*
 * Copies four fields of the rental agreement reply from JSON text into a Bundle, each under its
 * own name. Fields the reply lacks stay unset, so getString on them gives null.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the rental agreement reply: its picture address and text.
 */
public class RentAgreementFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("logo")) {
			bundle.putString("logo", jsonObject.getString("logo"));
		}
		if (jsonObject.has("content")) {
			bundle.putString("content", jsonObject.getString("content"));
		}
		return bundle;
	}
}
