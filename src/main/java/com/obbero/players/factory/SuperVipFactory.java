/*
 * Turns JSON text returned by a web service into Android Bundles, with one static parser per
 * response shape and no fields shared between calls. Each parser builds a JSONObject from the
 * whole string and copies state as an int and message as a string when present. It then copies the
 * fields its response carries, turning arrays of records into an ArrayList of string maps stored
 * with putSerializable. Keys absent from the JSON are left out of the Bundle. Malformed JSON, or a
 * key read without a has() check, throws JSONException to the caller, and no partial Bundle is
 * returned.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperVipFactory {

      /**
       * Reads a flat response with no lists. state is stored as an int and every other field in
       * this class as a string from getString. Each key is copied only when present, so reading an
       * absent key from the Bundle gives its default: null for a string, 0 for getInt on state.
       */
      public static Bundle parseResult(String wsResponse) throws JSONException {
    	  Bundle bundle = new Bundle();
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if(jsonObject.has("indent_id")){
    		  bundle.putString("indent_id", jsonObject.getString("indent_id"));
    	  }
    	  if(jsonObject.has("money")){
    		  bundle.putString("money", jsonObject.getString("money"));
    	  }
    	  if(jsonObject.has("freight_fee")){
    		  bundle.putString("freight_fee", jsonObject.getString("freight_fee"));
    	  }
    	  return bundle;
      }
      /**
       * Parses a card-details response: top-level money and content strings, plus an optional
       * array of card records that ends up under the Bundle key cardList.
       */
      public static Bundle parseCardDetailsResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if(jsonObject.has("money")){
    		  bundle.putString("money", jsonObject.getString("money"));
    	  }
    	  if(jsonObject.has("content")){
    		  bundle.putString("content", jsonObject.getString("content"));
    	  }
    	  if (jsonObject.has("list")) {
    			  // Each element becomes its own HashMap. A record lacking one of the five keys
    			  // just lacks that map entry. An empty JSON array still yields an empty list that
    			  // is stored.
    			  ArrayList<HashMap<String, String>> cardList = new ArrayList<HashMap<String, String>>();
    					  JSONArray array = jsonObject.getJSONArray("list");
    					  for (int i = 0; i < array.length(); i++) {
    						  HashMap<String, String> tempMap = new HashMap<String, String>();
    						  // The map is added before it is filled; this works because the list
    						  // holds the same reference that the following puts modify.
    						  cardList.add(tempMap);
    						  // getJSONObject throws JSONException if an element is not an object,
    						  // which aborts the whole parse.
    						  JSONObject object = array.getJSONObject(i);
    						  if (object.has("id")) {
    							  tempMap.put("id", object.getString("id"));
    						  }
    						  if (object.has("user_id")) {
    							  tempMap.put("user_id", object.getString("user_id"));
    						  }
    						  if (object.has("money")) {
    							  tempMap.put("money", object.getString("money"));
    						  }
    						  if (object.has("add_time")) {
    							  tempMap.put("add_time", object.getString("add_time"));
    						  }
    						  if (object.has("type")) {
    							  tempMap.put("type", object.getString("type"));
    						  }
    					  }
    					  // cardList is set only when list exists, and both branches return the
    					  // same Bundle, so a caller must allow for a null cardList.
    					  bundle.putSerializable("cardList", cardList);
    			  return bundle;
    		  } else {
    			  return bundle;
    		  }
      }
      /**
       * Flat parser for the love-money response; weeks is kept as a string.
       */
      public static Bundle parseLoveMoneyResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if(jsonObject.has("weeks")){
    		  bundle.putString("weeks", jsonObject.getString("weeks"));
    	  }
    	  return bundle;
      }
      
      /**
       * Parses an address list. The records go under the Bundle key list, the same name as the
       * JSON key, unlike cardList above.
       */
      public static Bundle parseAddressManagerResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if (jsonObject.has("list")) {
			  // Each record keeps only those of its eight address fields that are present, all as
			  // strings.
			  ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
					  JSONArray array = jsonObject.getJSONArray("list");
					  for (int i = 0; i < array.length(); i++) {
						  HashMap<String, String> tempMap = new HashMap<String, String>();
						  addressList.add(tempMap);
						  JSONObject object = array.getJSONObject(i);
						  if (object.has("id")) {
							  tempMap.put("id", object.getString("id"));
						  }
						  if (object.has("user_name")) {
							  tempMap.put("user_name", object.getString("user_name"));
						  }
						  if (object.has("user_phone")) {
							  tempMap.put("user_phone", object.getString("user_phone"));
						  }
						  if (object.has("zip_code")) {
							  tempMap.put("zip_code", object.getString("zip_code"));
						  }
						  if (object.has("area_id")) {
							  tempMap.put("area_id", object.getString("area_id"));
						  }
						  if (object.has("area_name")) {
							  tempMap.put("area_name", object.getString("area_name"));
						  }
						  if (object.has("is_use")) {
							  tempMap.put("is_use", object.getString("is_use"));
						  }
						  if (object.has("address")) {
							  tempMap.put("address", object.getString("address"));
						  }
					  }
					  bundle.putSerializable("list", addressList);
			  return bundle;
		  } else {
			  return bundle;
		  }
      }
      
      

		/**
		 * Flattens a grouped area listing into a single list of maps, each with an id and a name.
		 */
		public static Bundle parseAreasResult(
				String wsResponse) throws JSONException {
			JSONObject jsonObject = new JSONObject(wsResponse);
			Bundle bundle = new Bundle();
			if (jsonObject.has("state")) {
				bundle.putInt("state", jsonObject.getInt("state"));
			}
			if (jsonObject.has("message")) {
				bundle.putString("message", jsonObject.getString("message"));
			}
			if (jsonObject.has("list")) {
				ArrayList<Map<String, String>> cityListMap = new ArrayList<Map<String, String>>();
				
					// Here list must be a JSON object, not an array, or getJSONObject throws
					// JSONException. Its keys are used only to reach the grouped arrays and are
					// not copied into the result.
					JSONObject obj = jsonObject.getJSONObject("list");
					Iterator iter = obj.keys();
					while(iter.hasNext()){
						// Each value is stringified and parsed again, so a group may be a nested
						// JSON array or a string holding array text. For example
						// {"g1":[{"id":"5","area":"X"}]} gives one map {id=5, name=X}.
						String jsonData = obj.get(iter.next().toString()).toString();
						JSONArray arr = new JSONArray(jsonData);
						for (int i = 0; i < arr.length(); i++) {
							// The cast requires every group element to be a JSON object, otherwise
							// ClassCastException is thrown.
							JSONObject temp = (JSONObject) arr.get(i);
							// Unlike the other parsers, id and area are mandatory here: a missing
							// one throws JSONException. The area text is stored under the key
							// name.
							String id = temp.getString("id");
							String name = temp.getString("area");
							Map<String, String> cityMap = new HashMap<String, String>();
							cityMap.put("id", id);
							cityMap.put("name", name);
							// Groups are appended in the order the keys iterator returns them, and
							// each group's areas in array order.
							cityListMap.add(cityMap);
						}
					}
					bundle.putSerializable("cityListMap", cityListMap);
					return bundle;
				
	
			} else {
				return bundle;
			}
		}
      
      /**
       * Parses the order list. Each record may carry up to twenty string fields and is stored
       * under list in an ArrayList of raw HashMaps.
       */
      public static Bundle parseMyIndentsResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if (jsonObject.has("list")) {
			  ArrayList<HashMap> indentList = new ArrayList<HashMap>();
					  JSONArray array = jsonObject.getJSONArray("list");
					  for (int i = 0; i < array.length(); i++) {
						  HashMap<String,String> tempMap = new HashMap<String,String>();
						  JSONObject object = array.getJSONObject(i);
						  if (object.has("id")) {
							  tempMap.put("id", object.getString("id"));
						  }
						  if (object.has("user_id")) {
							  tempMap.put("user_id", object.getString("user_id"));
						  }
						  if (object.has("address_id")) {
							  tempMap.put("address_id", object.getString("address_id"));
						  }
						  if (object.has("add_time")) {
							  tempMap.put("add_time", object.getString("add_time"));
						  }
						  if (object.has("end_time")) {
							  tempMap.put("end_time", object.getString("end_time"));
						  }
						  if (object.has("send_time")) {
							  tempMap.put("send_time", object.getString("send_time"));
						  }
						  if (object.has("back_time")) {
							  tempMap.put("back_time", object.getString("back_time"));
						  }
						  if (object.has("indent_number")) {
							  tempMap.put("indent_number", object.getString("indent_number"));
						  }
						  if (object.has("freight_fee")) {
							  tempMap.put("freight_fee", object.getString("freight_fee"));
						  }
						  if (object.has("total_fee")) {
							  tempMap.put("total_fee", object.getString("total_fee"));
						  }
						  if (object.has("status")) {
							  object.getString("status");
							  object.getString("type");
							  tempMap.put("status", object.getString("status"));
						  }
						  if (object.has("set_time")) {
							  tempMap.put("set_time", object.getString("set_time"));
						  }
						  if (object.has("toy_package_id")) {
							  tempMap.put("toy_package_id", object.getString("toy_package_id"));
						  }
						  if (object.has("toy_package_name")) {
							  tempMap.put("toy_package_name", object.getString("toy_package_name"));
						  }
						  if (object.has("toy_package_logo")) {
							  tempMap.put("toy_package_logo", object.getString("toy_package_logo"));
						  }
						  if (object.has("buy_nums")) {
							  tempMap.put("buy_nums", object.getString("buy_nums"));
						  }
						  if (object.has("vip_card")) {
							  tempMap.put("vip_card", object.getString("vip_card"));
						  }
						  if (object.has("love_fund")) {
							  tempMap.put("love_fund", object.getString("love_fund"));
						  }
						  if (object.has("pay_price")) {
							  tempMap.put("pay_price", object.getString("pay_price"));
						  }
						  if (object.has("type")) {
							  tempMap.put("type", object.getString("type"));
						  }
						  // Unlike the card and address parsers, the map joins the list only after
						  // all its fields are set.
						  indentList.add(tempMap);
					  }
					  bundle.putSerializable("list", indentList);
			  return bundle;
		  } else {
			  return bundle;
		  }
      }
      
      /**
       * Parses the cart. Each item map holds only the present ones of its seven fields, with nums
       * and toy_package_price kept as strings.
       */
      public static Bundle parseMyCartsResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if (jsonObject.has("list")) {
			  ArrayList<Map<String,String>> cartList = new ArrayList<Map<String,String>>();
				
					JSONArray arr = jsonObject.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = arr.getJSONObject(i);
						Map<String, String> cartMap = new HashMap<String, String>();
						cartList.add(cartMap);
						
						if (temp.has("id")) {
							cartMap.put("id", temp.getString("id"));
						}
						if (temp.has("toy_package_id")) {
							cartMap.put("toy_package_id", temp.getString("toy_package_id"));
						}
						if (temp.has("user_id")) {
							cartMap.put("user_id", temp.getString("user_id"));
						}
						if (temp.has("nums")) {
							cartMap.put("nums", temp.getString("nums"));
						}
						if (temp.has("toy_package_name")) {
							cartMap.put("toy_package_name", temp.getString("toy_package_name"));
						}
						if (temp.has("toy_package_logo")) {
							cartMap.put("toy_package_logo", temp.getString("toy_package_logo"));
						}
						if (temp.has("toy_package_price")) {
							cartMap.put("toy_package_price", temp.getString("toy_package_price"));
						}
					}
					bundle.putSerializable("list", cartList);
					return bundle;
			
		  } else {
			  return bundle;
		  }
      }
      
      /**
       * Parses the privilege rules: rule_intro text plus rule_list entries of id, money and
       * discount, which are returned sorted by numeric id.
       */
      public static Bundle parsePrivilegeIntroResult(String wsResponse) throws JSONException {
    	  JSONObject jsonObject = new JSONObject(wsResponse);
    	  Bundle bundle = new Bundle();
    	  if(jsonObject.has("state")){
    		  bundle.putInt("state", jsonObject.getInt("state"));
    	  }
    	  if(jsonObject.has("message")){
    		  bundle.putString("message", jsonObject.getString("message"));
    	  }
    	  if(jsonObject.has("rule_intro")){
    		  bundle.putString("rule_intro", jsonObject.getString("rule_intro"));
    	  }
    	  if (jsonObject.has("rule_list")) {
			  ArrayList<Map<String,String>> ruleList = new ArrayList<Map<String,String>>();
				
					JSONArray arr = jsonObject.getJSONArray("rule_list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject temp = arr.getJSONObject(i);
						Map<String, String> ruleMap = new HashMap<String, String>();
						ruleList.add(ruleMap);
						
						if (temp.has("id")) {
							ruleMap.put("id", temp.getString("id"));
						}
						if (temp.has("money")) {
							ruleMap.put("money", temp.getString("money"));
						}
						if (temp.has("discount")) {
							ruleMap.put("discount", temp.getString("discount"));
						}
					}
					// selection sort of the rules by ascending id
					int index=0;
					// The outer loop runs size()-1 times, so an empty or one-element list is left
					// untouched. For ids 3,1,2, pass 0 swaps 3 and 1 giving 1,3,2, and pass 1
					// swaps 3 and 2 giving 1,2,3.
					for(int i=0;i<ruleList.size()-1;i++){
						index=i;
						// Every rule needs an id that parses as an int. A missing id hands
						// parseInt a null and a non-numeric one cannot be parsed; both throw
						// NumberFormatException.
						int minId = Integer.parseInt(ruleList.get(i).get("id"));
						for(int j=i+1;j<ruleList.size();j++){
							int id =Integer.parseInt(ruleList.get(j).get("id"));
							// The strict comparison keeps the earliest of equal ids as the
							// minimum, so an equal id later in the list causes no swap.
							if(minId>id){
								index=j;
								minId=id;
							}
						}
						// index moves past i only when a smaller id turns up later, so the swap
						// runs only when the front element is not already the minimum.
						if(i<index){
							// The cast holds because every entry was created as a HashMap above.
							HashMap temp = (HashMap) ruleList.get(i);
							ruleList.set(i,ruleList.get(index));
							ruleList.set(index,temp);
						}
						
					}
					bundle.putSerializable("rule_list", ruleList);
					return bundle;
			  
		  } else {
			  return bundle;
		  }
      }
      
}
