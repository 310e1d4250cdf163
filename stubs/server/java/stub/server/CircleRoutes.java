// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the app's server stand-in: circle/* (see StubServer): the parents' circle.
 * Tables: "postings" {id, user_id, content, add_time, pic_ids (list), love_user_ids (list)}, "comments" {id, posting_id,
 * user_id, to_id, content, add_time}, "circle_pictures" {id, user_id, pic (URL), package_id}; cartPictures and
 * rentPictures read "carts" and "orders" by user_id and toy_package_id. Seed: "circleUsers"
 * {id, name, logo} (authors of the seed posts) and "postings" {id, user_id, content, add_time, pics, loves, comments}.
 */
class CircleRoutes {

	/** Postings per page of postingList. */
	static final int PAGE_SIZE = 10;

	static void register(StubServer s) {
		State st = s.state;
		seed(s);
		s.route("circle/postingList", q -> {
			State.User u = q.user();
			List<Map<String, Object>> all = new ArrayList<>(st.table("postings"));
			all.sort((a, b) -> {
				int c = ((String) b.get("add_time")).compareTo((String) a.get("add_time"));
				return c != 0 ? c : Long.compare(Long.parseLong((String) b.get("id")), Long.parseLong((String) a.get("id")));
			});
			int from = (Math.max(q.i("page", 1), 1) - 1) * PAGE_SIZE;
			List<Object> page = new ArrayList<>();
			for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) {
				page.add(posting(s, all.get(i), u));
			}
			return Json.obj("state", 1, "message", "", "list", page);
		});
		s.route("circle/setLove", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			Map<String, Object> p = State.find(st.table("postings"), q.p("posting_id"));
			if (p == null) return Json.obj("state", 0, "message", "帖子不存在");
			List<Object> loves = list(p.get("love_user_ids"));
			if (loves.contains(u.id)) return Json.obj("state", 0, "message", "您已经赞过了");
			loves.add(u.id);
			return Json.obj("state", 1, "message", "点赞成功");
		});
		s.route("circle/unSetLove", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			Map<String, Object> p = State.find(st.table("postings"), q.p("posting_id"));
			if (p == null) return Json.obj("state", 0, "message", "帖子不存在");
			if (!list(p.get("love_user_ids")).remove(u.id)) return Json.obj("state", 0, "message", "您还没有赞过");
			return Json.obj("state", 1, "message", "取消赞成功");
		});
		s.route("circle/comment", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			if (State.find(st.table("postings"), q.p("posting_id")) == null) return Json.obj("state", 0, "message", "帖子不存在");
			String content = q.p("content") == null ? "" : q.p("content").trim();
			if (content.isEmpty()) return Json.obj("state", 0, "message", "请输入评论内容");
			String toId = q.p("to_id") == null || q.p("to_id").isEmpty() ? u.id : q.p("to_id");
			if (name(s, toId) == null) return Json.obj("state", 0, "message", "被评论的用户不存在");
			String id = st.nextId();
			st.table("comments").add(Json.obj("id", id, "posting_id", q.p("posting_id"), "user_id", u.id, "to_id", toId,
					"content", content, "add_time", State.now()));
			return Json.obj("state", 1, "message", "评论成功", "user_name", name(s, u.id), "to_name", name(s, toId),
					"content", content, "user_id", u.id, "comment_id", id);
		});
		s.route("circle/delComment", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			Map<String, Object> c = State.find(st.table("comments"), q.p("comment_id"));
			if (c == null) return Json.obj("state", 0, "message", "评论不存在");
			if (!u.id.equals(c.get("user_id"))) return Json.obj("state", 0, "message", "只能删除自己的评论");
			st.table("comments").remove(c);
			return Json.obj("state", 1, "message", "删除成功");
		});
		s.route("circle/delPosting", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			Map<String, Object> p = State.find(st.table("postings"), q.p("posting_id"));
			if (p == null) return Json.obj("state", 0, "message", "帖子不存在");
			if (!u.id.equals(p.get("user_id"))) return Json.obj("state", 0, "message", "只能删除自己的帖子");
			st.table("postings").remove(p);
			st.table("comments").removeIf(c -> p.get("id").equals(c.get("posting_id")));
			return Json.obj("state", 1, "message", "删除成功");
		});
		s.route("circle/posting", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			String content = q.p("content") == null ? "" : q.p("content").trim();
			if (content.isEmpty()) return Json.obj("state", 0, "message", "请输入发布内容");
			List<Object> picIds = new ArrayList<>();
			for (String picId : (q.p("pics") == null ? "" : q.p("pics")).split(",")) {
				if (picId.trim().isEmpty()) continue;
				if (State.find(st.table("circle_pictures"), picId.trim()) == null) return Json.obj("state", 0, "message", "图片不存在");
				picIds.add(picId.trim());
			}
			st.table("postings").add(Json.obj("id", st.nextId(), "user_id", u.id, "content", content, "add_time", State.now(),
					"pic_ids", picIds, "love_user_ids", new ArrayList<>()));
			return Json.obj("state", 1, "message", "发表成功");
		});
		s.route("circle/uploadPic", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			byte[] pic = q.file("pic");
			if (pic == null || pic.length == 0) return Json.obj("state", 0, "message", "请选择图片");
			String id = st.nextId();
			String url = s.savePicture(pic);
			st.table("circle_pictures").add(Json.obj("id", id, "user_id", u.id, "pic", url));
			return Json.obj("state", 1, "message", "上传成功", "pic_id", id, "pic", url);
		});
		s.route("circle/cartPictures", q -> packagePictures(s, q.user(), "carts"));
		s.route("circle/rentPictures", q -> packagePictures(s, q.user(), "orders"));
	}

	/** The pictures of the packages in the user's rows of a table ("carts" or "orders"), one per package. */
	private static Object packagePictures(StubServer s, State.User u, String table) {
		if (u == null) return noUser();
		List<Object> packageIds = new ArrayList<>();
		List<Object> pics = new ArrayList<>();
		for (Map<String, Object> row : s.state.table(table)) {
			Map<String, Object> p = State.find(s.state.seedList("packages"), String.valueOf(row.get("toy_package_id")));
			// a cancelled rent order (type "1", status "1") rents nothing
			boolean cancelled = "1".equals(row.get("type")) && "1".equals(row.get("status"));
			if (!u.id.equals(row.get("user_id")) || p == null || cancelled || packageIds.contains(p.get("id"))) continue;
			packageIds.add(p.get("id"));
			Map<String, Object> picture = null;
			for (Map<String, Object> c : s.state.table("circle_pictures")) {
				if (p.get("id").equals(c.get("package_id"))) picture = c;
			}
			if (picture == null) {
				picture = Json.obj("id", s.state.nextId(), "package_id", p.get("id"), "pic", s.url((String) p.get("pic")));
				s.state.table("circle_pictures").add(picture);
			}
			pics.add(Json.obj("pic", picture.get("pic"), "pic_id", picture.get("id")));
		}
		return Json.obj("state", 1, "message", "", "list", pics);
	}

	/** A posting as postingList shows it to the caller u (null = nobody signed in). */
	private static Map<String, Object> posting(StubServer s, Map<String, Object> p, State.User u) {
		String id = (String) p.get("id");
		String userId = (String) p.get("user_id");
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> c : s.state.table("comments")) {
			if (id.equals(c.get("posting_id"))) {
				comments.add(Json.obj("id", c.get("id"), "posting_id", id, "user_id", c.get("user_id"), "to_id", c.get("to_id"),
						"content", c.get("content"), "add_time", c.get("add_time"), "user_name", name(s, (String) c.get("user_id")),
						"to_name", name(s, (String) c.get("to_id"))));
			}
		}
		List<Object> pictures = new ArrayList<>();
		for (Object picId : list(p.get("pic_ids"))) {
			Map<String, Object> pic = State.find(s.state.table("circle_pictures"), (String) picId);
			if (pic != null) {
				pictures.add(Json.obj("id", id + "-" + picId, "posting_id", id, "pic_id", picId, "pic", pic.get("pic")));
			}
		}
		List<Object> loves = list(p.get("love_user_ids"));
		return Json.obj("id", id, "user_id", userId, "content", p.get("content"), "add_time", p.get("add_time"),
				"user_name", name(s, userId), "user_logo", logo(s, userId), "love_nums", String.valueOf(loves.size()),
				"is_love", u != null && loves.contains(u.id) ? "1" : "0", "is_del", u != null && u.id.equals(userId) ? "1" : "0",
				"comments", comments, "pictures", pictures);
	}

	/** Copies the seed postings (with their pictures and comments) into the tables. */
	private static void seed(StubServer s) {
		State st = s.state;
		for (Map<String, Object> p : st.seedList("postings")) {
			List<Object> picIds = new ArrayList<>();
			for (Object pic : list(p.get("pics"))) {
				String picId = st.nextId();
				st.table("circle_pictures").add(Json.obj("id", picId, "user_id", p.get("user_id"), "pic", s.url((String) pic)));
				picIds.add(picId);
			}
			st.table("postings").add(Json.obj("id", p.get("id"), "user_id", p.get("user_id"), "content", p.get("content"),
					"add_time", p.get("add_time"), "pic_ids", picIds, "love_user_ids", new ArrayList<>(list(p.get("loves")))));
			for (Object o : list(p.get("comments"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> c = (Map<String, Object>) o;
				st.table("comments").add(Json.obj("id", st.nextId(), "posting_id", p.get("id"), "user_id", c.get("user_id"),
						"to_id", c.get("to_id"), "content", c.get("content"), "add_time", p.get("add_time")));
			}
		}
	}

	/** The name of an account or of a seed circle user, or null. */
	private static String name(StubServer s, String userId) {
		State.User u = s.state.users.get(userId);
		if (u != null) return u.nickname;
		Map<String, Object> c = State.find(s.state.seedList("circleUsers"), userId);
		return c == null ? null : (String) c.get("name");
	}

	private static String logo(StubServer s, String userId) {
		State.User u = s.state.users.get(userId);
		if (u != null && u.logo != null) return u.logo;
		Map<String, Object> c = State.find(s.state.seedList("circleUsers"), userId);
		return s.url(c == null ? "pic/placeholder.png" : (String) c.get("logo"));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		return v == null ? new ArrayList<>() : (List<Object>) v;
	}

	private static Map<String, Object> noUser() {
		return Json.obj("state", 0, "message", "请先登录");
	}
}
