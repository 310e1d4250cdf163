/*
 * Copies three fields of a JSON reply into a Bundle under their own names. A field the reply lacks
 * leaves its key unset rather than storing an empty value.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a transaction number reply (card recharge, deposit, payment channel): state, message and tn.
 */
public class CardChargeInFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		if (jsonObject.has("state")) {
			bundle.putInt("state", jsonObject.getInt("state"));
		}
		if (jsonObject.has("message")) {
			bundle.putString("message", jsonObject.getString("message"));
		}
		if (jsonObject.has("tn")) {
			// tn is stored as a string even when the reply sends a number.
			bundle.putString("tn", jsonObject.getString("tn"));
		}
		return bundle;
	}
}
