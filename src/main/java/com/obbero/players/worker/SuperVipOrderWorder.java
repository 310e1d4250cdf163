/*
 * Static request helpers for order, cart, payment, address, rent and freight calls. Each method
 * copies a fixed set of string extras from the caller's Intent into a new parameter map. It sends
 * the map as a GET to one UrlConfig endpoint through NetworkConnection.retrieveResponseFromService
 * and returns the Bundle that a SuperVipFactory parser builds from the raw response. The methods
 * keep no state and never call each other, so they can run in any order, and the Intent is only
 * read. Nothing here catches, so every declared exception goes straight to the caller.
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
public class SuperVipOrderWorder {
	  /**
     * 取消订单
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle unSetIndent(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        // The endpoint is read from a UrlConfig constant and passed on unchanged, so editing that
        // constant moves every unSetIndent request. No path segments or query text are added in
        // this method.
        String mUrl = UrlConfig.XWJ_START_UNSETINDENT_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        // A new map is built on every call, so no key from an earlier request can carry into this
        // one. HashMap accepts null values and keeps no insertion order.
        HashMap<String, String> params = new HashMap<String, String>();
        // getStringExtra returns null when the extra is absent or was stored as a non-String type.
        // That null is put into the map as it is, so a caller that forgets id still reaches the
        // network call below.
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("indent_id",  mIntent.getStringExtra("indent_id"));//订单ID
        // The call hands back its result directly, so this method waits for the response before
        // parsing. If it throws, the parse step below never runs.
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // wsResponse goes unchanged to the generic parseResult. Most write-style methods in this
        // class use that same parser, so a change to it alters all of their returned Bundles.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
     /**
     * 申请归还
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle setBackTime(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_SETBACKTIME_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("indent_id",  mIntent.getStringExtra("indent_id"));//订单ID
        // back_time is forwarded exactly as the caller stored it, with no conversion or check. For
        // example, an extra of "1500000000" reaches the request as that same string.
        params.put("back_time",  mIntent.getStringExtra("back_time"));//时间戳
        // type is also passed through as a plain string, and this method does not check which
        // values are allowed.
        params.put("type",  mIntent.getStringExtra("type"));//租用种类
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // setBackTime differs from unSetIndent only in its endpoint and the two extra keys. Both
        // results come from the same parseResult.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
    /**
     * 立即支付
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle toPay(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_TOPAY_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("indent_id",  mIntent.getStringExtra("indent_id"));//订单ID
        // money is forwarded as the caller's string, so whether it reads "99" or "99.00" is
        // settled before this method and reaches the request unchanged.
        params.put("money",  mIntent.getStringExtra("money"));//支付金额
        params.put("pwd",  mIntent.getStringExtra("pwd"));//支付密码
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // The payment outcome comes back through the same generic parseResult used by cancel and
        // return, not through a payment-specific parser.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
    /**
     * 购物车
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle myCarts(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_MYCARTS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        // Only id and token are sent, so the cart list is selected by user alone. No paging or
        // filter keys are added.
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // Unlike the write-style calls, this response goes to parseMyCartsResult, so code reading
        // this Bundle depends on that parser's output rather than on parseResult's.
        return SuperVipFactory.parseMyCartsResult(wsResult.wsResponse);
    }
    /**
     * 删除购物车
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle delCart(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_DELCART_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // cart_id picks the one cart entry the request applies to. As with id, a missing extra
        // puts null under this key rather than leaving the key out.
        params.put("cart_id",  mIntent.getStringExtra("cart_id"));//购物车ID
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
    /**
     * 更新数量
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle changeCart(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_CHANGECART_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("cart_id",  mIntent.getStringExtra("cart_id"));//购物车ID
        // nums is the new quantity as a string and has no range check here. A value such as "0" or
        // "-1" is put into the map as given and is not rejected by this method.
        params.put("nums",  mIntent.getStringExtra("nums"));//数量
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
      /**
     * 添加地址
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle addAddress(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_ADDADDRESS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // The address fields are copied one by one under the same names the Intent uses. The
        // Intent keys and the request keys must therefore stay spelled alike, or the value is
        // silently lost as null.
        params.put("user_name",  mIntent.getStringExtra("user_name"));//用户名称
        params.put("user_phone",  mIntent.getStringExtra("user_phone"));//手机号码
        params.put("zip_code",  mIntent.getStringExtra("zip_code"));//邮政编码
        params.put("area_id",  mIntent.getStringExtra("area_id"));//地区id
        params.put("address",  mIntent.getStringExtra("address"));//详细地址
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // Adding an address returns only parseResult's Bundle, not an address list.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
     /**
     * 编辑地址
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle editAddress(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_EDITADDRESS_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("user_name",  mIntent.getStringExtra("user_name"));//用户名称
        params.put("user_phone",  mIntent.getStringExtra("user_phone"));//手机号码
        params.put("zip_code",  mIntent.getStringExtra("zip_code"));//邮政编码
        params.put("area_id",  mIntent.getStringExtra("area_id"));//地区id
        params.put("address",  mIntent.getStringExtra("address"));//详细地址
        // editAddress sends the same six address-related keys as addAddress plus address_id, which
        // names the stored address the request applies to. A field added to one list must also be
        // added to the other.
        params.put("address_id",  mIntent.getStringExtra("address_id"));//地址id
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
     /**
     * 特权说明
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle privilegeIntro(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_PRIVILEGEINTRO_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // The response goes to parsePrivilegeIntroResult rather than parseResult, so the returned
        // Bundle follows that parser's layout.
        return SuperVipFactory.parsePrivilegeIntroResult(wsResult.wsResponse);
    }
     /**
     * 确定租用
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle rent(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_RENT_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        params.put("address_id",  mIntent.getStringExtra("address_id"));//地址ID
        params.put("package_id",  mIntent.getStringExtra("package_id"));//套餐ID
        // The fee fields are sent as separate strings and are never added up or compared here. If
        // a caller passes total_fee "100" with toy_price "80" and freight_fee "10", all three go
        // out unchanged.
        params.put("total_fee",  mIntent.getStringExtra("total_fee"));//总费用
        params.put("send_time",  mIntent.getStringExtra("send_time"));//起始时间戳
        // send_time and back_time are not compared, so an end value smaller than the start value
        // is not caught by this method.
        params.put("back_time",  mIntent.getStringExtra("back_time"));//结束时间戳
        params.put("nums",  mIntent.getStringExtra("nums"));//玩具数量
        params.put("freight_fee",  mIntent.getStringExtra("freight_fee"));//运费
        params.put("love_fund",  mIntent.getStringExtra("love_fund"));//爱心基金
        params.put("toy_price",  mIntent.getStringExtra("toy_price"));//玩具费用
        params.put("pay_price",  mIntent.getStringExtra("pay_price"));//立即付款费用
        params.put("pay_type",  mIntent.getStringExtra("pay_type"));//支付类型
        // rent carries the most keys in this class, thirteen, all read from the Intent in one pass
        // before the single GET.
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
       /**
     * 获取运费
     * @param mIntent
     * @return
     * @throws IllegalStateException
     * @throws IOException
     * @throws URISyntaxException
     * @throws RestClientException
     * @throws ParserConfigurationException
     * @throws JSONException
     */
    public static Bundle getFreight(Intent mIntent) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException {
        String mUrl = UrlConfig.XWJ_START_GETFREIGHT_URL;
        NetworkConnection.NetworkConnectionResult wsResult;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", mIntent.getStringExtra("id"));//用户ID
        params.put("token",  mIntent.getStringExtra("token"));
        // area_id and package_id are the only inputs beyond id and token. Both pass through
        // without a check.
        params.put("area_id",  mIntent.getStringExtra("area_id"));//地区ID
        params.put("package_id",  mIntent.getStringExtra("package_id"));//套餐ID
        wsResult = NetworkConnection.retrieveResponseFromService(mUrl, NetworkConnection.METHOD_GET, params);

        // The freight figure comes back through the generic parseResult, so callers read it from
        // that parser's Bundle rather than from a freight-specific one.
        return SuperVipFactory.parseResult(wsResult.wsResponse);
    }
}
