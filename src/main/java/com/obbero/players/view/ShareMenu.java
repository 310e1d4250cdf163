/*
 * Each share method closes the popup and fills a ShareParams with the fixed title, invite-code
 * text from UserInfoBean and shareUrl as link. It attaches the icon, registers this object as the
 * platform's listener, then calls share. The three listener callbacks only build a Message with a
 * result code. The handler field turns that code into toast text. The activity supplies resources,
 * the files directory and the toast context; the popup is kept only to be dismissed.
 */
package com.obbero.players.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obbero.players.model.UserInfoBean;
import com.obbero.players.util.BitmapUtil;

import java.util.HashMap;

/**
 * 分享菜单: the package and toy pages share their link from it to QZone, Sina Weibo, Tencent Weibo
 * and WeChat Moments; each share closes the page's menu and shows the share SDK's answer.
 */
public class ShareMenu implements PlatformActionListener {
    private Activity activity;
    /**
     * The menu the share was picked from; dismissed at the start of every share.
     */
    private PopupWindow mPop;
    /**
     * Used as title link, site link or url, depending on what each platform's parameters take.
     */
    private String shareUrl;

    /**
     * Package-private: built by pages in this package with their popup and link.
     */
    ShareMenu(Activity activity, PopupWindow mPop, String shareUrl) {
        this.activity = activity;
        this.mPop = mPop;
        this.shareUrl = shareUrl;
    }

    /**
     * QZone receives the icon as a file path. The drawable is written to the app's files directory
     * first, and each share overwrites the same file. The Tencent Weibo share reuses that path.
     */
    void shareQQ() {
        mPop.dismiss();
        Platform.ShareParams spZone = new Platform.ShareParams();
        spZone.setShareType(Platform.SHARE_WEBPAGE);
        spZone.setTitle("小玩家");  //标题
        spZone.setTitleUrl(shareUrl); // 标题的超链接
        // The invite code is read from the static UserInfoBean field when the share starts.
        spZone.setText("您的邀请码为：" + UserInfoBean.invite_code);   //文本
        String mFullImagePath = activity.getApplication().getFilesDir().getAbsolutePath() + "/img_game_players_icon.png";
        // readBitMap decodes the resource's raw bytes, so the saved PNG keeps the drawable file's
        // own pixel size.
        Bitmap mBitmap = BitmapUtil.readBitMap(activity, R.drawable.img_game_players_icon);
        // Written before share is called, so the file is complete when the path is handed over.
        BitmapUtil.saveMyBitmap(mBitmap, mFullImagePath);
        spZone.setImagePath(mFullImagePath);
        spZone.setSite("小玩家");  //来源title
        spZone.setSiteUrl(shareUrl);  //来源url
        // Platforms are looked up by their NAME constant; each share sets this object as the
        // listener again.
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this); // 设置分享事件回调
        qzone.share(spZone); // 执行分享
    }

    //分享到新浪微博text
    void shareSinaWeibo() {
        mPop.dismiss();
        Platform.ShareParams spsina = new Platform.ShareParams();
        spsina.setShareType(Platform.SHARE_WEBPAGE);
        spsina.setTitle("小玩家");  //标题
        spsina.setTitleUrl(shareUrl); // 标题的超链接
        spsina.setText("您的邀请码为：" + UserInfoBean.invite_code);   //文本
        // Sina Weibo and WeChat Moments get the icon as an in-memory bitmap, so no file is written
        // for them.
        spsina.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_game_players_icon_type_2));
        spsina.setSite("小玩家");  // 来源title
        // Sina takes the link through setUrl, where QZone uses setSiteUrl.
        spsina.setUrl(shareUrl);  //来源url
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        sina.setPlatformActionListener(this); //设置分享事件回调
        sina.SSOSetting(true);  //true表示不使用SSO方式授权；false表示使用SSO方式授权
        sina.share(spsina);//执行分享
    }

    //分享到腾讯微博
    void shareTencentWeibo() {
        mPop.dismiss();
        // Unlike the other three shares, no share type is set here.
        Platform.ShareParams spQQweibo = new Platform.ShareParams();
        spQQweibo.setTitle("小玩家");  //标题
        spQQweibo.setTitleUrl(shareUrl); // 标题的超链接
        spQQweibo.setText("您的邀请码为：" + UserInfoBean.invite_code);   //文本
        spQQweibo.setSite("小玩家");  //来源title
        spQQweibo.setSiteUrl(shareUrl);  //来源url
        String mFullImagePath = activity.getApplication().getFilesDir().getAbsolutePath() + "/img_game_players_icon.png";
        Bitmap mBitmap = BitmapUtil.readBitMap(activity, R.drawable.img_game_players_icon);
        BitmapUtil.saveMyBitmap(mBitmap, mFullImagePath);
        spQQweibo.setImagePath(mFullImagePath);
        Platform qqweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
        qqweibo.setPlatformActionListener(this); // 设置分享事件回调
        qqweibo.share(spQQweibo);// 执行分享
    }

    //分享到微信朋友圈
    void shareWeChat() {
        mPop.dismiss();
        Platform.ShareParams spWxfriend = new Platform.ShareParams();
        spWxfriend.setShareType(Platform.SHARE_WEBPAGE);
        spWxfriend.setTitle("小玩家");  //标题
        spWxfriend.setTitleUrl(shareUrl); // 标题的超链接
        spWxfriend.setText("您的邀请码为：" + UserInfoBean.invite_code);   //文本
        // WeChat Moments gets shareUrl as both title link and url; no site fields are set.
        spWxfriend.setUrl(shareUrl);  //微信分享超链接
        // decodeResource scales the drawable for screen density, unlike readBitMap used for the
        // file-based shares.
        spWxfriend.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_game_players_icon_type_2));
        Platform wxfriend = ShareSDK.getPlatform(WechatMoments.NAME);
        wxfriend.setPlatformActionListener(this); // 设置分享事件回调
        wxfriend.share(spWxfriend);//执行分享
    }


    @Override
    public void onCancel(Platform platform, int action) {
        // Share callbacks pass through handler so the toasts are shown on the main thread. arg1 is
        // 0 for cancel, 1 for success and 2 for error.
        Message msg = new Message();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // The result map is not read; only success is signalled.
        Message msg = new Message();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The stack trace is printed on the thread that called back, before the message is sent.
        t.printStackTrace();
        // On error the action code travels in arg2 and the Throwable in obj, because the handler
        // needs both.
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        handler.sendMessage(msg);
    }

    /**
     * Errors are matched by the exception's simple class name. Both WeChat client exceptions show
     * the install-WeChat message; any other error shows the generic failure text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every branch that shows a toast sets text first; an arg1 outside 0 to 2 shows
            // nothing.
            String text;
            if (msg.arg1 == 0) {
                text = "取消分享";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            } else if (msg.arg1 == 1) {
                text = "分享成功";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }

            if (msg.arg1 == 2) {
                actionToString(msg.arg2);
                // msg.obj is the Throwable from onError here, which cannot be null because onError
                // already called printStackTrace on it.
                if ("WechatClientNotExistException".equals(msg.obj.getClass()
                        .getSimpleName())) {
                    text = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if ("WechatTimelineNotSupportedException"
                        .equals(msg.obj.getClass().getSimpleName())) {
                    text = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else {
                    text = "分享失败";
                }
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Maps a ShareSDK action code to a readable name. Codes not listed return "UNKNOWN".
     */
    public static String actionToString(int action) {
        // Codes 3 and 4 have no case, so they give UNKNOWN like any other unlisted number.
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 7:
                return "ACTION_TIMELINE";
            case 9:
                return "ACTION_SHARE";
            case 8:
                return "ACTION_USER_INFOR";
            default: {
                return "UNKNOWN";
            }
        }
    }
}
