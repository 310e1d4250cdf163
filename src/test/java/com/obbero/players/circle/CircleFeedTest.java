/*
 * Tests the circle feed screen (SuperDadActivity). Postings, likes and comments are first set up
 * on the server as other users through call. The screen is then opened and its list rows are read.
 * call sends the same kind of URL an app sends, so setup and checks go through the server's
 * routes, and someone, post and posting build on it. row asks the wrapped adapter for a fresh view
 * each time, so every check sees the adapter's current data. rowPopup, send and comment drive each
 * row's popup and comment box, and Host.settle lets replies arrive before the next check.
 */
package com.obbero.players.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.gester.ImagesActivity;
import com.obbero.players.home.HomeCatalogueTest;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.myview.XListView;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperDadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import stub.server.State;

/** The parents' circle (SuperDadActivity): the feed, likes, comments, deletes, pictures and share. */
@RunWith(RobolectricTestRunner.class)
public class CircleFeedTest {

	/** Another account on the server, with a name (and a paid deposit: collecting packages asks for one). */
	static State.User someone(String phone, String name) {
		// The tests change fields of the returned user and expect the server to see them, as with
		// the nickname here.
		State.User u = Host.server().state.addUser(phone, "123456");
		u.nickname = name;
		u.deposit = 200;
		return u;
	}

	/** Calls a route of the server as user u (what that user's own app would send). */
	static JSONObject call(String route, State.User u, String... kv) throws Exception {
		// The route goes in the r parameter after "default/", and id and token identify the user.
		// kv holds name/value pairs and only the values are URL-encoded. For example,
		// call("circle/setLove", u, "posting_id", "7") adds "&posting_id=7". An odd-length kv
		// throws when it reads kv[i + 1].
		StringBuilder url = new StringBuilder(Host.server().rootUrl() + "?r=default/" + route + "&id=" + u.id + "&token=" + u.token);
		for (int i = 0; i < kv.length; i += 2) {
			url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			// The whole reply is read as UTF-8 and parsed as one JSON object; a reply that is not
			// an object throws.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The posting with this text as user u sees it on the feed's first page. */
	static JSONObject posting(State.User u, String content) throws Exception {
		// Only page 1 is searched and the first match wins, so a posting that is gone or has moved
		// past the first page gives null; tests use that null to prove a deletion.
		JSONArray list = call("circle/postingList", u, "page", "1").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("content").equals(content)) return list.getJSONObject(i);
		}
		return null;
	}

	/** Posts as u, with pictures of as many packages (collected into u's cart first). */
	static void post(State.User u, String content, int pictures) throws Exception {
		StringBuilder pics = new StringBuilder();
		for (int i = 1; i <= pictures; i++) {
			// Package ids 1 to n go into u's cart, then the first n pic_id values from
			// cartPictures are joined with commas, e.g. "a,b" for two.
			call("homepage/cart", u, "package_id", String.valueOf(i));
		}
		JSONArray list = call("circle/cartPictures", u).getJSONArray("list");
		for (int i = 0; i < pictures; i++) {
			pics.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("pic_id"));
		}
		// A state of 1 is the server's success answer.
		assertEquals(1, call("circle/posting", u, "content", content, "pics", pics.toString()).getInt("state"));
	}

	static SuperDadActivity openCircle() {
		SuperDadActivity a = Robolectric.buildActivity(SuperDadActivity.class).setup().get();
		Host.settle();
		return a;
	}

	static XListView list(SuperDadActivity a) {
		return (XListView) a.findViewById(R.id.list_super_dad_view);
	}

	static ListAdapter rows(SuperDadActivity a) {
		// The list adds a header and a footer, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter counts postings only, so positions here start at the first posting.
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** The row the feed shows at this position (the adapter hands out the row it shows). */
	static View row(SuperDadActivity a, int position) {
		// A null convertView makes the adapter build a new view from its current data.
		return rows(a).getView(position, null, list(a));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the row's popup (like / comment / share) and taps one of its items. */
	static void rowPopup(SuperDadActivity a, int position, int item) {
		row(a, position).findViewById(R.id.layout_super_dad_popup_pinglun).performClick();
		latestPopup().getContentView().findViewById(item).performClick();
		// Running the main looper lets work posted by the tapped item take effect before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the open comment box and sends. */
	static void send(String comment) {
		// The latest popup must be the comment box opened just before this call.
		View box = latestPopup().getContentView();
		((EditText) box.findViewById(R.id.et_super_boby_comment)).setText(comment);
		box.findViewById(R.id.btn_super_boby_comment).performClick();
		Host.settle();
	}

	static View comment(SuperDadActivity a, int position, int index) {
		// Comments are the review layout's children in order, index 0 first.
		return ((ViewGroup) row(a, position).findViewById(R.id.layout_super_dad_review)).getChildAt(index);
	}

	/** Pulls the list down past its header, as a finger does. */
	static void pullDown(XListView list) {
		// Every event shares the time t; the finger moves from y=10 down to y=610 in 50-pixel
		// steps, a 600-pixel pull.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	@Test
	public void showsPagesLoadsMoreAndRefreshes() throws Exception {
		Host.signIn("13900006001");
		State.User dad = someone("13900006002", "阳阳爸爸");
		post(dad, "周末一起去郊游", 2);
		call("circle/setLove", dad, "posting_id", posting(dad, "周末一起去郊游").getString("id"));
		call("circle/comment", dad, "posting_id", posting(dad, "周末一起去郊游").getString("id"), "to_id", dad.id, "content", "天气真好");
		// The total includes every posting on the server, so the expected counts use min(10,
		// total) for one page and min(20, total) for two.
		int total = Host.server().state.table("postings").size();

		SuperDadActivity a = openCircle();
		assertEquals(Math.min(10, total), rows(a).getCount());
		View first = row(a, 0);
		assertEquals("阳阳爸爸", text(first, R.id.tv_super_dad_item_name));
		assertEquals("周末一起去郊游", text(first, R.id.tv_super_dad_item_context));
		assertEquals("1", text(first, R.id.tv_super_dad_item_zan_sum));
		ViewGroup pictures = (ViewGroup) ((ViewGroup) first.findViewById(R.id.layout_super_dad_list_item_pic)).getChildAt(0);
		// Two pictures were posted, so only the first two picture slots get click listeners and
		// the third has none.
		assertTrue(pictures.getChildAt(1).hasOnClickListeners());
		assertFalse(pictures.getChildAt(2).hasOnClickListeners());
		assertEquals("阳阳爸爸 天气真好", ((TextView) comment(a, 0, 0).findViewById(R.id.tv_review_username)).getText().toString());

		// the footer loads the next page below the first
		HeaderViewListAdapter all = (HeaderViewListAdapter) list(a).getAdapter();
		// The last position of the full adapter is the footer.
		all.getView(all.getCount() - 1, null, list(a)).performClick();
		Host.settle();
		assertEquals(Math.min(20, total), rows(a).getCount());

		// a pull brings page 1 again, with what was posted meanwhile on top
		post(dad, "刚刚发的", 0);
		pullDown(list(a));
		Host.settle();
		// Exactly 10 rows: the refresh replaces the list with page 1 instead of adding to it,
		// which relies on the server holding at least ten postings.
		assertEquals(10, rows(a).getCount());
		assertEquals("刚刚发的", text(row(a, 0), R.id.tv_super_dad_item_context));
	}

	@Test
	public void aFailedLoadMoreLetsTheFooterLoadThatPageAgain() throws Exception {
		State.User me = Host.signIn("13900006071");
		int total = Host.server().state.table("postings").size();
		SuperDadActivity a = openCircle();
		HeaderViewListAdapter all = (HeaderViewListAdapter) list(a).getAdapter();
		// The first footer tap fails. The second must load the same page, so row 10 has to match
		// the first posting of page 2.
		HomeCatalogueTest.failing("circle/postingList", () -> {
			all.getView(all.getCount() - 1, null, list(a)).performClick();
			Host.settle();
		});
		all.getView(all.getCount() - 1, null, list(a)).performClick();
		Host.settle();
		assertEquals(Math.min(20, total), rows(a).getCount());
		assertEquals(call("circle/postingList", me, "page", "2").getJSONArray("list").getJSONObject(0).getString("content"),
				text(row(a, 10), R.id.tv_super_dad_item_context));
	}

	@Test
	public void likesAndUnlikesAPost() throws Exception {
		State.User me = Host.signIn("13900006011");
		post(someone("13900006012", "晨晨妈妈"), "宝宝会走路了", 0);
		SuperDadActivity a = openCircle();

		rowPopup(a, 0, R.id.iv_super_dad_item_popup_zan);
		// The count changes before settling, so the screen updates at once; the toast only comes
		// with the reply.
		assertEquals("1", text(row(a, 0), R.id.tv_super_dad_item_zan_sum));
		Host.settle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", posting(me, "宝宝会走路了").getString("love_nums"));
		assertEquals("1", posting(me, "宝宝会走路了").getString("is_love"));

		rowPopup(a, 0, R.id.iv_super_dad_item_popup_zan);
		assertEquals("0", text(row(a, 0), R.id.tv_super_dad_item_zan_sum));
		Host.settle();
		assertEquals("取消赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", posting(me, "宝宝会走路了").getString("love_nums"));
	}

	@Test
	public void aLikeCountsOncePerUser() throws Exception {
		State.User me = Host.signIn("13900006021");
		State.User mum = someone("13900006022", "朵朵妈妈");
		post(mum, "新玩具到了", 0);
		call("circle/setLove", mum, "posting_id", posting(mum, "新玩具到了").getString("id"));
		// Both screens load while "me" has not liked the post yet, so each offers the like.
		SuperDadActivity early = openCircle();
		SuperDadActivity late = openCircle();

		rowPopup(late, 0, R.id.iv_super_dad_item_popup_zan);
		Host.settle();
		// the older screen still offers the like: the server counts it once
		rowPopup(early, 0, R.id.iv_super_dad_item_popup_zan);
		Host.settle();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("2", posting(me, "新玩具到了").getString("love_nums"));
		// A newly opened screen shows the server's count of 2.
		assertEquals("2", text(row(openCircle(), 0), R.id.tv_super_dad_item_zan_sum));
	}

	@Test
	public void commentsRepliesAndDeletesOwnComment() throws Exception {
		State.User me = Host.signIn("13900006031");
		me.nickname = "我";
		State.User mum = someone("13900006032", "小雨妈妈");
		State.User dad = someone("13900006033", "小雨爸爸");
		post(mum, "今天的积木城堡", 0);
		String postingId = posting(mum, "今天的积木城堡").getString("id");
		call("circle/comment", dad, "posting_id", postingId, "to_id", dad.id, "content", "真厉害");
		SuperDadActivity a = openCircle();

		// A comment on the post itself is sent with "me" as to_id, as the check on comment 1
		// shows; tapping someone's comment replies to its author.
		rowPopup(a, 0, R.id.tv_super_dad_item_popup_pinglun);
		send("好漂亮");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我 好漂亮", ((TextView) comment(a, 0, 1).findViewById(R.id.tv_review_username)).getText().toString());

		comment(a, 0, 0).performClick();
		send("教教我");
		assertEquals("我 回复小雨爸爸教教我", ((TextView) comment(a, 0, 2).findViewById(R.id.tv_review_username)).getText().toString());
		JSONArray comments = posting(me, "今天的积木城堡").getJSONArray("comments");
		assertEquals(3, comments.length());
		assertEquals(me.id, comments.getJSONObject(1).getString("to_id"));
		assertEquals(dad.id, comments.getJSONObject(2).getString("to_id"));
		assertEquals("小雨爸爸", comments.getJSONObject(2).getString("to_name"));

		comment(a, 0, 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		Host.settle();
		assertEquals("评论删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the row shows the two comments that remain.
		assertEquals(2, ((ViewGroup) row(a, 0).findViewById(R.id.layout_super_dad_review)).getChildCount());
		comments = posting(me, "今天的积木城堡").getJSONArray("comments");
		assertEquals(2, comments.length());
		assertEquals("教教我", comments.getJSONObject(1).getString("content"));
	}

	@Test
	public void onlyTheAuthorDeletesCommentsAndPosts() throws Exception {
		State.User me = Host.signIn("13900006041");
		State.User dad = someone("13900006042", "壮壮爸爸");
		post(dad, "他的帖子", 0);
		String hisPost = posting(dad, "他的帖子").getString("id");
		String hisComment = call("circle/comment", dad, "posting_id", hisPost, "to_id", dad.id, "content", "沙发").getString("comment_id");
		post(me, "我的帖子", 0);
		SuperDadActivity a = openCircle();

		// Row 0 is the post by "me", newest on top, so only it shows a delete button.
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_super_dad_item_delete).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.tv_super_dad_item_delete).getVisibility());
		// tapping his comment offers a reply, not a delete
		comment(a, 1, 0).performClick();
		assertTrue(latestPopup().isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		row(a, 0).findViewById(R.id.tv_super_dad_item_delete).performClick();
		// Right after the tap, row 0 already shows his post, so the screen removes the deleted row
		// before the reply arrives.
		assertEquals("他的帖子", text(row(a, 0), R.id.tv_super_dad_item_context));
		Host.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(posting(me, "我的帖子"));

		// the server refuses what the screen doesn't offer
		PoCRequestManager requests = PoCRequestManager.from(a);
		final ArrayList<String> answers = new ArrayList<>();
		requests.addOnRequestFinishedListener((id, code, payload) -> answers.add(payload.getString("message")));
		requests.delComment(UserInfoBean.id, UserInfoBean.token, hisComment);
		requests.delPosting(UserInfoBean.id, UserInfoBean.token, hisPost);
		Host.settle();
		assertTrue(answers.contains("只能删除自己的评论"));
		assertTrue(answers.contains("只能删除自己的帖子"));
		// His comment is still there after the refused delete.
		assertEquals(1, posting(me, "他的帖子").getJSONArray("comments").length());
	}

	@Test
	public void opensAPictureOfAPost() throws Exception {
		State.User me = Host.signIn("13900006051");
		post(someone("13900006052", "安安妈妈"), "三张照片", 3);
		SuperDadActivity a = openCircle();

		ViewGroup pictures = (ViewGroup) ((ViewGroup) row(a, 0).findViewById(R.id.layout_super_dad_list_item_pic)).getChildAt(0);
		// Taps the third picture; the started intent carries all three pictures, and the image
		// screen opens at index 2.
		pictures.getChildAt(2).performClick();
		// peek leaves the intent in place, so Host.next can still open that screen.
		Intent opened = shadowOf(a).peekNextStartedActivity();
		assertEquals(3, ((ArrayList<?>) opened.getSerializableExtra("url_list")).size());
		assertEquals(posting(me, "三张照片").getJSONArray("pictures").getJSONObject(2).getString("pic"),
				((Map<?, ?>) ((ArrayList<?>) opened.getSerializableExtra("url_list")).get(2)).get("pic"));
		ImagesActivity images = Host.next(a);
		assertEquals(2, ((ViewPager) images.findViewById(R.id.guidePages)).getCurrentItem());
	}

	@Test
	public void sharesAPostThroughTheShareSdk() throws Exception {
		Host.signIn("13900006061");
		post(someone("13900006062", "乐乐爸爸"), "分享给大家", 0);
		SuperDadActivity a = openCircle();

		rowPopup(a, 0, R.id.tv_super_dad_item_popup_fenxiang);
		latestPopup().getContentView().findViewById(R.id.take_wechat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the stand-in has no WeChat client on this device
		assertEquals("分享错误", ShadowToast.getTextOfLatestToast());
	}
}
