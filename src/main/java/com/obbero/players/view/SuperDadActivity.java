/*
 * Shows a paged feed of posts in a pull-to-refresh list and lets the user like, comment on, delete
 * and share them, sending each action through PoCRequestManager and handling the answers in
 * onRequestFinished, which tells requests apart by the stored request ids. Taps on a list item
 * arrive through the adapter callbacks showPopupWindow, showCommentPop and deletePosting, which
 * store the tapped view's tag in circleUtil. Later button clicks and server answers read that same
 * circleUtil and postingList, so they act on the item tapped last. Likes and post deletions change
 * the local list at once, before the server replies, while new comments and comment deletions
 * change it only when the reply reports state 1. Sharing goes through ShareSDK, whose callbacks
 * reach the screen through a Handler.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obbero.cm.afinal.annotation.view.FinalBitmap;
import com.obbero.cm.restfull.service.WorkerService;
import com.obbero.players.city.Application;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.XListView;
import com.obbero.players.myview.XListView.IXListViewListener;
import com.obbero.players.neterror.NetworkErrorLog;
import com.obbero.players.util.BitmapUtil;
import com.obbero.players.util.NetUtil;
import com.obbero.players.util.StringUtil;
import com.obbero.players.util.ToastUtil;
import com.obbero.players.view.adapter.SuperDadListItemAdapter;
import com.obbero.players.view.adapter.SuperDadListItemAdapter.BobyCircleUtil;
import com.obbero.players.view.adapter.SuperDadListItemAdapter.ItemReView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own adapter callback, click listener, request listener, list pull listener
 * and share listener, so all of these events meet in the fields below.
 */
public class SuperDadActivity extends Activity implements ItemReView, OnClickListener, OnRequestFinishedListener, IXListViewListener, PlatformActionListener {
	private ImageView iv_super_dad_release;
	private XListView superXListView;
	private PoCRequestManager mRequestManager = null;
	/**
	 * Last page number merged into postingList: 1 after a first load or refresh, raised by one for
	 * each load-more page that arrives.
	 */
	private int currentPage;
	/**
	 * Each request id field holds what the manager returned for the latest request of its kind;
	 * onRequestFinished compares the finished id against them to pick a branch.
	 */
	private int getPostingRequestId;
	private int getPostingLoadRequestId;
	private int getSetLoveRequestId;
	private int getUnSetLoveRequestId;
	private SuperDadListItemAdapter listAdapter;
	/**
	 * Posts from the server: each entry holds an "info" map (read for "id", "is_love" and
	 * "love_nums") and a "commentsList" of maps keyed "cuser_id", "cid" and others; local changes
	 * are made in place and then pushed to the adapter.
	 */
	private ArrayList<Map<String, Object>> postingList;
	private FinalBitmap fb;
	private View popupwindowView;
	private PopupWindow mPop;
	/**
	 * Tag of the item view tapped last, giving the post index (position), the comment index
	 * (commentPos, -1 for the post itself) and the item view; read by later clicks and replies.
	 */
	private BobyCircleUtil circleUtil;
	private PopupWindow commentPop;
	private View commentPopMenu;
	private Map<String, Object> infoMap;
	private String postingid;
	private EditText et_super_boby_comment;
	private int getCommentRequestId;
	/**
	 * Comments of the post whose comment was last tapped in showCommentPop; the delete dialog and
	 * the delete-comment reply index into it with circleUtil.commentPos.
	 */
	private ArrayList<Map<String, String>> commentsList;
	private ImageView iv_xwj_online;
	private int getDelCommentRequestId;
	private AlertDialog commentDialog;
	private int getDelPostingRequestId;
	
	private PopupWindow pwShare;
	/**
	 * Share link used by all four platforms; UserInfoBean.id is appended once, when the activity
	 * object is constructed.
	 */
	private String shareUrl = "http://203.0.113.10/index.php?r=default/circle/sharePage&id=" + UserInfoBean.id;
	private Button take_sina;
	private Button take_qq;
	private Button take_tenenct;
	private Button take_wechat;
	private Button take_cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_dad);
		initView();
	}
	/**
	 * Turns on both pull directions so onRefresh and onLoadMore can fire, wires the two header
	 * icons, then asks for page 1 through netOperate.
	 */
	private void initView(){
		// 添加activity到集合里
		Application.getInstance().addActivity(this);
		mRequestManager = PoCRequestManager.from(this);
		fb = FinalBitmap.create(this);
		currentPage = 1;
		ShareSDK.initSDK(this);
		
		iv_xwj_online = (ImageView) findViewById(R.id.iv_xwj_online);
		iv_super_dad_release = (ImageView) findViewById(R.id.iv_super_dad_release);
		superXListView = (XListView) findViewById(R.id.list_super_dad_view);
		superXListView.setXListViewListener(this);
		// 加载更多
		superXListView.setPullLoadEnable(true);
		// 下拉刷新
		superXListView.setPullRefreshEnable(true);
		addListener();
		netOperate();
	}
	
	/**
	 * 创建popupwindow
	 */
	private void initPopMenu() {
		// Built once and reused for every item; the popup itself does not know its item, so its
		// buttons rely on circleUtil set in showPopupWindow.
		if (mPop == null) {
			popupwindowView = this.getLayoutInflater().inflate(
					R.layout.activity_super_dad_item_popup, null);
			TextView tv_super_dad_item_popup_fenxiang = (TextView) popupwindowView
					.findViewById(R.id.tv_super_dad_item_popup_fenxiang);
			TextView tv_super_dad_item_popup_pinglun = (TextView) popupwindowView
					.findViewById(R.id.tv_super_dad_item_popup_pinglun);
			TextView iv_super_dad_item_popup_zan = (TextView) popupwindowView
					.findViewById(R.id.iv_super_dad_item_popup_zan);
			tv_super_dad_item_popup_fenxiang.setOnClickListener(this);
			tv_super_dad_item_popup_pinglun.setOnClickListener(this);
			iv_super_dad_item_popup_zan.setOnClickListener(this);

			mPop = new PopupWindow(popupwindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// PopupWindow handles outside touches and the back key through its background, so an
			// empty drawable together with the two flags lets a tap elsewhere close it.
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setOutsideTouchable(true);
			mPop.setFocusable(true);	
		}
	}
	/**
	 * 评论ＰＯＰ
	 */
	private void initCommentPopMenu() {
		// Built lazily on first use and kept, so the EditText field keeps pointing at the same
		// view for the comment button and the comment reply.
		if (commentPop == null) {
			commentPopMenu = this.getLayoutInflater().inflate(
					R.layout.activity_super_boby_comment_comment, null);
			Button btn_super_boby_comment = (Button) commentPopMenu
					.findViewById(R.id.btn_super_boby_comment);
			et_super_boby_comment = (EditText) commentPopMenu
					.findViewById(R.id.et_super_boby_comment);
			btn_super_boby_comment.setOnClickListener(this);
			
			commentPop = new PopupWindow(commentPopMenu,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// These modes let the keyboard open for the text box and let the popup's window resize
			// for it instead of being covered.
			commentPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			commentPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			commentPop.setWidth(LayoutParams.MATCH_PARENT);
			commentPop.setHeight(LayoutParams.WRAP_CONTENT);
			commentPop.setBackgroundDrawable(new BitmapDrawable());
			commentPop.setOutsideTouchable(true);
			commentPop.setFocusable(true);	
		}
	}
	/**
	 * 网络操作
	 */
	private void netOperate() {
		// Only the first load and the post-release reload go through this check; with no network a
		// toast is shown and nothing is requested.
		int result = NetUtil.getNetworkState(this);
		if (result != NetUtil.NETWORK_NONE) {
			// Reusing getPostingRequestId means the answer is handled as a first load, replacing
			// the whole list and adapter.
			getPostingRequestId = mRequestManager.postingList(UserInfoBean.id, UserInfoBean.token, ""+currentPage);
		} else {
			NetUtil.setNetworkToast(this);
		}
	}
	/**
	 * 发布返回数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned intent whose "isRe" equals "1" resets to page 1 and reloads, so the list is
		// rebuilt from the first page after a post is released.
		if (data != null && data.getStringExtra("isRe").equals("1")) {
			//发布成功
			currentPage = 1;
			netOperate();
		}
	}
	/**
	 * Request code passed when opening SuperDadReleaseActivity for a result.
	 */
	private int ACTIVITY_DEFUALT = 1;
	private void addListener() {
		iv_super_dad_release.setOnClickListener(this);
		iv_xwj_online.setOnClickListener(this);
	}
	/**
	 * 弹出popWindow
	 */
	@Override
	public void showPopupWindow(View v) {
		// Setting commentPos to -1 marks that a comment sent from this menu is on the post itself,
		// so onClick keeps the current user's id as to_id.
		initPopMenu();
		circleUtil = (BobyCircleUtil) v.getTag();
		circleUtil.commentPos = -1;
		int[] location = new int[2];
        v.getLocationOnScreen(location);
		mPop.showAsDropDown(v,0,0);
	}
	/**
	 * 评论ＰＯＰ
	 * 
	 */
	@Override
	public void showCommentPop(View v) {
		// The tag must carry a valid commentPos here, since it indexes the post's commentsList;
		// the field is kept for the delete dialog and its reply.
		circleUtil = (BobyCircleUtil) v.getTag();
		commentsList = (ArrayList<Map<String, String>>) postingList.get(circleUtil.position).get("commentsList");
		String to_id = commentsList.get(circleUtil.commentPos).get("cuser_id");
		// Someone else's comment opens the reply box; the user's own comment opens a two-item
		// dialog handled by commentDialogListener.
		if (!to_id.equals(UserInfoBean.id)) {
			initCommentPopMenu();
			commentPop.showAtLocation((View) findViewById(R.id.super_dad), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		} else {
			commentDialog = new AlertDialog.Builder(this).setTitle("请选择").setItems(new String[]{"删除","取消"}, commentDialogListener).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xwj_online:
			StringUtil.startKeFuChat(this);
			break;
		case R.id.btn_super_boby_comment:// 评论
			// The target post comes from circleUtil, set by the last item menu or comment tap.
			infoMap = (Map<String, Object>) postingList.get(circleUtil.position).get("info");
			postingid = (String) infoMap.get("id");
			String to_id = UserInfoBean.id;// 被评论用户的id,不是做评论的用户id
			// Example: replying to comment 2 of post 0 takes cuser_id from that comment's map;
			// from the item menu commentPos is -1 and to_id stays the user's own id.
			if (circleUtil.commentPos != -1) {
				@SuppressWarnings("unchecked")
				ArrayList<Map<String, String>> commentsList = (ArrayList<Map<String, String>>) (postingList
						.get(circleUtil.position).get("commentsList"));
				Map<String, String> tempMap = commentsList
						.get(circleUtil.commentPos);
				if (tempMap != null) {
					to_id = tempMap.get("cuser_id");
				}
			}
			// The text is sent as typed; the box is cleared and closed only when the comment reply
			// comes back.
			String commentContext = et_super_boby_comment.getText().toString();// 评论内容
			getCommentRequestId = mRequestManager.comment(UserInfoBean.id,
					UserInfoBean.token, postingid, to_id, commentContext);
			break;
		case R.id.iv_super_dad_release:
			// 发布
			Intent releaseIntent = new Intent(this,SuperDadReleaseActivity.class);
			startActivityForResult(releaseIntent,ACTIVITY_DEFUALT);
			break;
		case R.id.iv_super_dad_item_popup_zan:
			// 点赞
			infoMap = (Map<String, Object>) postingList.get(circleUtil.position).get("info");
			postingid = (String) infoMap.get("id");
			TextView tv_super_dad_item_zan_sum = (TextView) circleUtil.view.findViewById(R.id.tv_super_dad_item_zan_sum);
			// Optimistic toggle: with is_love "0" and love_nums "5", setLove is sent, the label
			// shows 6 and the map becomes "6" and "1"; a second tap sends unSetLove and goes back
			// to 5 and "0".
			if (infoMap.get("is_love").toString().equals("0")) {
				getSetLoveRequestId = mRequestManager.setLove(UserInfoBean.id, UserInfoBean.token, postingid);
				int oldLoveNum = Integer.parseInt(""+infoMap.get("love_nums"));
				oldLoveNum = oldLoveNum + 1;
				tv_super_dad_item_zan_sum.setText(oldLoveNum + "");
				infoMap.put("love_nums",oldLoveNum + "");
				infoMap.put("is_love","1");
				// Because the map was changed in place, refreshing from postingList redraws the
				// item with the new values; the server reply later only shows a toast.
				listAdapter.refreshData(postingList);
			} else {
				getUnSetLoveRequestId = mRequestManager.unSetLove(UserInfoBean.id, UserInfoBean.token, postingid);
				int oldLoveNum = Integer.parseInt(""+infoMap.get("love_nums"));
				oldLoveNum = oldLoveNum - 1;
				tv_super_dad_item_zan_sum.setText(oldLoveNum + "");
				infoMap.put("love_nums",oldLoveNum + "");
				infoMap.put("is_love","0");
				listAdapter.refreshData(postingList);
			}
			mPop.dismiss();
			break;
		case R.id.tv_super_dad_item_popup_pinglun:
			// 评论
			initCommentPopMenu();
			mPop.dismiss();
			// commentPos is still -1 from showPopupWindow, so the comment sent from this box goes
			// to the post.
			commentPop.showAtLocation((View) findViewById(R.id.super_dad), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_super_dad_item_popup_fenxiang:
			mPop.dismiss();
			// The share popup is inflated anew on every share tap; its five buttons call back into
			// this same onClick.
			View viewShare=this.getLayoutInflater().inflate(R.layout.share_change_img, null);
			pwShare=new PopupWindow(viewShare, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			take_cancel=(Button) viewShare.findViewById(R.id.take_cancel);
			take_wechat=(Button) viewShare.findViewById(R.id.take_wechat);
			take_tenenct=(Button) viewShare.findViewById(R.id.take_tenenct);
			take_qq=(Button) viewShare.findViewById(R.id.take_qq);
			take_sina=(Button) viewShare.findViewById(R.id.take_sina);
			take_cancel.setOnClickListener(this);
			take_wechat.setOnClickListener(this);
			take_tenenct.setOnClickListener(this);
			take_qq.setOnClickListener(this);
			take_sina.setOnClickListener(this);
			pwShare.setBackgroundDrawable(new BitmapDrawable());
			pwShare.setOutsideTouchable(true);
			pwShare.setWidth(LayoutParams.MATCH_PARENT);
			pwShare.setHeight(LayoutParams.WRAP_CONTENT);
			pwShare.setFocusable(true);
			pwShare.setAnimationStyle(R.style.PopupAnimation);
			pwShare.showAtLocation((View) findViewById(R.id.super_dad), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Each platform button closes the share popup, then builds and sends that platform's
		// share.
		case R.id.take_wechat:
			pwShare.dismiss();
			shareWeChat();
			break;
		case R.id.take_qq:
			pwShare.dismiss();
			shareQQ();
			break;
		case R.id.take_sina:
			pwShare.dismiss();
			shareSinaWeibo();
			break;
		case R.id.take_tenenct:
			pwShare.dismiss();
			shareTencentWeibo();
			break;
		case R.id.take_cancel:
			pwShare.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * 分享QQ空间
	 */
	private void shareQQ() {
		pwShare.dismiss();
		Platform.ShareParams spZone = new Platform.ShareParams();
		spZone.setShareType(Platform.SHARE_WEBPAGE);
		spZone.setTitle("小玩家");
		spZone.setTitleUrl(shareUrl);
		spZone.setText("您的邀请码为：" + UserInfoBean.invite_code);
		// The drawable is written to a PNG in the app's files directory and passed by path;
		// shareTencentWeibo writes its drawable to the same file name, each writing it just before
		// its own share.
		String imagePath = this.getApplication().getFilesDir().getAbsolutePath()+"/img_game_players_icon.png";
		BitmapUtil.saveMyBitmap(BitmapUtil.readBitMap(this,R.drawable.img_game_players_icon),imagePath);
		spZone.setImagePath(imagePath);
		spZone.setSite("小玩家");
		spZone.setSiteUrl(shareUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this); 
		qzone.share(spZone);
	}
	/**
	 * 新浪微博
	 */
	private void shareSinaWeibo() {
		pwShare.dismiss();
		Platform.ShareParams spsina = new Platform.ShareParams();
		spsina.setShareType(Platform.SHARE_WEBPAGE);
		spsina.setTitle("小玩家");// 标题
		spsina.setTitleUrl(shareUrl); // 标题链接
		spsina.setText("您的邀请码为：" + UserInfoBean.invite_code);
		// Sina and WeChat get the bitmap itself instead of a file path.
		spsina.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.img_game_players_icon_type_2));// 图片
		spsina.setSite("小玩家");
		spsina.setUrl(shareUrl);
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(this);
		sina.SSOSetting(true);
		sina.share(spsina);
	}
	/**
	 * 腾讯微薄
	 */
	private void shareTencentWeibo() {
		pwShare.dismiss();
		Platform.ShareParams spQQweibo = new Platform.ShareParams();
		spQQweibo.setTitle("小玩家");
		spQQweibo.setTitleUrl(shareUrl);// 标题链接
		spQQweibo.setText("您的邀请码为：" + UserInfoBean.invite_code);
		spQQweibo.setSite("小玩家");
		spQQweibo.setSiteUrl(shareUrl);
		String imagePath = this.getApplication().getFilesDir().getAbsolutePath()+"/img_game_players_icon.png";
		BitmapUtil.saveMyBitmap(BitmapUtil.readBitMap(this,R.drawable.img_game_players_icon_type_2),imagePath);
		spQQweibo.setImagePath(imagePath);
		Platform qqweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		qqweibo.setPlatformActionListener(this); // 设置分享事件回调
		qqweibo.share(spQQweibo);
	}
	/**
	 * 微信朋友圈
	 */
	private void shareWeChat() {
		pwShare.dismiss();
		Platform.ShareParams spWxfriend = new Platform.ShareParams();
		spWxfriend.setShareType(Platform.SHARE_WEBPAGE);
		spWxfriend.setTitle("小玩家");
		spWxfriend.setTitleUrl(shareUrl);// 标题链接
		spWxfriend.setText("您的邀请码为：" + UserInfoBean.invite_code);
		spWxfriend.setUrl(shareUrl);// 网友点击后打开网址
		spWxfriend.setImageData(BitmapFactory.decodeResource(getResources(),R.drawable.img_game_players_icon_type_2));// 图片
		Platform wxfriend = ShareSDK.getPlatform(WechatMoments.NAME);
		wxfriend.setPlatformActionListener(this); // 设置分享事件回调
		wxfriend.share(spWxfriend);
	}
	/**
	 * Share callbacks post a code here so the toast runs on the thread that created the activity:
	 * 0 cancelled, 1 shared, any other code an error.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(SuperDadActivity.this, "取消分享",Toast.LENGTH_LONG).show();
			}else if(msg.what == 1){                              
				Toast.makeText(SuperDadActivity.this, "分享成功",Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(SuperDadActivity.this, "分享错误",Toast.LENGTH_LONG).show();
			}
		}
	
	};
	/**
	 * ShareSDK分享回调
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// onCancel, onComplete and onError send codes 0, 1 and 2, ignoring the platform, action
		// and result arguments.
		handler.sendEmptyMessage(0);
	}
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Any error result stops both list indicators whichever request failed, and passes the
	 * DataDroid error type, -1 when absent, to NetworkErrorLog; success results run through
	 * separate ifs, each reading "state" as 1 for success, 0 for a server message and anything
	 * else as bad data.
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// 请求返回结果
		if (resultCode == WorkerService.ERROR_CODE) {
			stopXlistview();
			if(payload != null){
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error",-1);
				NetworkErrorLog.networkErrorOperate(this,errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 初始化和刷新数据
			if(getPostingRequestId == requestId){
				stopXlistview();
				int state = payload.getInt("state");
				if (state == 1) {
					// 成功
					postingList = (ArrayList<Map<String, Object>>) payload.getSerializable("postingList");
					// A new adapter is made for each first load or refresh, so older pages are
					// dropped and the list starts again from page 1.
					listAdapter = new SuperDadListItemAdapter(this, postingList, fb, this); 
					superXListView.setAdapter(listAdapter);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 加载更多
			if(getPostingLoadRequestId == requestId){
				stopXlistview();
				int state = payload.getInt("state");
				if (state == 1) {
					// 成功
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, Object>> tempPostingList = (ArrayList<Map<String, Object>>) payload.getSerializable("postingList");
					currentPage += 1;
					postingList.addAll(tempPostingList);
					listAdapter.refresh(postingList);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 点赞
			if (getSetLoveRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this,"点赞成功");
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 取消赞
			if (getUnSetLoveRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this,"取消赞成功");
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 评论
			if (getCommentRequestId == requestId) {
				// The box is closed and cleared whatever the state, so failed text is not kept for
				// a retry.
				commentPop.dismiss();
				et_super_boby_comment.setText("");
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this,"评论成功");
					String user_name = payload.getString("user_name");
					String to_name = payload.getString("to_name");
					String content = payload.getString("content");
					String user_id = payload.getString("user_id");
					String comment_id = payload.getString("comment_id");
					@SuppressWarnings("unchecked")
					ArrayList<Map<String, String>> commentsList = (ArrayList<Map<String, String>>) postingList.get(circleUtil.position).get("commentsList");
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("cuser_name",user_name);
					tempMap.put("cto_name",to_name);
					tempMap.put("ccontent",content);
					tempMap.put("cuser_id",user_id);
					tempMap.put("cid",comment_id);
					commentsList.add(tempMap);
					listAdapter.refresh(postingList);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 删除评论
			if (getDelCommentRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ToastUtil.show(this,"评论删除成功");
					// Uses the commentsList and commentPos saved when the comment was tapped, so
					// the removal matches the dialog's comment as long as no other item was tapped
					// since.
					commentsList.remove(circleUtil.commentPos);
					listAdapter.refresh(postingList);
				} else if (state == 0) {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
			// 删除发布
			if (getDelPostingRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// The post was already removed from the list in deletePosting; this branch
					// only reports the outcome.
					ToastUtil.show(this,"删除成功");
				} else if (state == 0) {
					String message = payload
							.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据出错!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Ends both the refresh and the load-more indicators, since the caller does not track which
	 * one is running.
	 */
	public void stopXlistview() {
		superXListView.stopRefresh();
		superXListView.stopLoadMore();
	}
	/**
	 * Resets to page 1 and reuses getPostingRequestId, so the answer rebuilds the adapter just as
	 * the first load does.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
		currentPage = 1;
		getPostingRequestId = mRequestManager.postingList(UserInfoBean.id, UserInfoBean.token, ""+currentPage);
	}
	@Override
	public void onLoadMore() {
		// The request asks for the next page, and currentPage is raised only when that page
		// arrives, so a failed load more asks for the same page again.
		// 加载更多
		getPostingLoadRequestId = mRequestManager.postingList(UserInfoBean.id, UserInfoBean.token, ""+(currentPage + 1));
	}
	/**
	 * The listener is added on each resume and removed only on destroy, so answers keep arriving
	 * while the activity is paused.
	 */
	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	private DialogInterface.OnClickListener commentDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 1 only closes the dialog; item 0 asks to delete the tapped comment by its
			// "cid", and the list changes only when the reply reports success.
			if (which == 1){
				commentDialog.dismiss();
			}else{
				commentDialog.dismiss();
				String id = commentsList.get(circleUtil.commentPos).get("cid");
				getDelCommentRequestId = mRequestManager.delComment(UserInfoBean.id, UserInfoBean.token, id);
			}
		}
	};
	@Override
	public void deletePosting(View v) {
		// 删除发布
		circleUtil = (BobyCircleUtil) v.getTag();
		infoMap = (Map<String, Object>) postingList.get(circleUtil.position).get("info");
		String postingId = infoMap.get("id").toString();
		getDelPostingRequestId = mRequestManager.delPosting(UserInfoBean.id, UserInfoBean.token, postingId);
		// The post leaves the local list before the server answers, shifting later items down:
		// deleting position 3 of 10 leaves 9, and the old position 4 becomes 3.
		postingList.remove(circleUtil.position);
		listAdapter.refresh(postingList);
	}
}
