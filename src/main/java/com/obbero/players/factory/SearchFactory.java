/*
 * Hands all parsing to AllToysFactory and only moves the list to another key, so state and message
 * come through as AllToysFactory stores them.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import org.json.JSONException;

/**
 * Parses the package search reply as AllToysFactory reads a page of packages: the matches of "list" go under
 * searchList instead of allToysList.
 */
public class SearchFactory {
	public static Bundle parseResult(final String wsResponse) throws JSONException {
		Bundle bundle = AllToysFactory.parseResult(wsResponse);
		// A missing "list" leaves searchList unset; an empty array gives an empty list.
		if (bundle.containsKey("allToysList")) {
			bundle.putSerializable("searchList", bundle.getSerializable("allToysList"));
			// Removing the old key leaves the matches under searchList alone.
			bundle.remove("allToysList");
		}
		return bundle;
	}
}
