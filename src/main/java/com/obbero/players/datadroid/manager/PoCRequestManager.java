/*
 * Turns each call into an intent for PoCService that carries a worker type, string extras, a fresh
 * request id and one shared ResultReceiver. It starts the service and returns the id at once.
 * Replies come back through that receiver. The receiver removes the id from the payload and hands
 * it, with the result code, to every listener registered at that moment. A caller should register
 * before it sends and keep the returned id. It should remove its listener when its screen goes
 * away, because the manager holds listeners strongly.
 */
package com.obbero.players.datadroid.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.obbero.cm.restfull.service.WorkerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared manager every screen sends its requests through. Each request method puts the worker
 * type and the worker's extras in an intent for PoCService and returns the request id (from 1).
 * Every registered listener gets every result on the main thread and picks its own by id.
 * A failure comes with resultCode -1 and the int "com.foxykeep.datadroid.extras.error" in the
 * payload (1 = connection, 2 = data).
 */
public class PoCRequestManager {

	/**
	 * Called on the main thread for every finished request of every caller; compare requestId with
	 * your own and ignore the rest.
	 */
	public interface OnRequestFinishedListener {
		void onRequestFinished(int requestId, int resultCode, Bundle payload);
	}

	/**
	 * The service reads this to choose the worker for the intent; every intent built here carries
	 * it.
	 */
	private static final String EXTRA_WORKER_TYPE = "com.foxykeep.datadroid.extras.workerType";

	/**
	 * Replaced when from is called with a different application context.
	 */
	private static PoCRequestManager sInstance;
	// Ids never repeat in the process, so a stale id field can't match a new reply.
	private static final AtomicInteger sLastRequestId = new AtomicInteger();

	private final Context mContext;
	/**
	 * Listeners in registration order, held strongly, so each screen must remove its own when it
	 * is done.
	 */
	private final List<OnRequestFinishedListener> mListeners = new ArrayList<OnRequestFinishedListener>();
	/**
	 * Tied to the main looper, so both the receiver and its reposts run on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One receiver shared by all requests. It goes out in every intent, so every reply arrives
	 * here and only the id tells requests apart.
	 */
	private final ResultReceiver mReceiver = new ResultReceiver(mMainHandler) {
		@Override
		protected void onReceiveResult(final int resultCode, final Bundle resultData) {
			// Some hosts call this on the sender's thread: listeners touch views, so hop to the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Reposts the same call to the main thread and returns; the second pass finds the
				// main looper and goes on.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onReceiveResult(resultCode, resultData);
					}
				});
				return;
			}
			// Reads the id that WorkerService.sendResult wrote; a missing key gives 0, which no
			// request gets because ids start at 1.
			int requestId = resultData.getInt(WorkerService.INTENT_EXTRA_REQUEST_ID);
			// Removed so that listeners see only the worker's own data.
			resultData.remove(WorkerService.INTENT_EXTRA_REQUEST_ID);
			// Loops over a copy, so a listener may remove itself or add another inside its
			// callback without a ConcurrentModificationException.
			for (OnRequestFinishedListener listener : new ArrayList<OnRequestFinishedListener>(mListeners)) {
				listener.onRequestFinished(requestId, resultCode, resultData);
			}
		}
	};

	/**
	 * Private: from is the only way to get a manager.
	 */
	private PoCRequestManager(Context context) {
		mContext = context;
	}

	/** The shared manager of the application, keeping its context (a new application, as under a test host, gets a new one). */
	public static synchronized PoCRequestManager from(Context context) {
		// Prefers the application context, so the shared manager never holds an activity; it falls
		// back to the given context when that has none.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Compared by identity: a different application object gets a new manager, and the old
		// listeners are dropped with the old one.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new PoCRequestManager(appContext);
		}
		return sInstance;
	}

	public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
		// Null and duplicates are ignored, so adding a listener twice still gives one callback per
		// result.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
		// Removing a listener that was never added does nothing.
		mListeners.remove(listener);
	}

	private Intent newIntent(int workerType) {
		// An explicit intent aimed at PoCService in this app.
		Intent intent = new Intent(mContext, PoCService.class);
		intent.putExtra(EXTRA_WORKER_TYPE, workerType);
		return intent;
	}

	/**
	 * The base for every call made as a signed-in user: the worker type plus the id and token
	 * extras.
	 */
	private Intent userIntent(int workerType, String id, String token) {
		Intent intent = newIntent(workerType);
		intent.putExtra("id", id);
		intent.putExtra("token", token);
		return intent;
	}

	private int request(Intent intent) {
		// Taken before the intent is sent, so the caller knows the id even if the reply is quick;
		// the first call gives 1, the next 2.
		int requestId = sLastRequestId.incrementAndGet();
		// The receiver is parcelled into the intent, and the service's send calls reach this
		// object.
		intent.putExtra(WorkerService.INTENT_EXTRA_RECEIVER, mReceiver);
		intent.putExtra(WorkerService.INTENT_EXTRA_REQUEST_ID, requestId);
		// Returns without waiting; the work runs on the service's pool and the result arrives
		// later through mReceiver.
		mContext.startService(intent);
		return requestId;
	}

	// 登录注册
	public int start(String id, String token) {
		// Calls that take only id and token, like this one, send no other extras; the worker type
		// alone says what is asked.
		return request(userIntent(PoCService.WORKER_TYPE_START, id, token));
	}

	public int login(String phone, String pwd) {
		// Built from newIntent because there is no id or token yet; phone and pwd go in under
		// those names.
		Intent intent = newIntent(PoCService.WORKER_TYPE_LOGIN);
		intent.putExtra("phone", phone);
		intent.putExtra("pwd", pwd);
		return request(intent);
	}

	public int getRegisterCode(String phone) {
		// Needs no session; only phone is sent.
		Intent intent = newIntent(PoCService.WORKER_TYPE_GETREGISTERCODE);
		intent.putExtra("phone", phone);
		return request(intent);
	}

	public int register(String phone, String code, String pwd, String nickname, String birthday,
			String gender, String logo_id, String invite_code) {
		// Each argument goes in under a key spelled like its parameter, logo_id and invite_code
		// included.
		Intent intent = newIntent(PoCService.WORKER_TYPE_REGISTER);
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("pwd", pwd);
		intent.putExtra("nickname", nickname);
		intent.putExtra("birthday", birthday);
		intent.putExtra("gender", gender);
		intent.putExtra("logo_id", logo_id);
		intent.putExtra("invite_code", invite_code);
		return request(intent);
	}

	public int getPwdCode(String phone) {
		// Asks for a reset code sent to phone; the code is then passed to getPwd.
		Intent intent = newIntent(PoCService.WORKER_TYPE_GETPWDCODE);
		intent.putExtra("phone", phone);
		return request(intent);
	}

	/** The caller passes the new password before the code. */
	public int getPwd(String phone, String pwd, String code) {
		// The code from getPwdCode goes under the key code.
		Intent intent = newIntent(PoCService.WORKER_TYPE_GETPWD);
		intent.putExtra("phone", phone);
		intent.putExtra("pwd", pwd);
		intent.putExtra("code", code);
		return request(intent);
	}

	// 首页
	public int protocol(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_PROTOCOL, id, token));
	}

	public int index(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_INDEX, id, token));
	}

	public int search(String id, String token, String name) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_SEARCH, id, token);
		intent.putExtra("name", name);
		return request(intent);
	}

	public int allToys(String id, String token, String page) {
		// page goes as a string, unchecked here; the same holds for postingList.
		Intent intent = userIntent(PoCService.WORKER_TYPE_ALLTOYS, id, token);
		intent.putExtra("page", page);
		return request(intent);
	}

	public int toyPKMoonList(String id, String token, String class_id) {
		// This call and the two below send the same class_id extra and differ only in worker type.
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOYPKMOONLIST, id, token);
		intent.putExtra("class_id", class_id);
		return request(intent);
	}

	public int toyPKLoveList(String id, String token, String class_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOYKMLOVELIST, id, token);
		intent.putExtra("class_id", class_id);
		return request(intent);
	}

	public int toyPKPartyList(String id, String token, String class_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOYKMPARTYLIST, id, token);
		intent.putExtra("class_id", class_id);
		return request(intent);
	}

	public int toyPKDetailList(String id, String token, String package_id) {
		// Sends package_id rather than class_id, as cart and getDefaultAddress below also do.
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOYKMDETAILSLIST, id, token);
		intent.putExtra("package_id", package_id);
		return request(intent);
	}

	public int cart(String id, String token, String package_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_CARTLIST, id, token);
		intent.putExtra("package_id", package_id);
		return request(intent);
	}

	public int rentAgreement(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_RENTAGREEMENT, id, token));
	}

	public int toyDetail(String id, String token, String toy_id, String package_id) {
		// Carries both toy_id and package_id.
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOYDETAIL, id, token);
		intent.putExtra("toy_id", toy_id);
		intent.putExtra("package_id", package_id);
		return request(intent);
	}

	public int getDefaultAddress(String id, String token, String package_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_GETDEFAULTADDRESS, id, token);
		intent.putExtra("package_id", package_id);
		return request(intent);
	}

	public int aboutAndroid(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_ABOUTANDROID, id, token));
	}

	public int androidVersion(String id, String token, String version) {
		// version is sent exactly as the caller passes it.
		Intent intent = userIntent(PoCService.WORKER_TYPE_ANDROIDVERSION, id, token);
		intent.putExtra("version", version);
		return request(intent);
	}

	public int addressManager(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_ADDRESS_MANAGER, id, token));
	}

	// 免费体验
	public int loves() {
		// Needs no session: the intent carries only the worker type, as in plays.
		return request(newIntent(PoCService.WORKER_TYPE_LOVES));
	}

	/** The caller passes userCard fifth and version last. */
	public int indents(String id, String token, String name, String phone, String userCard,
			String area_id, String address, String send_time, String toy_package_id,
			String back_time, String freight_fee, String total_fee, String version) {
		// Thirteen string arguments in a fixed order; swapping two of them still compiles, so the
		// order at each call site must match these keys.
		Intent intent = userIntent(PoCService.WORKER_TYPE_INDENTS, id, token);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("userCard", userCard);
		intent.putExtra("area_id", area_id);
		intent.putExtra("address", address);
		intent.putExtra("send_time", send_time);
		intent.putExtra("toy_package_id", toy_package_id);
		intent.putExtra("back_time", back_time);
		intent.putExtra("freight_fee", freight_fee);
		intent.putExtra("total_fee", total_fee);
		intent.putExtra("version", version);
		return request(intent);
	}

	public int plays() {
		return request(newIntent(PoCService.WORKER_TYPE_PLAYS));
	}

	// 科普
	public int playList(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_PLAYLIST, id, token));
	}

	public int playNecessity(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_PLAYNECESSITY, id, token));
	}

	public int everyStage(String id, String token, String class_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_EVERYSTAGE, id, token);
		intent.putExtra("class_id", class_id);
		return request(intent);
	}

	public int everyAge(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_EVERYAGE, id, token));
	}

	public int everyInitiate(String id, String token, String class_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_EVERYINITIATE, id, token);
		intent.putExtra("class_id", class_id);
		return request(intent);
	}

	public int guaranteeList(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_GUARANTEELIST, id, token));
	}

	public int brandIntro(String id, String token, String brand_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_BRANDINTRO, id, token);
		intent.putExtra("brand_id", brand_id);
		return request(intent);
	}

	// 社区
	public int postingList(String id, String token, String page) {
		// Paged the same way as allToys.
		Intent intent = userIntent(PoCService.WORKER_TYPE_POSTINGLIST, id, token);
		intent.putExtra("page", page);
		return request(intent);
	}

	public int cartPictures(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_CARD_CARTPICTURES, id, token));
	}

	public int rentPictures(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_CARD_RENTPICTURES, id, token));
	}

	/**
	 * comment_id names the comment to delete; the service decides whether this user may delete it.
	 */
	public int delComment(String id, String token, String comment_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_DELCOMMENT, id, token);
		intent.putExtra("comment_id", comment_id);
		return request(intent);
	}

	public int setLove(String id, String token, String posting_id) {
		// setLove and unSetLove send the same extras and differ only in worker type.
		Intent intent = userIntent(PoCService.WORKER_TYPE_SETLOVE, id, token);
		intent.putExtra("posting_id", posting_id);
		return request(intent);
	}

	public int unSetLove(String id, String token, String posting_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_UNSETLOVE, id, token);
		intent.putExtra("posting_id", posting_id);
		return request(intent);
	}

	public int posting(String id, String token, String content, String pics) {
		// pics is a single string, and this layer doesn't split it.
		Intent intent = userIntent(PoCService.WORKER_TYPE_POTING, id, token);
		intent.putExtra("content", content);
		intent.putExtra("pics", pics);
		return request(intent);
	}

	public int delPosting(String id, String token, String posting_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_DELPOTING, id, token);
		intent.putExtra("posting_id", posting_id);
		return request(intent);
	}

	/** to_id is the user the comment answers. */
	public int comment(String id, String token, String posting_id, String to_id, String content) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_COMMENT, id, token);
		intent.putExtra("posting_id", posting_id);
		intent.putExtra("to_id", to_id);
		intent.putExtra("content", content);
		return request(intent);
	}

	// 我的
	public int cardDetails(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_CARD_DETAILS, id, token));
	}

	public int loveMoney(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_LOVE_MONEY, id, token));
	}

	public int myOrder(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_MY_INDENTS, id, token));
	}

	public int feedBack(String id, String token, String content) {
		// The text goes under content, the same key that posting and comment use.
		Intent intent = userIntent(PoCService.WORKER_TYPE_MY_CONTENT, id, token);
		intent.putExtra("content", content);
		return request(intent);
	}

	/** The caller passes the old password before the new one. */
	public int resetLoginPwd(String id, String token, String old_pwd, String new_pwd) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_RESET_LOGINPWD, id, token);
		intent.putExtra("old_pwd", old_pwd);
		intent.putExtra("new_pwd", new_pwd);
		return request(intent);
	}

	/** The caller passes the old password before the new one. */
	public int resetPayPwd(String id, String token, String old_pwd, String new_pwd) {
		// Same extras as resetLoginPwd; only the worker type differs.
		Intent intent = userIntent(PoCService.WORKER_TYPE_RESET_PAYPWD, id, token);
		intent.putExtra("old_pwd", old_pwd);
		intent.putExtra("new_pwd", new_pwd);
		return request(intent);
	}

	public int editLogo(String id, String token, String logo_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_EDIT_LOGO, id, token);
		intent.putExtra("logo_id", logo_id);
		return request(intent);
	}

	public int editName(String id, String token, String name) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_EDIT_NAME, id, token);
		intent.putExtra("name", name);
		return request(intent);
	}

	// 订单
	public int unSetIndent(String id, String token, String indent_id) {
		// indent_id names the order; nothing else is sent.
		Intent intent = userIntent(PoCService.WORKER_TYPE_UNSET_INDENT, id, token);
		intent.putExtra("indent_id", indent_id);
		return request(intent);
	}

	public int setBackTime(String id, String token, String indent_id, String back_time, String type) {
		// type is sent verbatim alongside the order and its new back_time.
		Intent intent = userIntent(PoCService.WORKER_TYPE_SET_BACKTIME, id, token);
		intent.putExtra("indent_id", indent_id);
		intent.putExtra("back_time", back_time);
		intent.putExtra("type", type);
		return request(intent);
	}

	public int toPay(String id, String token, String indent_id, String money, String pwd) {
		// money and pwd are sent as the caller gives them, with no checks here.
		Intent intent = userIntent(PoCService.WORKER_TYPE_TOPAY, id, token);
		intent.putExtra("indent_id", indent_id);
		intent.putExtra("money", money);
		intent.putExtra("pwd", pwd);
		return request(intent);
	}

	public int myCarts(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_MYCARTS, id, token));
	}

	public int delCart(String id, String token, String cart_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_DEL_CART, id, token);
		intent.putExtra("cart_id", cart_id);
		return request(intent);
	}

	public int changeCart(String id, String token, String cart_id, String nums) {
		// nums goes as a string; no range check is made here.
		Intent intent = userIntent(PoCService.WORKER_TYPE_CHANGE_NUMS, id, token);
		intent.putExtra("cart_id", cart_id);
		intent.putExtra("nums", nums);
		return request(intent);
	}

	public int addAddress(String id, String token, String user_name, String user_phone,
			String zip_code, String area_id, String address) {
		// The same five fields go to editAddress, which adds address_id.
		Intent intent = userIntent(PoCService.WORKER_TYPE_ADD_ADDRESS, id, token);
		intent.putExtra("user_name", user_name);
		intent.putExtra("user_phone", user_phone);
		intent.putExtra("zip_code", zip_code);
		intent.putExtra("area_id", area_id);
		intent.putExtra("address", address);
		return request(intent);
	}

	public int editAddress(String id, String token, String user_name, String user_phone,
			String zip_code, String area_id, String address, String address_id) {
		// address_id picks the address to overwrite with the five fields.
		Intent intent = userIntent(PoCService.WORKER_TYPE_EDIT_ADDRESS, id, token);
		intent.putExtra("user_name", user_name);
		intent.putExtra("user_phone", user_phone);
		intent.putExtra("zip_code", zip_code);
		intent.putExtra("area_id", area_id);
		intent.putExtra("address", address);
		intent.putExtra("address_id", address_id);
		return request(intent);
	}

	public int privilegeIntro(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_PRIVILEGE_INFO, id, token));
	}

	/** The caller passes the pay price before the toy price. */
	public int rent(String id, String token, String address_id, String package_id,
			String total_fee, String send_time, String back_time, String nums,
			String freight_fee, String love_fund, String pay_price, String toy_price,
			String pay_type) {
		// Eleven order values follow id and token, all strings, so a value in the wrong slot isn't
		// caught here.
		Intent intent = userIntent(PoCService.WORKER_TYPE_RENT, id, token);
		intent.putExtra("address_id", address_id);
		intent.putExtra("package_id", package_id);
		intent.putExtra("total_fee", total_fee);
		intent.putExtra("send_time", send_time);
		intent.putExtra("back_time", back_time);
		intent.putExtra("nums", nums);
		intent.putExtra("freight_fee", freight_fee);
		intent.putExtra("love_fund", love_fund);
		intent.putExtra("pay_price", pay_price);
		intent.putExtra("toy_price", toy_price);
		intent.putExtra("pay_type", pay_type);
		return request(intent);
	}

	/** The freight for an area (homepage/getFreight). */
	public int newAddress(String id, String token, String area_id, String package_id) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_GETFREIGT, id, token);
		intent.putExtra("area_id", area_id);
		intent.putExtra("package_id", package_id);
		return request(intent);
	}

	// 押金
	public int getDeposit(String id, String token) {
		// Sends only the session; the reply's fields are read by the listener.
		return request(userIntent(PoCService.WORKER_TYPE_GETDEPOSIT, id, token));
	}

	public int greenPay(String id, String token, String money, String trade_num) {
		// trade_num goes with money, as in cardPay below.
		Intent intent = userIntent(PoCService.WORKER_TYPE_GREENPAY, id, token);
		intent.putExtra("money", money);
		intent.putExtra("trade_num", trade_num);
		return request(intent);
	}

	public int setDepositStatus(String id, String token) {
		return request(userIntent(PoCService.WORKER_TYPE_SETDEPOSITSTATUS, id, token));
	}

	public int applyBackDeposit(String id, String token, String content) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_APPLY_BACKDEPOSIT, id, token);
		intent.putExtra("content", content);
		return request(intent);
	}

	// 支付流水号
	public int cardChargeTn(String id, String token, String money) {
		// The three calls ending in Tn each send only money and differ only in worker type.
		Intent intent = userIntent(PoCService.WORKER_TYPE_APPLY_CARDCHARGEIN, id, token);
		intent.putExtra("money", money);
		return request(intent);
	}

	public int depositTn(String id, String token, String money) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_APPLY_DEPOSITTN, id, token);
		intent.putExtra("money", money);
		return request(intent);
	}

	public int greenPayTn(String id, String token, String money) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_APPLY_GREENPAYTN, id, token);
		intent.putExtra("money", money);
		return request(intent);
	}

	/** The card recharge paid under trade_num (super/recharge). */
	public int cardPay(String id, String token, String money, String trade_num) {
		Intent intent = userIntent(PoCService.WORKER_TYPE_CARD_PAY, id, token);
		intent.putExtra("money", money);
		intent.putExtra("trade_num", trade_num);
		return request(intent);
	}
}
