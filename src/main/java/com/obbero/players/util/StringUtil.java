/*
 * Static string checks, the screen size shared through static fields, and the entry to the online
 * support chat.
 */
package com.obbero.players.util;

import android.app.Activity;

import com.kefu.KeFuChat;

/**
 * 字符串工具
 */
public class StringUtil {

	// 屏幕宽高, set by HomePageActivity
	public static int displayWidth;
	public static int displayHeight;

	/** True for null and "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isPhoneNumberValid(String phone) {
		// matches needs the whole string: 13912345678 passes, +8613912345678 does not.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 在线客服 */
	public static void startKeFuChat(Activity activity) {
		KeFuChat.startChat(activity);
	}
}
