/*
 * Sends the "id", "money" and "token" extras of the given Intent in a GET request to
 * UrlConfig.XWJ_START_GREENPAYTN_URL. It returns the Bundle that CardChargeInFactory parses from
 * the response body. Nothing is kept between calls, and request and parse errors go straight to
 * the caller.
 */
package com.obbero.players.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.players.config.UrlConfig;
import com.obbero.players.factory.CardChargeInFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class GreenPayTnWorker {

	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException {
		String url = UrlConfig.XWJ_START_GREENPAYTN_URL;

		// HashMap keeps no insertion order, so the order of these puts says nothing about the
		// order of the request parameters. An extra missing from the Intent is stored as a null
		// value.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", intent.getStringExtra("id"));
		params.put("money", intent.getStringExtra("money"));
		params.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(url, NetworkConnection.METHOD_GET, params);
		return CardChargeInFactory.parseResult(wsResult.wsResponse);
	}

}
