/*
 * Takes a context and an exception code, but the switch has only a default branch, so every code
 * returns without any action.
 */
package com.obbero.players.neterror;

import android.content.Context;

public class NetworkErrorLog {
	
	public static void networkErrorOperate(Context mContext,int exceptionCode) {
		switch (exceptionCode) {
		default:
			return;
		}
	}
	
}
