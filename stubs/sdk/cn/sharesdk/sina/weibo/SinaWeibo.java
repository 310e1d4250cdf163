// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.sina.weibo;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
