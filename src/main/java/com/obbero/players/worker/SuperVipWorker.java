/*
 * Static request helpers for the member card, recharge, love fund, addresses, areas, orders,
 * feedback and profile edits. Each method reads string extras from the Intent into a new parameter
 * map and sends it to one UrlConfig endpoint through
 * NetworkConnection.retrieveResponseFromService. It then returns the Bundle that a SuperVipFactory
 * parser builds from the raw response. Every method uses GET except feedback, which alone uses
 * POST. No state is shared and no method calls another, so call order does not matter, and every
 * declared exception reaches the caller unhandled.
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

/**
 * 说明：超级会员
 */
public class SuperVipWorker {
    /**
     * 超级会员卡片详情接口
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle cardDetails(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_CARDDETAILS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        // Like the other list-style calls in this class, cardDetails sends only id and token, so
        // the result is selected by user alone. A missing extra becomes a null map value.
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // parseCardDetailsResult builds the returned Bundle. cardPay below reuses this same parser
        // for its own response.
        return SuperVipFactory.parseCardDetailsResult(wsResult.wsResponse);
    }
    /**
     * 超级会员卡充值
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle cardPay(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_RECHARGE_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // money and trade_num are copied as strings with no parsing, so a value such as "50"
        // reaches the request exactly as the caller stored it.
        params.put("money",  mIntent.getStringExtra("money"));//充值金额
        params.put("trade_num",  mIntent.getStringExtra("trade_num"));//交易单号
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // The recharge response is parsed with parseCardDetailsResult, the same parser as
        // cardDetails, so both methods return Bundles of that parser's form.
        return SuperVipFactory.parseCardDetailsResult(wsResult.wsResponse);
    }
      /**
     * 爱心基金接口
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
      
    public static Bundle loveMoney(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_LOVEFUND_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // The love fund result is built by parseLoveMoneyResult, not by the generic parseResult.
        return SuperVipFactory.parseLoveMoneyResult(wsResult.wsResponse);
    }
    /**
     * 地址管理
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle addressManager(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_ADDRESS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // Addresses are listed through parseAddressManagerResult. The add and edit calls in
        // SuperVipOrderWorder return only parseResult's Bundle, not this list.
        return SuperVipFactory.parseAddressManagerResult(wsResult.wsResponse);
    }
     /**
     * 选择地区
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle selectLocation(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_AREAS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // selectLocation sends the same two keys as the other list calls, and the area list comes
        // back through parseAreasResult.
        return SuperVipFactory.parseAreasResult(wsResult.wsResponse);
    }
    /**
     * 我的订单
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle myOrder(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_MYINDENTS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // parseMyIndentsResult builds this order-list Bundle. feedback, resetLoginPwd, resetPayPwd
        // and editLogo below also hand their responses to this parser, so changing it affects all
        // five methods.
        return SuperVipFactory.parseMyIndentsResult(wsResult.wsResponse);
    }
     /**
     * 反馈
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle feedback(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_FEEDBACK_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("content",  mIntent.getStringExtra("content"));//内容
        // This is the one call in the class sent with METHOD_POST. content is taken as-is from the
        // Intent, and an empty string is put in the map like any other value.
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_POST, params);

        return SuperVipFactory.parseMyIndentsResult(wsResult.wsResponse);
    }
      /**
     * 重置登陆密码
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle resetLoginPwd(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_RESETLOGINPWD_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // new_pwd and old_pwd are copied without comparison. Equal values, or a null from a
        // missing extra, are not rejected by this method.
        params.put("new_pwd",  mIntent.getStringExtra("new_pwd"));//新密码
        params.put("old_pwd",  mIntent.getStringExtra("old_pwd"));//原来的密码
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseMyIndentsResult(wsResult.wsResponse);
    }
        /**
     * 重置支付密码
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
      
    public static Bundle resetPayPwd(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_RESETPAYPWD_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // resetPayPwd builds the same four keys as resetLoginPwd and differs only in its endpoint
        // constant. If the server's key names change, both lists must be changed together.
        params.put("new_pwd",  mIntent.getStringExtra("new_pwd"));//新密码
        params.put("old_pwd",  mIntent.getStringExtra("old_pwd"));//原来的密码
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseMyIndentsResult(wsResult.wsResponse);
    }
      /**
     * 重置头像
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
      
    public static Bundle editLogo(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_EDITLOGO_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // logo_id is sent as a string value only; this method uploads no image data itself.
        params.put("logo_id",  mIntent.getStringExtra("logo_id"));//logo
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseMyIndentsResult(wsResult.wsResponse);
    }
      /**
     * 重置名字
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
      
    public static Bundle editName(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_EDITNAME_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("name",  mIntent.getStringExtra("name"));//name
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // Unlike the other profile edits above, editName hands its response to the generic
        // parseResult.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
}
