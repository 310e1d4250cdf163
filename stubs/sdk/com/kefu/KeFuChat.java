// Stand-in for the customer-service chat SDK (not available here): it opens no chat, it records the request and says so.
package com.kefu;

import android.app.Activity;
import android.widget.Toast;

public class KeFuChat {

	/** How many times a chat was asked for in this process. */
	public static int requests;

	public static void startChat(Activity activity) {
		requests++;
		Toast.makeText(activity, "在线客服在此版本中不可用", Toast.LENGTH_SHORT).show();
	}
}
