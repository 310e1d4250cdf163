/*
 * Copies eight string extras of the Intent, from "phone" and "code" through "birthday", into GET
 * parameters for UrlConfig.XWJ_START_REGISTER_URL. It returns the Bundle that LoginFactory parses
 * from the reply, the same factory LoginWorker uses. The "code" value is whatever the caller
 * supplies, and nothing here ties it to GetRegisterCodeWorker's result.
 */
package com.obbero.players.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.players.config.UrlConfig;
import com.obbero.players.factory.LoginFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class RegisterWorker {

	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException {
		String url = UrlConfig.XWJ_START_REGISTER_URL;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", intent.getStringExtra("phone"));
		params.put("code", intent.getStringExtra("code"));
		params.put("gender", intent.getStringExtra("gender"));
		// Fields such as invite_code are always put, even when absent, so the key then maps to
		// null. Any dropping or encoding of nulls is left to NetworkConnection.
		params.put("invite_code", intent.getStringExtra("invite_code"));
		params.put("logo_id", intent.getStringExtra("logo_id"));
		params.put("nickname", intent.getStringExtra("nickname"));
		params.put("pwd", intent.getStringExtra("pwd"));
		// birthday is passed as the caller's string with no date-format check here, so the caller
		// must already use the form the service expects.
		params.put("birthday", intent.getStringExtra("birthday"));

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(url, NetworkConnection.METHOD_GET, params);
		return LoginFactory.parseResult(wsResult.wsResponse);
	}

}
