/*
 * Converts one toy-package detail response into a Bundle: state as an int, then the package's
 * descriptive fields such as prices, stock, size and age group as strings, each only when present.
 * Two nested collections, the package pictures and the toys it contains, become ArrayLists of
 * string maps under picList and toyList. Unlike the scalar fields, every key inside those nested
 * records is required, so one incomplete record makes the whole call throw JSONException.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyPKDetailFactory {

      
      
      /**
       * Static and stateless; the caller gets either a fully built Bundle or an exception, never a
       * half-filled one.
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
  		  if(jsonObject.has("is_use")){
  			  bundle.putString("is_use", jsonObject.getString("is_use"));
  		  }
  		  if(jsonObject.has("package_id")){
  			  bundle.putString("package_id", jsonObject.getString("package_id"));
  		  }
  		  if(jsonObject.has("package_name")){
  			  bundle.putString("package_name", jsonObject.getString("package_name"));
  		  }
  		 
  		  if(jsonObject.has("market_price")){
  			  bundle.putString("market_price", jsonObject.getString("market_price"));
  		  }
  		  if(jsonObject.has("rent_show_price")){
  			  bundle.putString("rent_show_price", jsonObject.getString("rent_show_price"));
  		  }
  		  if(jsonObject.has("rent_price")){
  			  bundle.putString("rent_price", jsonObject.getString("rent_price"));
  		  }
  		  if(jsonObject.has("stock_nums")){
  			  bundle.putString("stock_nums", jsonObject.getString("stock_nums"));
  		  }
  		  
  		  
  		  if(jsonObject.has("size")){
  			  bundle.putString("size", jsonObject.getString("size"));
  		  }
  		  if(jsonObject.has("age_group")){
  			  bundle.putString("age_group", jsonObject.getString("age_group"));
  			  
  		  }
  		  if(jsonObject.has("toy_nums")){
  			  bundle.putString("toy_nums", jsonObject.getString("toy_nums"));
  		  }
  		  if(jsonObject.has("sensitive_period")){
  			  bundle.putString("sensitive_period", jsonObject.getString("sensitive_period"));
  		  }
  		  if(jsonObject.has("growth_factors")){
  			  bundle.putString("growth_factors", jsonObject.getString("growth_factors"));
  		  }
  		  if(jsonObject.has("top_carriage_time")){
  			  bundle.putString("top_carriage_time", jsonObject.getString("top_carriage_time"));
  		  }
  		 
  		  
  		// "picList" is set only when package_pics is present.
  		if (jsonObject.has("package_pics")) {
			  ArrayList<Map<String,String>> picList = new ArrayList<Map<String,String>>();
			  // The value is read as a string and parsed again, so package_pics may arrive as a
			  // nested array or as text holding a JSON array. Text that is not an array throws
			  // JSONException.
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("package_pics"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	// All four keys are mandatory. For example, an entry with id, pic and
						  	// pic_id but no toy_package_id aborts the parse.
						  	String id = jsobj.getString("id");
						  	String pic = jsobj.getString("pic");
						  	String pic_id = jsobj.getString("pic_id");
						  	String toy_package_id = jsobj.getString("toy_package_id");
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	
						  	tempMap.put("id", id);
						  	tempMap.put("pic", pic);
						  	tempMap.put("pic_id", pic_id);
						  	tempMap.put("toy_package_id", toy_package_id);
						  	picList.add(tempMap);
			  }
			  
			  bundle.putSerializable("picList", picList);
  		 }
  		 
  		// "toyList" exists only when toys_list is present.
  		if (jsonObject.has("toys_list")) {
			  ArrayList<Map<String,String>> toyList = new ArrayList<Map<String,String>>();
			  // Same reparsing as for package_pics. Each toy entry must carry all sixteen keys
			  // read below, which are copied unchanged under the same names.
			  JSONArray jsonArray = new JSONArray(jsonObject.getString("toys_list"));
					  for (int i = 0; i < jsonArray.length(); i++) {
						  JSONObject jsobj = jsonArray.getJSONObject(i);
						  	String id = jsobj.getString("id");
						  	String class_logo_id = jsobj.getString("class_logo_id");
						  	String package_id = jsobj.getString("package_id");
						  	String name = jsobj.getString("name");
						  	String market_price = jsobj.getString("market_price");
						  	String number = jsobj.getString("number");
						  	String brand = jsobj.getString("brand");
						  	String address = jsobj.getString("address");
						  	String age_group = jsobj.getString("age_group");
						  	String size = jsobj.getString("size");
						  	String sensitive_period = jsobj.getString("sensitive_period");
						  	String growth_factors = jsobj.getString("growth_factors");
						  	String is_electric = jsobj.getString("is_electric");
						  	String material = jsobj.getString("material");
						  	String cleansing_disinfection = jsobj.getString("cleansing_disinfection");
						  	String logo = jsobj.getString("logo");
						  	
						  	Map<String,String> tempMap = new HashMap<String, String>();
						  	
						  	tempMap.put("id", id);
						  	tempMap.put("class_logo_id", class_logo_id);
						  	tempMap.put("package_id", package_id);
						  	tempMap.put("name", name);
						  	tempMap.put("market_price", market_price);
						  	tempMap.put("number", number);
						  	tempMap.put("brand", brand);
						  	tempMap.put("address", address);
						  	tempMap.put("age_group", age_group);
						  	tempMap.put("size", size);
						  	tempMap.put("sensitive_period", sensitive_period);
						  	tempMap.put("growth_factors", growth_factors);
						  	tempMap.put("is_electric", is_electric);
						  	tempMap.put("material", material);
						  	tempMap.put("cleansing_disinfection", cleansing_disinfection);
						  	tempMap.put("logo", logo);
						  	toyList.add(tempMap);
			  }
			  
			  bundle.putSerializable("toyList", toyList);
			  // Both branches return the same Bundle; the if/else only decides whether toyList was
			  // added.
			  return bundle;
  		 } else {
  			 
  			return bundle;
  		 }
  		  
      }
      
      
}
