/*
 * Offers sharing an invite through QQ, WeChat or SMS using ShareSDK. initView initialises the SDK,
 * and each button builds a ShareParams with the user's invite code and a share link, then calls
 * share on the chosen platform. QQ and WeChat register this activity as PlatformActionListener.
 * Their cancel, complete and error callbacks post a Message with what 0, 1 or 2 to the handler,
 * which shows the matching toast. The SMS path sets no listener, so it produces no result toast.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obbero.players.city.Application;
import com.obbero.players.model.UserInfoBean;

import java.util.HashMap;

public class HomeShareActivity extends Activity implements View.OnClickListener,
		PlatformActionListener {

	private ImageView img_head_goback, iv_home_share_qq, iv_home_share_wechat,
			iv_home_share_ssms;

	/**
	 * The link is built when the activity is constructed. It uses UserInfoBean.id as it is at that
	 * moment.
	 */
	private String shareUrl = "http://203.0.113.10/index.php?r=default/circle/sharePage&id="
			+ UserInfoBean.id;

	/**
	 * Results are turned into toasts through this handler rather than inside the callbacks. This
	 * makes them run on the thread that created the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The codes come from the three callbacks below: 0 is cancel, 1 is complete, and any
			// other value is an error.
			if (msg.what == 0) {
				Toast.makeText(HomeShareActivity.this, "取消分享", 1000).show();
			} else if (msg.what == 1) {
				Toast.makeText(HomeShareActivity.this, "分享成功", 1000).show();
			} else {
				Toast.makeText(HomeShareActivity.this, "分享错误", 1000).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_share);
		initView();
	}

	private void initView() {
		Application.getInstance().addActivity(this);
		// The SDK is initialised before any button can call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		img_head_goback = (ImageView) findViewById(R.id.img_head_goback);
		iv_home_share_qq = (ImageView) findViewById(R.id.iv_home_share_qq);
		iv_home_share_wechat = (ImageView) findViewById(R.id.iv_home_share_wechat);
		iv_home_share_ssms = (ImageView) findViewById(R.id.iv_home_share_ssms);
		addListener();
	}

	private void addListener() {
		img_head_goback.setOnClickListener(this);
		iv_home_share_qq.setOnClickListener(this);
		iv_home_share_wechat.setOnClickListener(this);
		iv_home_share_ssms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_head_goback:
			finish();
			break;
		case R.id.iv_home_share_ssms:
			shareShortMessage();
			break;
		case R.id.iv_home_share_qq:
			shareQQ();
			break;
		case R.id.iv_home_share_wechat:
			shareWeChat();
			break;
		default:
			break;
		}
	}

	private void shareQQ() {
		Platform.ShareParams spQQ = new Platform.ShareParams();
		// Both QQ and WeChat use webpage shares linked to shareUrl. QQ takes its image from a
		// remote URL, while WeChat gets a bitmap decoded from a local drawable.
		spQQ.setShareType(Platform.SHARE_WEBPAGE);
		spQQ.setTitle("小玩家");
		spQQ.setTitleUrl(shareUrl); // 标题的超链接
		spQQ.setText("您的邀请码为：" + UserInfoBean.invite_code);
		spQQ.setImageUrl("http://203.0.113.10/public/images/game_players_icon.png");
		spQQ.setSite("小玩家");
		spQQ.setSiteUrl(shareUrl);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		qq.share(spQQ);
	}

	private void shareWeChat() {
		Platform.ShareParams spWechat = new Platform.ShareParams();
		spWechat.setShareType(Platform.SHARE_WEBPAGE);
		spWechat.setTitle("小玩家");
		spWechat.setTitleUrl(shareUrl); // 标题的超链接
		spWechat.setText("您的邀请码为：" + UserInfoBean.invite_code);
		spWechat.setUrl(shareUrl);
		// This decodes the drawable into a Bitmap on the calling thread for every WeChat share.
		spWechat.setImageData(BitmapFactory.decodeResource(getResources(),
				R.drawable.img_game_players_icon_type_2));
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this); // 设置分享事件回调
		// 执行图文分享
		wechat.share(spWechat);
	}

	private void shareShortMessage() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// The SMS body is plain text: a bracketed prefix, the invite code, then a newline and
		// shareUrl. No title or image is set.
		sp.setText("【小玩家】" + "您的邀请码为：" + UserInfoBean.invite_code + "\n"
				+ "下载地址为：" + shareUrl);
		Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
		// No PlatformActionListener is set here, unlike the QQ and WeChat paths.
		shortMessage.share(sp);
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		// A fresh Message carrying only the what code is posted, so the handler branches on that
		// code alone.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}
}
