// Stand-in for the ShareSDK library (not available here): the platform's name.
package cn.sharesdk.system.text;

/**
 * Holds only the name; in ShareSDK this class is itself a Platform.
 */
public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
