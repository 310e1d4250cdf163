/*
 * Collects the server endpoints as string constants, almost all built by appending a fixed route
 * query to one root address. ROOT_URL is read from the players.rootUrl system property when the
 * class initializes, falling back to a built-in default, and every route constant is derived from
 * it in that same step. Callers only read these fields. The grouping comments mark which
 * controller segment (users, homepage, science, circle, free, super) each block targets.
 */
package com.obbero.players.config;

/** 配置url的类
 *  
 */
public class UrlConfig {

	/**
	 * This is evaluated once, during class initialization, so the property must be set (for
	 * example with -D on the command line) before any code first touches UrlConfig; changing it
	 * later has no effect. Because System.getProperty is not a constant expression, neither this
	 * field nor those built from it are compile-time constants, so other classes read them at run
	 * time instead of inlining the default.
	 */
	public static final String ROOT_URL = System.getProperty("players.rootUrl", "https://203.0.113.1/index.php");//根地址, 可由系统属性players.rootUrl设置
	/**
	 * Each route is the root followed by a query that already holds the r parameter: with a root
	 * of R this gives R?r=default/users/start. Extra parameters must therefore be joined with &
	 * rather than a second ?.
	 */
	public static final String XWJ_START_START_URL = ROOT_URL + "?r=default/users/start";//启动页接口
	public static final String XWJ_START_LOGIN_URL = ROOT_URL + "?r=default/users/login";//登录接口
	public static final String XWJ_START_GETREGISTERCODE_URL = ROOT_URL + "?r=default/users/getRegisterCode";//注册验证码接口
	public static final String XWJ_START_REGISTER_URL = ROOT_URL + "?r=default/users/register";//注册接口
	public static final String XWJ_START_GETPWD_URL = ROOT_URL + "?r=default/users/getPwd";//找回密码接口
	public static final String XWJ_START_GETPWDCODE_URL = ROOT_URL + "?r=default/users/getPwdCode";//获取找回密码验证码接口

	//首页home
	public static final String XWJ_START_INDEX_URL = ROOT_URL + "?r=default/homepage/index";//首页接口
	/**
	 * Within a block only the last path segment differs; the segment after default/ selects the
	 * controller shared by the whole block.
	 */
	public static final String XWJ_START_ALLTOYS_URL = ROOT_URL + "?r=default/homepage/allToys";//更多商品接口
	public static final String XWJ_START_TOYDETAIL_URL = ROOT_URL + "?r=default/homepage/toyDetail";//商品详情
	public static final String XWJ_START_SEARCH_URL = ROOT_URL + "?r=default/homepage/search";//搜索结果接口
	public static final String XWJ_START_TOYPKDETAIL_URL = ROOT_URL + "?r=default/homepage/toyPKDetail";//pk详情
	public static final String XWJ_START_TOYPKPARTYLIST_URL = ROOT_URL + "?r=default/homepage/toyPKPartyList";//pk详情-参与列表
	public static final String XWJ_START_TOYPKMOONLISTR_URL = ROOT_URL + "?r=default/homepage/toyPKMoonList";//pk详情-本月更多列表
	public static final String XWJ_START_TOYPKLOVELIST_URL = ROOT_URL + "?r=default/homepage/toyPKLoveList";//pk详情-往期更多列表
	public static final String XWJ_START_CART_URL = ROOT_URL + "?r=default/homepage/cart";//添加进购物车操作
	public static final String XWJ_START_RENT_URL = ROOT_URL + "?r=default/homepage/rent";//添加进算房操作接口
	public static final String XWJ_START_RENTAGREEMENT_URL = ROOT_URL + "?r=default/homepage/rentAgreement";//用户协议
	public static final String XWJ_START_GETFREIGHT_URL = ROOT_URL + "?r=default/homepage/getFreight";//获取区域的运费接口
	public static final String XWJ_START_GETDEFAULTADDRESS_URL  = ROOT_URL + "?r=default/homepage/getDefaultAddress";//获取默认地址
	
	//科普
	public static final String XWJ_START_BRANDINTRO_URL = ROOT_URL + "?r=default/science/brandIntro";//品牌故事
	public static final String XWJ_START_EVERYAGE_URL = ROOT_URL + "?r=default/science/everyAge";//按年龄推荐
	public static final String XWJ_START_EVERYSTAGE_URL = ROOT_URL + "?r=default/science/everyStage";//按阶段推荐
	public static final String XWJ_START_GUARANTEELIST_URL  = ROOT_URL + "?r=default/science/guaranteeList";//品牌保障
	public static final String XWJ_START_PLAYNECESSITY_URL = ROOT_URL + "?r=default/science/playNecessity";//游戏必要性
	public static final String XWJ_START_EVERYINITIATE_URL = ROOT_URL + "?r=default/science/everyInitiate";//游戏初衷
	public static final String XWJ_START_PLAYLIST_URL = ROOT_URL + "?r=default/science/playList";//分享
	
	//社区
	public static final String XWJ_START_POSTING_URL = ROOT_URL + "?r=default/circle/posting";//发帖操作接口
	public static final String XWJ_START_UPLOADPIC_URL = ROOT_URL + "?r=default/circle/uploadPic";//上传照片接口
	public static final String XWJ_START_POSTINGLIST_URL = ROOT_URL + "?r=default/circle/postingList";//帖子列表
	public static final String XWJ_START_COMMENT_URL = ROOT_URL +"?r=default/circle/comment";//评论操作接口
	public static final String XWJ_START_SETLOVE_URL = ROOT_URL + "?r=default/circle/setLove";//点赞操作接口
	public static final String XWJ_START_UNSETLOVE_URL = ROOT_URL + "?r=default/circle/unSetLove";//取消点赞操作接口
	public static final String XWJ_START_DELPOSTING_URL = ROOT_URL + "?r=default/circle/delPosting";//删除帖子操作接口
	public static final String XWJ_START_DELCOMMENT_URL = ROOT_URL + "?r=default/circle/delComment";//删除评论操作接口
	/**
	 * This is the only route ending in an open parameter, and callers append the id straight after
	 * it. With id 42 the result ends in sharePage&id=42; appending nothing leaves an empty id
	 * value.
	 */
	public static final String XWJ_START_SHAREPAGE_URL = ROOT_URL + "?r=default/circle/sharePage&id=";//分享操作接口
	public static final String XWJ_START_RENTPICTURES_URL = ROOT_URL + "?r=default/circle/rentPictures";//算房
	public static final String XWJ_START_CARTPICTURES_URL = ROOT_URL + "?r=default/circle/cartPictures";//购物车
	
	//我的
	public static final String XWJ_START_INDENTS_URL = ROOT_URL + "?r=default/free/indents";
	public static final String XWJ_START_PROTOCOL_URL = ROOT_URL + "?r=default/free/protocol";
	public static final String XWJ_START_PLAYS_URL = ROOT_URL + "?r=default/free/plays";//玩列表
	public static final String XWJ_START_MOONS_URL = ROOT_URL + "?r=default/free/moons";//月列表
	/**
	 * The field name starts with a lowercase l, unlike its neighbours, so references must spell it
	 * exactly that way.
	 */
	public static final String XWJ_START_lOVE_URL = ROOT_URL + "?r=default/free/loves";//往期列表
	
	//充值
	public static final String XWJ_START_RECHARGE_URL = ROOT_URL + "?r=default/super/recharge";//充值首页接口
	public static final String XWJ_START_TOPAY_URL = ROOT_URL + "?r=default/super/toPay";//微支付预下单接口
	public static final String XWJ_START_GREENPAY_URL = ROOT_URL + "?r=default/super/greenPay";//绿支付预下单接口
	public static final String XWJ_START_DEPOSITIN_URL = ROOT_URL + "?r=default/super/depositTn";//充值押金生成储蓄卡支付流水号
	public static final String XWJ_START_CARDCHARGEIN_URL = ROOT_URL + "?r=default/super/cardChargeTn";//充值卡充值生成储蓄卡支付流水号
	public static final String XWJ_START_GREENPAYTN_URL = ROOT_URL + "?r=default/super/greenPayTn";//获取绿支付流水号接口
	//我的充值
	public static final String XWJ_START_CARDDETAILS_URL = ROOT_URL + "?r=default/super/cardDetails";//好享卡详情接口
	
	//提现
	public static final String XWJ_START_GETDEPOSIT_URL = ROOT_URL + "?r=default/super/getDeposit";//提现金额接口
	public static final String XWJ_START_SETBACKTIME_URL = ROOT_URL + "?r=default/super/setBackTime";//发起退押金接口
	public static final String XWJ_START_SETDEPOSITSTATUS_URL = ROOT_URL + "?r=default/super/setDepositStatus";//设置押金状态接口
	
		//我的购物车
		public static final String XWJ_START_ADDRESS_URL = ROOT_URL + "?r=default/super/address";//地址首页接口
		public static final String XWJ_START_ADDADDRESS_URL = ROOT_URL + "?r=default/super/addAddress";//添加地址接口
		public static final String XWJ_START_AREAS_URL = ROOT_URL + "?r=default/super/areas";//区域数据接口
		public static final String XWJ_START_EDITADDRESS_URL = ROOT_URL + "?r=default/super/editAddress";//编辑地址接口
		public static final String XWJ_START_CHANGECART_URL = ROOT_URL + "?r=default/super/changeCart";//增减购物车数量接口
		public static final String XWJ_START_DELCART_URL = ROOT_URL + "?r=default/super/delCart";//删除购物车内容
		public static final String XWJ_START_UNSETINDENT_URL = ROOT_URL + "?r=default/super/unSetIndent";//清空失效商品
		public static final String XWJ_START_APPLY_BACKDEPOSIT_URL = ROOT_URL + "?r=default/super/applyBackDeposit";//提交退押金申请
		public static final String XWJ_START_MYCARTS_URL = ROOT_URL + "?r=default/super/myCarts";//我的购物车
		public static final String XWJ_START_MYINDENTS_URL = ROOT_URL + "?r=default/super/myIndents";//我的垫付订单
		public static final String XWJ_START_LOVEFUND_URL = ROOT_URL + "?r=default/super/loveFund";//购买基金接口
		public static final String XWJ_START_EDITNAME_URL = ROOT_URL + "?r=default/super/editName";//修改用户名接口
		public static final String XWJ_START_RESETLOGINPWD_URL = ROOT_URL + "?r=default/super/resetLoginPwd";//重设登陆密码接口
		public static final String XWJ_START_RESETPAYPWD_URL = ROOT_URL + "?r=default/super/resetPayPwd";//重设支付密码
		public static final String XWJ_START_PRIVILEGEINTRO_URL = ROOT_URL + "?r=default/super/privilegeIntro";//爱心特供介绍接口
		public static final String XWJ_START_FEEDBACK_URL = ROOT_URL + "?r=default/super/feedback";//意见反馈接口
		/**
		 * Android and iOS get separate version and about routes. The iOS paths use the mixed-case
		 * segments iOSVersion and aboutiOSUs, which differ from the spelling of their field names.
		 */
		public static final String XWJ_START_ANDROIDVERSION_URL = ROOT_URL + "?r=default/super/androidVersion";//android版本接口
		public static final String XWJ_START_ISOVERSION_URL = ROOT_URL + "?r=default/super/iOSVersion";//ios版本接口
		public static final String XWJ_START_ABOUTANDROIDUS_URL = ROOT_URL + "?r=default/super/aboutAndroidUs";//android关于我们
		public static final String XWJ_START_ABOUTIOSUS_URL = ROOT_URL + "?r=default/super/aboutiOSUs";//ios关于我们
		public static final String XWJ_START_EDITLOGO_URL = ROOT_URL + "?r=default/super/editLogo";//编辑头像成功之后接口
		public static final String XWJ_START_UPLOADLOGO_URL = ROOT_URL + "?r=default/super/uploadLogo";//上传头像之前接口
	
	//公共
	public static final String XWJ_START_SHARE_URL = "http://203.0.113.1/public/images/game_players_icon.png";
}
