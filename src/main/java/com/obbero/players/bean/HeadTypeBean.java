/*
 * Plain int constants, 0 to 3, each choosing one title bar layout.
 */
package com.obbero.players.bean;

/**
 * The title bar types HeadActivity knows.
 */
public class HeadTypeBean {
	public static final int HEAD_TYPE_NONE = 0;//不显示返回和完成
	public static final int HEAD_TYPE_GOBACK = 1;//只显示返回
	public static final int HEAD_TYPE_FINISH = 2;//显示返回和完成
	public static final int HEAD_TYPE_REGISTER = 3;//不显示返回
}
