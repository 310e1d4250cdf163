// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.tencent.weibo;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
