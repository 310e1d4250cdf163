/*
 * Parses a JSON response into a Bundle holding state, message and, when list is present, a
 * postingList of per-post maps. Each post map has three entries: info, a map of nine post fields;
 * commentsList, a list of comment maps; and picturesList, a list of picture maps. Comment and
 * picture keys are renamed on the way out, so readers must use the renamed keys. Because the
 * structure is nested, a missing field in any comment or picture aborts the entire parse with
 * JSONException.
 */
package com.obbero.players.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostingListFactory {
    public static Bundle parseResult(final String wsResponse) throws JSONException {
        JSONObject jsonObject;
        Bundle bundle;
        jsonObject = new JSONObject(wsResponse);
        bundle = new Bundle();
        if (jsonObject.has("state")) {
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")) {
            bundle.putString("message", jsonObject.getString("message"));
        }
        if (jsonObject.has("list")) {
            // The values are typed as Object because each post map mixes a Map (info) with
            // ArrayLists (commentsList, picturesList).
            ArrayList<Map<String,Object>> postingList;
            Map<String,Object> postingMap;
            Map<String, String> tempMap1;
            postingList = new ArrayList<>();
            postingMap = new HashMap<String,Object>();
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            for (int i = 0; i < jsonArray.length(); i++) {
                 // A fresh map per post is required; reusing one would make every list element the
                 // same object, holding only the last post.
                 postingMap = new HashMap<String,Object>();
                JSONObject jsobj = jsonArray.getJSONObject(i);
                String id = jsobj.getString("id");
                String user_id = jsobj.getString("user_id");
                String content = jsobj.getString("content");
                String add_time = jsobj.getString("add_time");
                String user_name = jsobj.getString("user_name");
                String user_logo = jsobj.getString("user_logo");
                String love_nums = jsobj.getString("love_nums");
                String is_love = jsobj.getString("is_love");
                String is_del = jsobj.getString("is_del");
                // The nine post fields keep their JSON names as keys, and love_nums, is_love and
                // is_del stay as text.
                Map<String, String> tempMap = new HashMap<String,String>();
                tempMap.put("id",id);
                tempMap.put("user_id",user_id);
                tempMap.put("content",content);
                tempMap.put("add_time",add_time);
                tempMap.put("user_logo",user_logo);
                tempMap.put("love_nums",love_nums);
                tempMap.put("user_name",user_name);
                tempMap.put("is_del",is_del);
                tempMap.put("is_love",is_love);
                postingMap.put("info",tempMap);
                // Both comments and pictures are required on every post, and an empty array gives
                // an empty list. For example, a post with two comments and no pictures has a
                // commentsList of size 2 and an empty picturesList.
                String comments = jsobj.getString("comments");
                JSONArray jsonCo = new JSONArray(comments);
                ArrayList<Map<String,String>> commentsList = new ArrayList<>();
                for (int m=0; m<jsonCo.length(); m++) {
                    JSONObject commentsObj = jsonCo.getJSONObject(m);
                    String cid = commentsObj.getString("id");
                    String cposting_id = commentsObj.getString("posting_id");
                    String cuser_id = commentsObj.getString("user_id");
                    String cto_id = commentsObj.getString("to_id");
                    String ccontent = commentsObj.getString("content");
                    String cadd_time = commentsObj.getString("add_time");
                    String cuser_name = commentsObj.getString("user_name");
                    String cto_name = commentsObj.getString("to_name");
                    tempMap1 = new HashMap<>();
                    // Comment keys gain a c prefix: id is stored as cid, to_name as cto_name, and
                    // so on for all eight fields.
                    tempMap1.put("cid",cid);
                    tempMap1.put("cposting_id",cposting_id);
                    tempMap1.put("cuser_id",cuser_id);
                    tempMap1.put("cto_id",cto_id);
                    tempMap1.put("ccontent",ccontent);
                    tempMap1.put("cadd_time",cadd_time);
                    tempMap1.put("cuser_name",cuser_name);
                    tempMap1.put("cto_name",cto_name);
                    commentsList.add(tempMap1);
                }
                postingMap.put("commentsList",commentsList);
                String pictures = jsobj.getString("pictures");
                JSONArray jsonpictures = new JSONArray(pictures);
                ArrayList<Map<String,String>> picturesList = new ArrayList<>();
                for (int m=0; m<jsonpictures.length(); m++) {
                    JSONObject picturesObj = jsonpictures.getJSONObject(m);
                    String pid = picturesObj.getString("id");
                    String posting_id = picturesObj.getString("posting_id");
                    String pic_id = picturesObj.getString("pic_id");
                    String pic = picturesObj.getString("pic");
                    tempMap1 = new HashMap<>();
                    // Picture keys keep their JSON names except id, which is stored as pid.
                    tempMap1.put("pid",pid);
                    tempMap1.put("posting_id",posting_id);
                    tempMap1.put("pic_id",pic_id);
                    tempMap1.put("pic",pic);
                    picturesList.add(tempMap1);
                }
                postingMap.put("picturesList",picturesList);

                // The post is added only after its info, comments and pictures are all parsed, so
                // a failure partway through a post adds nothing.
                postingList.add(postingMap);
            }
            bundle.putSerializable("postingList", postingList);
            return bundle;
        }
        return bundle;
    }
}
