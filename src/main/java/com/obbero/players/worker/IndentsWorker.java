/*
 * Copies thirteen string extras of the Intent, from "id" and "token" through address, timing, fee
 * and "version" fields, into GET parameters for UrlConfig.XWJ_START_INDENTS_URL. It returns the
 * Bundle that SuperVipFactory parses from the response. One static call does all the work, with no
 * shared state.
 */
package com.obbero.players.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.players.config.UrlConfig;
import com.obbero.players.factory.SuperVipFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class IndentsWorker {

	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException {
		String url = UrlConfig.XWJ_START_INDENTS_URL;

		// Every value is read with getStringExtra, so the caller must store each of these as a
		// String extra. One stored as a number or another type comes back null, as does one never
		// set, and HashMap keeps that null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", intent.getStringExtra("id"));
		params.put("token", intent.getStringExtra("token"));
		params.put("name", intent.getStringExtra("name"));
		params.put("address", intent.getStringExtra("address"));
		params.put("area_id", intent.getStringExtra("area_id"));
		params.put("toy_package_id", intent.getStringExtra("toy_package_id"));
		params.put("phone", intent.getStringExtra("phone"));
		params.put("send_time", intent.getStringExtra("send_time"));
		params.put("userCard", intent.getStringExtra("userCard"));
		params.put("back_time", intent.getStringExtra("back_time"));
		// Fees go into the map exactly as the caller's strings, with no parsing or check here. For
		// example "12.50" is put as given, and total_fee is never compared with freight_fee.
		params.put("freight_fee", intent.getStringExtra("freight_fee"));
		params.put("total_fee", intent.getStringExtra("total_fee"));
		params.put("version", intent.getStringExtra("version"));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(url, NetworkConnection.METHOD_GET, params);
		return SuperVipFactory.parseResult(wsResult.wsResponse);
	}

}
