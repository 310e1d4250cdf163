// Stand-in for the ShareSDK library (not available here): only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
