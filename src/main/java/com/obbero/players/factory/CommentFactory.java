/*
 * Copies a JSON reply about a comment into a Bundle. State is stored as an int, and message,
 * user_name, to_name, content, user_id and comment_id are stored as strings, each only when the
 * reply has it.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFactory {

    /**
     * Throws JSONException when the text is not a JSON object or state is not a number. Otherwise
     * it always returns a Bundle, which is empty when no known key is present.
     */
    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;
        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        if (jsonObject.has("state")) {
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }
        if (jsonObject.has("user_name")) {
            bundle.putString("user_name", jsonObject.getString("user_name"));
        }
        if (jsonObject.has("to_name")) {
            bundle.putString("to_name", jsonObject.getString("to_name"));
        }
        if (jsonObject.has("content")) {
            bundle.putString("content", jsonObject.getString("content"));
        }
        if (jsonObject.has("user_id")) {
            // user_id is kept as a string even if the reply sends it as a number.
            bundle.putString("user_id", jsonObject.getString("user_id"));
        }
        if (jsonObject.has("comment_id")) {
            bundle.putString("comment_id", jsonObject.getString("comment_id"));
        }
        return bundle;
    }
}
