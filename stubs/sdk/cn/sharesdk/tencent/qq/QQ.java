// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.tencent.qq;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class QQ {
	public static final String NAME = "QQ";
}
