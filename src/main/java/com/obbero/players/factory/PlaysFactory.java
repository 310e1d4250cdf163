/*
 * Reuses IndexFactory's parsing and only renames one key, so any other key IndexFactory stores
 * passes through unchanged.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;

/**
 * Parses the list of parent-child party classes of the free trial as IndexFactory reads party_list, under
 * playsList instead of partyList.
 */
public class PlaysFactory {

    public static Bundle parseResult(final String wsResponse) throws JSONException {
        Bundle bundle = IndexFactory.parseResult(wsResponse);
        if (bundle.containsKey("partyList")) {
            bundle.putSerializable("playsList", bundle.getSerializable("partyList"));
            // Removing partyList leaves the list under one key only.
            bundle.remove("partyList");
        }
        return bundle;
    }
}
