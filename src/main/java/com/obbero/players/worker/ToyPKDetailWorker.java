/*
 * Fetches a toy package's details. start puts id, token and package_id from the Intent into a new
 * map and sends it as a GET to the package detail endpoint. It returns the Bundle that
 * ToyPKDetailFactory.parseResult builds from the raw response. Nothing is cached between calls,
 * and exceptions from the request or the parsing are not caught here.
 */
package com.obbero.players.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.players.config.UrlConfig;
import com.obbero.players.factory.ToyPKDetailFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class ToyPKDetailWorker {
    /**
     * 玩具套餐详情
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle start(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_TOYPKDETAIL_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // package_id is the only key beyond id and token. A missing extra puts null in the map
        // rather than leaving the key out.
        params.put("package_id",  mIntent.getStringExtra("package_id"));//套餐id
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return ToyPKDetailFactory.parseResult(wsResult.wsResponse);
    }
}
