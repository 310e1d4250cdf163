package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply to confirming a payment-channel payment: state and message.
 */
public class GreenPayFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		return bundle;
	}
}
