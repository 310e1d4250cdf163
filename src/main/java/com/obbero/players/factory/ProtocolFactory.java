/*
 * Copies state, message, logo and content from the JSON reply into a Bundle, each under its own
 * name and only when present.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the free-trial agreement reply: its picture address and text.
 */
public class ProtocolFactory {
    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;
        // Text that is not a JSON object throws JSONException before the Bundle exists.
        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        if (jsonObject.has("state")) {
            // getInt takes a number or a numeric string; any other state value throws
            // JSONException.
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
