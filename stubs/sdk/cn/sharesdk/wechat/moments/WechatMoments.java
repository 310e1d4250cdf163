// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.wechat.moments;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
