/*
 * Requests one page from UrlConfig.XWJ_START_POSTINGLIST_URL. The Intent's "id", "token" and
 * "page" extras become GET parameters, and PostingListFactory turns the response into the returned
 * Bundle.
 */
package com.obbero.players.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.players.config.UrlConfig;
import com.obbero.players.factory.PostingListFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class PostingListWorker {

	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException {
		String url = UrlConfig.XWJ_START_POSTINGLIST_URL;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", intent.getStringExtra("id"));
		params.put("token", intent.getStringExtra("token"));
		// page is read as a String, so the caller must store it as a String value such as "2". An
		// int extra is not returned by getStringExtra, and the parameter then becomes null.
		params.put("page", intent.getStringExtra("page"));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(url, NetworkConnection.METHOD_GET, params);
		return PostingListFactory.parseResult(wsResult.wsResponse);
	}

}
