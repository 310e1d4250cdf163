/*
 * Converts one toy detail response into a Bundle: state as an int, then the toy's name, price,
 * brand, material and other descriptive fields as strings when present. Four optional arrays
 * become lists of string maps: toy_pictures under picList, and toy_assembly, toy_back and toy_play
 * under assemblyList, backList and playList, each of those three holding a pic and its content
 * text. Each array is read as a string and parsed again. Each entry must have every key read from
 * it, or the call throws JSONException.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToysDetailFactory {

      
      
      /**
       * Each nested list is added independently, so any subset of the four may be present in the
       * result.
       */
      public static Bundle parseResult(
  			String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
  		  if(jsonObject.has("state")){
  			  bundle.putInt("state", jsonObject.getInt("state"));
  		  }
  		  if(jsonObject.has("message")){
  			  bundle.putString("message", jsonObject.getString("message"));
  		  }
  		  if(jsonObject.has("toy_id")){
  			  bundle.putString("toy_id", jsonObject.getString("toy_id"));
  		  }
  		  if(jsonObject.has("toy_name")){
  			  bundle.putString("toy_name", jsonObject.getString("toy_name"));
  		  }
  		 
  		  if(jsonObject.has("market_price")){
  			  bundle.putString("market_price", jsonObject.getString("market_price"));
  		  }
  		  if(jsonObject.has("number")){
  			  bundle.putString("number", jsonObject.getString("number"));
  		  }
  		  if(jsonObject.has("brand")){
  			  bundle.putString("brand", jsonObject.getString("brand"));
  		  }
  		  if(jsonObject.has("address")){
  			  bundle.putString("address", jsonObject.getString("address"));
  		  }
  		  
  		  
  		  if(jsonObject.has("age_group")){
  			  bundle.putString("age_group", jsonObject.getString("age_group"));
  		  }
  		  if(jsonObject.has("size")){
  			  bundle.putString("size", jsonObject.getString("size"));
  			  
  		  }
  		  if(jsonObject.has("sensitive_period")){
  			  bundle.putString("sensitive_period", jsonObject.getString("sensitive_period"));
  		  }
  		  if(jsonObject.has("growth_factors")){
  			  bundle.putString("growth_factors", jsonObject.getString("growth_factors"));
  		  }
  		  if(jsonObject.has("is_electric")){
  			  bundle.putString("is_electric", jsonObject.getString("is_electric"));
  		  }
  		  if(jsonObject.has("cleansing_disinfection")){
  			  bundle.putString("cleansing_disinfection", jsonObject.getString("cleansing_disinfection"));
  		  }
  		  if(jsonObject.has("material")){
  			  bundle.putString("material", jsonObject.getString("material"));
  		  }
  		 
  		  
  		if (jsonObject.has("toy_pictures")) {
			  ArrayList<Map<String,String>> picList = new ArrayList<Map<String,String>>();
			  // Only pic is taken from each picture entry; other keys are ignored, but pic itself
			  // is required.
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("toy_pictures"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	
						  	String pic = jsobj.getString("pic");
						  	
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	
						  	tempMap.put("pic", pic);
						  	
						  	picList.add(tempMap);
			  }
			  
			  bundle.putSerializable("picList", picList);
  		 }
  		 
  		 
  		 if (jsonObject.has("toy_assembly")) {
			  ArrayList<Map<String,String>> assemblyList = new ArrayList<Map<String,String>>();
			  // Assembly entries need both content and pic. For example, an entry missing content
			  // throws JSONException, and no Bundle is returned.
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("toy_assembly"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	
						  	String content = jsobj.getString("content");
						  	String pic = jsobj.getString("pic");
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	tempMap.put("pic", pic);
						  	tempMap.put("content", content);
						  	
						  	assemblyList.add(tempMap);
			  }
			  
			  bundle.putSerializable("assemblyList", assemblyList);
  		 }
  		  
  		 if (jsonObject.has("toy_back")) {
			  ArrayList<Map<String,String>> backList = new ArrayList<Map<String,String>>();
			  // toy_back entries have the same content and pic shape as toy_assembly.
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("toy_back"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	
						  	String content = jsobj.getString("content");
						  	String pic = jsobj.getString("pic");
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	tempMap.put("pic", pic);
						  	tempMap.put("content", content);
						  	
						  	backList.add(tempMap);
			  }
			  
			  bundle.putSerializable("backList", backList);
  		 }
		 
  		 // playList is absent when toy_play is missing.
  		 if (jsonObject.has("toy_play")) {
			  ArrayList<Map<String,String>> playList = new ArrayList<Map<String,String>>();
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("toy_play"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	
						  	String content = jsobj.getString("content");
						  	String pic = jsobj.getString("pic");
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	tempMap.put("pic", pic);
						  	tempMap.put("content", content);
						  	
						  	playList.add(tempMap);
			  }
			  
			  bundle.putSerializable("playList", playList);
			  // Both branches return the same Bundle; only the presence of playList depends on the
			  // condition.
			  return bundle;
  		 } else {
  			 
  			return bundle;
  		 }
  		  
      }
      
      
}
