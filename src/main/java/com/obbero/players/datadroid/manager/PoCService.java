/*
 * Runs one background request per incoming Intent by reading an integer worker type from the
 * Intent's extras and handing the whole Intent to the matching worker's static method. Each worker
 * returns a result that is passed to sendSuccess together with the original Intent. Any exception
 * thrown by a worker is logged and turned into a failure reply: sendConnexionFailure for
 * connection-related exceptions and sendDataFailure for parsing and other runtime problems.
 * Workers share no state through this class beyond the Intent each call receives. Adding a request
 * means adding a constant, an import and a case here, in the places the marker comments bracket.
 */
package com.obbero.players.datadroid.manager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.worker.AboutAndroidWorker;
import com.obbero.players.worker.AddressWorker;
import com.obbero.players.worker.AllToysWorker;
import com.obbero.players.worker.AndroidVersionWorker;
import com.obbero.players.worker.ApplyBackDepositWorker;
import com.obbero.players.worker.BrandIntroWorker;
import com.obbero.players.worker.CardChargeInWorker;
import com.obbero.players.worker.CartPicturesWorder;
import com.obbero.players.worker.CartWorker;
import com.obbero.players.worker.CommentWorder;
import com.obbero.players.worker.DePositTnWorker;
import com.obbero.players.worker.DelCommentWorder;
import com.obbero.players.worker.DelPostingWorder;
import com.obbero.players.worker.EveryAgeWorker;
import com.obbero.players.worker.EveryInitiateWorker;
import com.obbero.players.worker.EverystageWorker;
import com.obbero.players.worker.GetDefaultaAddressWorker;
import com.obbero.players.worker.GetDepositWorder;
import com.obbero.players.worker.GetPwdCodeWorker;
import com.obbero.players.worker.GetPwdWorker;
import com.obbero.players.worker.GetRegisterCodeWorker;
import com.obbero.players.worker.GreenPayTnWorker;
import com.obbero.players.worker.GreenPayWorker;
import com.obbero.players.worker.GuaranteeWorker;
import com.obbero.players.worker.IndentsWorker;
import com.obbero.players.worker.IndexWorker;
import com.obbero.players.worker.LoginWorker;
import com.obbero.players.worker.LovesWorker;
import com.obbero.players.worker.PlayListWorker;
import com.obbero.players.worker.PlayNecessityWorker;
import com.obbero.players.worker.PlayWorker;
import com.obbero.players.worker.PostingListWorker;
import com.obbero.players.worker.PostingWorder;
import com.obbero.players.worker.ProtocolWorker;
import com.obbero.players.worker.RegisterWorker;
import com.obbero.players.worker.RentAgreementWorker;
import com.obbero.players.worker.RentPicturesWorder;
import com.obbero.players.worker.SearchWorker;
import com.obbero.players.worker.SetDepositStatusWorker;
import com.obbero.players.worker.SetLoveWorder;
import com.obbero.players.worker.StartWorker;
import com.obbero.players.worker.SuperVipOrderWorder;
import com.obbero.players.worker.SuperVipWorker;
import com.obbero.players.worker.ToyDetailWorker;
import com.obbero.players.worker.ToyPKDetailWorker;
import com.obbero.players.worker.ToyPKLoveWorker;
import com.obbero.players.worker.ToyPKMoonWorker;
import com.obbero.players.worker.ToyPKPartyWorker;
import com.obbero.players.worker.UnSetLoveWorder;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/**
 * Acts as the dispatcher subclass of WorkerService. It overrides only onHandleIntent, and every
 * reply goes through the three inherited send methods, always with the triggering Intent as the
 * first argument.
 */
public class PoCService extends WorkerService {

	/**
	 * Tag for every Log.e call below. It is built from the class's simple name, so renaming the
	 * class changes the tag.
	 */
	private static final String LOG_TAG = PoCService.class.getSimpleName();

	/**
	 * Passed unchanged to the WorkerService constructor. This class reads it nowhere else.
	 */
	private static final int MAX_THREADS = 5;

	// --> Add worker types here

	public static final int WORKER_TYPE_START = 0;
	/**
	 * Worker type codes are the values callers put in the workerType extra. Each constant appears
	 * as a case label in onHandleIntent, so two constants with the same value would stop the
	 * switch from compiling. No constant uses -1, which is the value read when the extra is
	 * missing. The values 0 through 42 run without gaps.
	 */
	public static final int WORKER_TYPE_LOGIN = 1;
	public static final int WORKER_TYPE_GETREGISTERCODE = 2;
	public static final int WORKER_TYPE_REGISTER = 3;
	public static final int WORKER_TYPE_GETPWDCODE = 4;
	public static final int WORKER_TYPE_GETPWD = 5;
	public static final int WORKER_TYPE_PROTOCOL = 6;
	public static final int WORKER_TYPE_INDEX = 7;
	public static final int WORKER_TYPE_SEARCH = 8;
	public static final int WORKER_TYPE_ALLTOYS = 9;
	public static final int WORKER_TYPE_TOYPKMOONLIST = 10;
	public static final int WORKER_TYPE_TOYKMLOVELIST = 11;
	public static final int WORKER_TYPE_TOYKMPARTYLIST = 12;
	public static final int WORKER_TYPE_TOYKMDETAILSLIST = 13;
	public static final int WORKER_TYPE_CARTLIST = 14;
	public static final int WORKER_TYPE_RENTAGREEMENT = 15;
	public static final int WORKER_TYPE_TOYDETAIL = 16;
	public static final int WORKER_TYPE_GETDEFAULTADDRESS = 17;
	public static final int WORKER_TYPE_ABOUTANDROID = 18;
	public static final int WORKER_TYPE_ANDROIDVERSION = 19;
	public static final int WORKER_TYPE_ADDRESS = 20;
	public static final int WORKER_TYPE_LOVES = 21;
	public static final int WORKER_TYPE_INDENTS = 22;
	public static final int WORKER_TYPE_PLAYLIST = 23;
	public static final int WORKER_TYPE_PLAYNECESSITY = 24;
	public static final int WORKER_TYPE_EVERYSTAGE = 25;
	public static final int WORKER_TYPE_EVERYAGE = 26;
	public static final int WORKER_TYPE_EVERYINITIATE = 27;
	public static final int WORKER_TYPE_GUARANTEELIST = 28;
	public static final int WORKER_TYPE_BRANDINTRO = 29;
	public static final int WORKER_TYPE_POSTINGLIST = 30;
	public static final int WORKER_TYPE_CARD_CARTPICTURES = 31;
	public static final int WORKER_TYPE_CARD_RENTPICTURES = 32;
	public static final int WORKER_TYPE_DELCOMMENT = 33;
	public static final int WORKER_TYPE_SETLOVE = 34;
	public static final int WORKER_TYPE_UNSETLOVE = 35;
	public static final int WORKER_TYPE_POTING = 36;
	public static final int WORKER_TYPE_DELPOTING = 37;
	public static final int WORKER_TYPE_COMMENT = 38;
	public static final int WORKER_TYPE_APPLY_CARDCHARGEIN = 39;
	public static final int WORKER_TYPE_APPLY_GREENPAYTN = 40;
	public static final int WORKER_TYPE_APPLY_DEPOSITTN = 41;
	public static final int WORKER_TYPE_PLAYS = 42;
	
	/**
	 * Codes 80 through 90 skip 43–79. They all route to different static methods of SuperVipWorker
	 * instead of one start method. A new code placed in the gap needs no renumbering of these.
	 */
	public static final int WORKER_TYPE_CARD_DETAILS = 80;
	public static final int WORKER_TYPE_CARD_PAY = 81;
	public static final int WORKER_TYPE_LOVE_MONEY = 82;
	public static final int WORKER_TYPE_ADDRESS_MANAGER = 83;
	public static final int WORKER_TYPE_SELECT_LOCATION = 84;
	public static final int WORKER_TYPE_MY_INDENTS = 85;
	public static final int WORKER_TYPE_MY_CONTENT = 86;
	public static final int WORKER_TYPE_RESET_LOGINPWD = 87;
	public static final int WORKER_TYPE_RESET_PAYPWD = 88;
	public static final int WORKER_TYPE_EDIT_LOGO = 89;
	public static final int WORKER_TYPE_EDIT_NAME = 90;
	
	//订单详情开始
	public static final int WORKER_TYPE_UNSET_INDENT = 91;
	/**
	 * Codes 91 through 101 (starting with UNSET_INDENT just above) all dispatch to static methods
	 * of SuperVipOrderWorder, one method per code.
	 */
	public static final int WORKER_TYPE_SET_BACKTIME = 92;
	public static final int WORKER_TYPE_TOPAY = 93;
	public static final int WORKER_TYPE_MYCARTS = 94;
	public static final int WORKER_TYPE_DEL_CART = 95;
	public static final int WORKER_TYPE_CHANGE_NUMS = 96;
	public static final int WORKER_TYPE_ADD_ADDRESS = 97;
	public static final int WORKER_TYPE_EDIT_ADDRESS = 98;
	public static final int WORKER_TYPE_PRIVILEGE_INFO = 99;
	public static final int WORKER_TYPE_RENT = 100;
	public static final int WORKER_TYPE_GETFREIGT = 101;
	//订单详情结束
	
	//押金管理开始
	public static final int WORKER_TYPE_GETDEPOSIT = 102;
	/**
	 * Codes 102 through 105 (starting with GETDEPOSIT just above) dispatch to four separate
	 * single-purpose workers, each through its own start method.
	 */
	public static final int WORKER_TYPE_GREENPAY = 103;
	public static final int WORKER_TYPE_SETDEPOSITSTATUS = 104;
	public static final int WORKER_TYPE_APPLY_BACKDEPOSIT = 105;
	// <-- Add worker types here

	public PoCService() {

		// The only constructor takes no arguments and forwards MAX_THREADS, so the thread setting
		// cannot be changed per instance.
		super(MAX_THREADS);
	}

	/**
	 * Called once per Intent delivered to the service. The worker call, the reply and any error
	 * handling all happen inside this one invocation, so a slow worker keeps this call busy until
	 * it returns or throws.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// If the Intent carries no workerType extra, taskId becomes -1.
		int taskId = intent.getIntExtra(
				"com.foxykeep.datadroid.extras.workerType", -1);

		try {
			// There is no default branch. An unknown code, including -1 from a missing extra,
			// matches no case and leaves the method without calling any send method, so the caller
			// gets no reply at all. For example, an Intent carrying 82 runs
			// SuperVipWorker.loveMoney and then sendSuccess, while one carrying 50 does nothing.
			switch (taskId) {

			// --> Add the tasks to process here
				
			case WORKER_TYPE_START:
				// Every case follows the same pattern: the worker receives the full Intent and
				// reads its own parameters from it. Its return value goes straight into
				// sendSuccess. If the worker throws, sendSuccess is skipped and control jumps to
				// the matching catch below.
				sendSuccess(intent, StartWorker.start(intent));
				break;

			case WORKER_TYPE_LOGIN:
				sendSuccess(intent, LoginWorker.start(intent));
				break;

			case WORKER_TYPE_GETREGISTERCODE:
				sendSuccess(intent, GetRegisterCodeWorker.start(intent));
				break;

			case WORKER_TYPE_REGISTER:
				sendSuccess(intent, RegisterWorker.start(intent));
				break;

			case WORKER_TYPE_GETPWDCODE:
				sendSuccess(intent, GetPwdCodeWorker.start(intent));
				break;

			case WORKER_TYPE_GETPWD:
				sendSuccess(intent, GetPwdWorker.start(intent));
				break;

			case WORKER_TYPE_PROTOCOL:
				sendSuccess(intent, ProtocolWorker.start(intent));
				break;

			case WORKER_TYPE_INDEX:
				sendSuccess(intent, IndexWorker.start(intent));
				break;

			case WORKER_TYPE_SEARCH:
				sendSuccess(intent, SearchWorker.start(intent));
				break;

			case WORKER_TYPE_ALLTOYS:
				sendSuccess(intent, AllToysWorker.start(intent));
				break;

			case WORKER_TYPE_TOYPKMOONLIST:
				// The four constants spelled TOYPK or TOYKM all route to ToyPK workers. The
				// routing comes from the case label values, not from the spelling of the constant
				// names.
				sendSuccess(intent, ToyPKMoonWorker.start(intent));
				break;

			case WORKER_TYPE_TOYKMLOVELIST:
				sendSuccess(intent, ToyPKLoveWorker.start(intent));
				break;

			case WORKER_TYPE_TOYKMPARTYLIST:
				sendSuccess(intent, ToyPKPartyWorker.start(intent));
				break;

			case WORKER_TYPE_TOYKMDETAILSLIST:
				sendSuccess(intent, ToyPKDetailWorker.start(intent));
				break;

			case WORKER_TYPE_CARTLIST:
				sendSuccess(intent, CartWorker.start(intent));
				break;

			case WORKER_TYPE_RENTAGREEMENT:
				sendSuccess(intent, RentAgreementWorker.start(intent));
				break;

			case WORKER_TYPE_TOYDETAIL:
				sendSuccess(intent, ToyDetailWorker.start(intent));
				break;

			case WORKER_TYPE_GETDEFAULTADDRESS:
				sendSuccess(intent, GetDefaultaAddressWorker.start(intent));
				break;

			case WORKER_TYPE_ABOUTANDROID:
				sendSuccess(intent, AboutAndroidWorker.start(intent));
				break;

			case WORKER_TYPE_ANDROIDVERSION:
				sendSuccess(intent, AndroidVersionWorker.start(intent));
				break;

			case WORKER_TYPE_ADDRESS:
				sendSuccess(intent, AddressWorker.start(intent));
				break;

			case WORKER_TYPE_LOVES:
				sendSuccess(intent, LovesWorker.start(intent));
				break;

			case WORKER_TYPE_INDENTS:
				sendSuccess(intent, IndentsWorker.start(intent));
				break;
				
			case WORKER_TYPE_PLAYLIST:
				sendSuccess(intent, PlayListWorker.start(intent));
				break;

			case WORKER_TYPE_PLAYNECESSITY:
				sendSuccess(intent, PlayNecessityWorker.start(intent));
				break;

			case WORKER_TYPE_EVERYSTAGE:
				sendSuccess(intent, EverystageWorker.start(intent));
				break;

			case WORKER_TYPE_EVERYAGE:
				sendSuccess(intent, EveryAgeWorker.start(intent));
				break;

			case WORKER_TYPE_EVERYINITIATE:
				sendSuccess(intent, EveryInitiateWorker.start(intent));
				break;
				
			case WORKER_TYPE_GUARANTEELIST:
				sendSuccess(intent, GuaranteeWorker.start(intent));
				break;

			case WORKER_TYPE_BRANDINTRO:
				sendSuccess(intent, BrandIntroWorker.start(intent));
				break;

			case WORKER_TYPE_POSTINGLIST:
				sendSuccess(intent, PostingListWorker.start(intent));
				break;
			
			case WORKER_TYPE_CARD_CARTPICTURES:
				// CartPicturesWorder and RentPicturesWorder are reached through constants that
				// carry a CARD_ prefix. Only the mapping in this switch ties each code to its
				// worker.
				sendSuccess(intent, CartPicturesWorder.start(intent));
				break;
				
			case WORKER_TYPE_CARD_RENTPICTURES:
				sendSuccess(intent, RentPicturesWorder.start(intent));
				break;
			case WORKER_TYPE_DELCOMMENT:
				sendSuccess(intent, DelCommentWorder.start(intent));
				break;
			case WORKER_TYPE_SETLOVE:
				sendSuccess(intent, SetLoveWorder.start(intent));
				break;
			case WORKER_TYPE_UNSETLOVE:
				sendSuccess(intent, UnSetLoveWorder.start(intent));
				break;
			case WORKER_TYPE_POTING:
				sendSuccess(intent, PostingWorder.start(intent));
				break;
			case WORKER_TYPE_DELPOTING:
				sendSuccess(intent, DelPostingWorder.start(intent));
				break;
			case WORKER_TYPE_COMMENT:
				sendSuccess(intent, CommentWorder.start(intent));
				break;
			case WORKER_TYPE_APPLY_CARDCHARGEIN:
				sendSuccess(intent, CardChargeInWorker.start(intent));
				break;
			case WORKER_TYPE_APPLY_GREENPAYTN:
				sendSuccess(intent, GreenPayTnWorker.start(intent));
				break;
			case WORKER_TYPE_APPLY_DEPOSITTN:
				sendSuccess(intent, DePositTnWorker.start(intent));
				break;
			case WORKER_TYPE_PLAYS:
				sendSuccess(intent, PlayWorker.start(intent));
				break;
				
			case WORKER_TYPE_CARD_DETAILS:
				// From here to code 90, a single class serves many codes. Each case must call the
				// matching SuperVipWorker method, because calling the wrong one would still
				// compile and return some other request's result.
				sendSuccess(intent, SuperVipWorker.cardDetails(intent));
				break;
			case WORKER_TYPE_CARD_PAY:
				sendSuccess(intent, SuperVipWorker.cardPay(intent));
				break;
			case WORKER_TYPE_LOVE_MONEY:
				sendSuccess(intent, SuperVipWorker.loveMoney(intent));
				break;
			case WORKER_TYPE_ADDRESS_MANAGER:
				sendSuccess(intent, SuperVipWorker.addressManager(intent));
				break;
			case WORKER_TYPE_SELECT_LOCATION:
				sendSuccess(intent, SuperVipWorker.selectLocation(intent));
				break;
			case WORKER_TYPE_MY_INDENTS:
				// MY_INDENTS calls myOrder and MY_CONTENT calls feedback. When tracing a request,
				// follow the method invoked here rather than the constant's name.
				sendSuccess(intent, SuperVipWorker.myOrder(intent));
				break;
			case WORKER_TYPE_MY_CONTENT:
				sendSuccess(intent, SuperVipWorker.feedback(intent));
				break;
			case WORKER_TYPE_RESET_LOGINPWD:
				sendSuccess(intent, SuperVipWorker.resetLoginPwd(intent));
				break;
			case WORKER_TYPE_RESET_PAYPWD:
				sendSuccess(intent, SuperVipWorker.resetPayPwd(intent));
				break;
			case WORKER_TYPE_EDIT_LOGO:
				sendSuccess(intent, SuperVipWorker.editLogo(intent));
				break;
			case WORKER_TYPE_EDIT_NAME:
				sendSuccess(intent, SuperVipWorker.editName(intent));
				break;
			//订单详情开始	
			case WORKER_TYPE_UNSET_INDENT://取消订单
				// Same per-method pattern as above, now with SuperVipOrderWorder. For example,
				// code 96 (CHANGE_NUMS) calls changeCart, not a method named after the constant.
				sendSuccess(intent, SuperVipOrderWorder.unSetIndent(intent));
				break;
			case WORKER_TYPE_SET_BACKTIME://设置归还时间
				sendSuccess(intent, SuperVipOrderWorder.setBackTime(intent));
				break;
			case WORKER_TYPE_TOPAY://立即支付
				sendSuccess(intent, SuperVipOrderWorder.toPay(intent));
				break;
			case WORKER_TYPE_MYCARTS://我的购物车
				sendSuccess(intent, SuperVipOrderWorder.myCarts(intent));
				break;
			case WORKER_TYPE_DEL_CART://删除购物车
				sendSuccess(intent, SuperVipOrderWorder.delCart(intent));
				break;
			case WORKER_TYPE_CHANGE_NUMS://修改个数
				sendSuccess(intent, SuperVipOrderWorder.changeCart(intent));
				break;
			case WORKER_TYPE_ADD_ADDRESS://新增收藏地址
				sendSuccess(intent, SuperVipOrderWorder.addAddress(intent));
				break;
			case WORKER_TYPE_EDIT_ADDRESS://修改收藏地址
				sendSuccess(intent, SuperVipOrderWorder.editAddress(intent));
				break;		
			case WORKER_TYPE_PRIVILEGE_INFO://商品信息
				// PRIVILEGE_INFO is served by privilegeIntro on the same order worker.
				sendSuccess(intent, SuperVipOrderWorder.privilegeIntro(intent));
				break;	
			case WORKER_TYPE_RENT://立即租用
				sendSuccess(intent, SuperVipOrderWorder.rent(intent));
				break;	
			case WORKER_TYPE_GETFREIGT://运费计算
				sendSuccess(intent, SuperVipOrderWorder.getFreight(intent));
				break;	
			//订单详情结束
			//押金管理开始
			case  WORKER_TYPE_GETDEPOSIT://查询押金信息
				// Codes 102 to 104 (GETDEPOSIT, GREENPAY and SETDEPOSITSTATUS) each use a
				// dedicated worker class through its start method, like the codes below 43.
				sendSuccess(intent, GetDepositWorder.start(intent));
				break;
			case  WORKER_TYPE_GREENPAY://生成流水号
				sendSuccess(intent, GreenPayWorker.start(intent));
				break;
			case  WORKER_TYPE_SETDEPOSITSTATUS://修改押金状态
				sendSuccess(intent, SetDepositStatusWorker.start(intent));
				break;
			//押金完毕
			case  WORKER_TYPE_APPLY_BACKDEPOSIT://订单详情退还押金
				// ApplyBackDepositWorker has its own code, 105, after the block of deposit codes.
				sendSuccess(intent, ApplyBackDepositWorker.start(intent));
				break;
			// <-- Add the tasks to process here
			}
		} catch (IllegalStateException e) {
			// This handler must stay above the RuntimeException handler, because
			// IllegalStateException is a RuntimeException subclass and Java rejects a catch that
			// an earlier one already covers. Placed here, it is reported as a connection failure
			// instead of a data failure.
			Log.e(LOG_TAG, "IllegalStateException", e);
			sendConnexionFailure(intent, null);
		} catch (URISyntaxException e) {
			// A malformed request URI raised by a worker is treated as a connection failure, with
			// no result data attached.
			Log.e(LOG_TAG, "URISyntaxException", e);
			sendConnexionFailure(intent, null);
		} catch (RestClientException e) {
			Log.e(LOG_TAG, "RestClientException", e);
			// This is the only failure path that sends data back. The exception's error status is
			// stored under the key errorStatus, so the receiver can tell apart server-side
			// statuses that would otherwise all look like the same connection failure.
			Bundle resultData = new Bundle();
			resultData.putInt("errorStatus",
					e.getErrorStatus());
			sendConnexionFailure(intent, resultData);
		} catch (ParserConfigurationException e) {
			Log.e(LOG_TAG, "ParserConfigurationException", e);
			// Parser setup failures are reported as data failures rather than connection failures,
			// even though they occur before any response is read.
			sendDataFailure(intent, null);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "JSONException", e);
			// Malformed or unexpected JSON in a response also yields a data failure with no extra
			// data.
			sendDataFailure(intent, null);
		} catch (RuntimeException e) {
			// Catches every unchecked exception not caught above, such as a NullPointerException
			// inside a worker. All of them become a data failure, so a coding error in a worker
			// looks to the caller like bad data rather than a crash.
			Log.e(LOG_TAG, "RuntimeException", e);
			sendDataFailure(intent, null);
		} catch (IOException e) {
			// Unlike the other handlers, this one prints the stack trace to standard error instead
			// of logging it through Log.e with LOG_TAG, so it will not appear under this class's
			// tag. The caller still receives a connection failure with no data.
			e.printStackTrace();
			sendConnexionFailure(intent, null);
		}
	}
}
