// Stand-in for the customer-service chat SDK (not available here): it opens no chat, it says so.
package com.kefu;

import android.app.Activity;
import android.widget.Toast;

public class KeFuChat {

	public static void startChat(Activity activity) {
		Toast.makeText(activity, "在线客服在此版本中不可用", Toast.LENGTH_SHORT).show();
	}
}
