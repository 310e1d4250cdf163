/*
 * Keeps the signed-in user's profile in static fields shared by the whole process and mirrors it
 * in the private SharedPreferences file "login_sp". The save methods write only to that file and
 * leave the static fields unchanged, so getUserInfo must run afterwards before the fields reflect
 * saved values. userLogout empties both the fields and the file. getIsLogin reads only the static
 * id, so it answers false until getUserInfo has loaded a non-empty id or after logout.
 */
package com.obbero.players.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbero.players.util.StringUtil;

/**
 * 用户信息
 */
public class UserInfoBean {
	/**
	 * The static fields start as null until getUserInfo or userLogout assigns them, and every
	 * caller sees the same values.
	 */
	public static String id;
	public static String phone;
	public static String user_name;
	public static String invite_code;
	public static String birthday;
	public static String gender;
	public static String token;
	public static String logo;
	public static String moon_class_id;
	public static String is_deposit;
	/**
	 * Sets each field to "" rather than null, then clears every key in "login_sp" and writes the
	 * change synchronously with commit.
	 */
	public static void userLogout(Context mContext){
		id = "";
		phone = "";
		user_name ="";
		invite_code = "";
		birthday = "";
		gender = "";
		token = "";
		logo = "";
		moon_class_id = "";
		is_deposit = "";
		SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}
	
	//读取用户信息
	public static void getUserInfo(Context mContext) {
		// Copies each key only when it is present, so a key missing from the file leaves that
		// field at its previous value instead of resetting it.
		SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		if(sp.contains("id")){
			id = sp.getString("id", "");
		}
		
		if(sp.contains("phone")){
			phone = sp.getString("phone", "");
		}
		
		if(sp.contains("user_name")){
			user_name = sp.getString("user_name", "");
		}
		
		if(sp.contains("invite_code")){
			invite_code = sp.getString("invite_code", "");
		}
		if(sp.contains("birthday")){
			birthday = sp.getString("birthday", "");
		}
		if(sp.contains("gender")){
			gender = sp.getString("gender", "");
		}
		if(sp.contains("token")){
			token = sp.getString("token", "");
		}
		if(sp.contains("logo")){
			logo = sp.getString("logo", "");
		}
		if(sp.contains("is_deposit")){
			is_deposit = sp.getString("is_deposit", "");
		}
		if(sp.contains("moon_class_id")){
			moon_class_id = sp.getString("moon_class_id", "");
		}
	}
	
	/**
	 * Treats the user as logged in whenever StringUtil.isEmpty reports the static id as not empty;
	 * no other field, such as token, is checked.
	 */
	public static boolean getIsLogin(){
		if (StringUtil.isEmpty(id)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Writes all ten values in a single commit. The username argument is stored under the key
	 * "user_name", which is the key getUserInfo reads back.
	 */
	public static void saveUserinfo(Context mContext,String id,String phone,String username,String invite_code,String birthday,String gender,String token,String logo,String moon_class_id,String is_deposit){
			SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("id", id);
			edit.putString("phone", phone);
			edit.putString("user_name", username);
			edit.putString("invite_code", invite_code);
			edit.putString("birthday", birthday);
			edit.putString("gender", gender);
			edit.putString("token", token);
			edit.putString("logo", logo);
			edit.putString("moon_class_id", moon_class_id);
			edit.putString("is_deposit", is_deposit);
			edit.commit();
	}
	
	/**
	 * Updates only the stored "id" key; the static id keeps its old value until getUserInfo
	 * reloads it.
	 */
	public static void saveUserId(Context mContext,String id){
			SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("id", id);
			edit.commit();
	}
	
	/**
	 * Updates only the stored "logo" key and leaves the static logo field unchanged.
	 */
	public static void saveLogo(Context mContext,String logo){
			SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("logo", logo);
			edit.commit();
	}
	
	/**
	 * Updates only the stored "user_name" key and leaves the static field unchanged.
	 */
	public static void saveUserName(Context mContext,String user_name){
			SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("user_name", user_name);
			edit.commit();
	}
	
	/**
	 * Updates only the stored "is_deposit" key and leaves the static field unchanged.
	 */
	public static void saveDeposit(Context mContext,String is_deposit){
			SharedPreferences sp = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("is_deposit", is_deposit);
			edit.commit();
	}
	
}
