/*
 * Sends a phone number, a code and a new pwd from the Intent to UrlConfig.XWJ_START_GETPWD_URL
 * with METHOD_GET, and returns the Bundle that SuperVipFactory.parseResult makes from the
 * response.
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

public class GetPwdWorker {
	public static Bundle start(Intent intent) throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException {
		// 1.组装数据
		String url = UrlConfig.XWJ_START_GETPWD_URL;
		HashMap<String, String> postData = new HashMap<String, String>();
		// The phone key matches GetPwdCodeWorker, so the same number can be reused across both
		// requests. No id or token is read.
		postData.put("phone", intent.getStringExtra("phone"));//手机号
		postData.put("code", intent.getStringExtra("code"));//验证码
		postData.put("pwd", intent.getStringExtra("pwd"));//密码
		// 2.调用数据接口
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(url, NetworkConnection.METHOD_GET, postData);
		// 3.处理返回数据

		return SuperVipFactory.parseResult(wsResult.wsResponse);
	}
}
