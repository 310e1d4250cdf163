// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.tencent.qzone;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class QZone {
	public static final String NAME = "QZone";
}
