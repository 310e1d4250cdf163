// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the app's server stand-in: homepage/* (see StubServer): the home page, the toy catalogue and collect.
 * Seed: "packages" {id, name, pic, pics, market_price, rent_show_price, rent_price, stock_nums, ..., class_ids,
 * toy_ids}, "toys", "classes" {id, kind moon|love|party, name, logo, intro}, "index"; pictures are paths on this
 * server ("pic/placeholder.png"). A collect adds the row {id, user_id, toy_package_id, nums} to table "carts".
 */
class HomeRoutes {

	/** Packages per page of allToys. */
	static final int PAGE_SIZE = 10;

	static void register(StubServer s) {
		State st = s.state;
		s.route("homepage/index", q -> {
			State.User u = q.user();
			@SuppressWarnings("unchecked")
			Map<String, Object> index = (Map<String, Object>) st.seed.get("index");
			List<Object> banners = new ArrayList<>();
			for (Map<String, Object> b : list(index.get("banners"))) {
				banners.add(Json.obj("id", b.get("id"), "url", b.get("url"), "logo_id", b.get("id"), "logo", s.url((String) b.get("logo"))));
			}
			List<Object> videos = new ArrayList<>();
			for (Map<String, Object> v : list(index.get("videos"))) {
				videos.add(Json.obj("id", v.get("id"), "video", s.url((String) v.get("video")), "video_pic", s.url((String) v.get("video_pic")),
						"video_pic_id", v.get("id"), "video_id", v.get("id")));
			}
			return Json.obj("state", 1, "message", "", "is_use", u != null && u.usedFree ? "1" : "0",
					"is_deposit", u != null && u.deposit > 0 ? "1" : "0", "service_tel", index.get("service_tel"),
					"shuffling", banners, "notice", new ArrayList<>(), "moon_list", classes(s, "moon"),
					"love_list", classes(s, "love"), "party_list", classes(s, "party"), "video_list", videos);
		});
		s.route("homepage/search", q -> {
			String name = q.p("name") == null ? "" : q.p("name").trim();
			List<Object> found = new ArrayList<>();
			for (Map<String, Object> p : st.seedList("packages")) {
				if (((String) p.get("name")).contains(name)) {
					found.add(row(s, p));
				}
			}
			return Json.obj("state", 1, "message", "", "list", found);
		});
		s.route("homepage/allToys", q -> {
			List<Map<String, Object>> all = st.seedList("packages");
			int from = (Math.max(q.i("page", 1), 1) - 1) * PAGE_SIZE;
			List<Object> page = new ArrayList<>();
			for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) {
				page.add(row(s, all.get(i)));
			}
			return Json.obj("state", 1, "message", "", "list", page);
		});
		s.route("homepage/toyPKMoonList", q -> classPackages(s, "moon", q.p("class_id")));
		s.route("homepage/toyPKLoveList", q -> classPackages(s, "love", q.p("class_id")));
		s.route("homepage/toyPKPartyList", q -> classPackages(s, "party", q.p("class_id")));
		s.route("homepage/toyPKDetail", q -> {
			Map<String, Object> p = State.find(st.seedList("packages"), q.p("package_id"));
			if (p == null) {
				return Json.obj("state", 0, "message", "没有这个玩具包");
			}
			State.User u = q.user();
			List<Object> pics = new ArrayList<>();
			int n = 0;
			for (Object pic : (List<?>) p.get("pics")) {
				n++;
				pics.add(Json.obj("id", p.get("id") + "-" + n, "pic", s.url((String) pic), "pic_id", p.get("id") + "-" + n,
						"toy_package_id", p.get("id")));
			}
			List<Object> toys = new ArrayList<>();
			for (Object toyId : (List<?>) p.get("toy_ids")) {
				Map<String, Object> t = State.find(st.seedList("toys"), (String) toyId);
				toys.add(Json.obj("id", t.get("id"), "class_logo_id", t.get("id"), "package_id", p.get("id"), "name", t.get("name"),
						"market_price", t.get("market_price"), "number", t.get("number"), "brand", t.get("brand"),
						"address", t.get("address"), "age_group", t.get("age_group"), "size", t.get("size"),
						"sensitive_period", t.get("sensitive_period"), "growth_factors", t.get("growth_factors"),
						"is_electric", t.get("is_electric"), "material", t.get("material"),
						"cleansing_disinfection", t.get("cleansing_disinfection"), "logo", s.url((String) t.get("logo"))));
			}
			return Json.obj("state", 1, "message", "", "is_use", u != null && u.usedFree ? "1" : "0",
					"package_id", p.get("id"), "package_name", p.get("name"), "market_price", p.get("market_price"),
					"rent_show_price", p.get("rent_show_price"), "rent_price", p.get("rent_price"),
					"stock_nums", p.get("stock_nums"), "size", p.get("size"), "age_group", p.get("age_group"),
					"toy_nums", String.valueOf(toys.size()), "sensitive_period", p.get("sensitive_period"),
					"growth_factors", p.get("growth_factors"), "top_carriage_time", p.get("top_carriage_time"),
					"package_pics", pics, "toys_list", toys);
		});
		s.route("homepage/toyDetail", q -> {
			Map<String, Object> t = State.find(st.seedList("toys"), q.p("toy_id"));
			if (t == null) {
				return Json.obj("state", 0, "message", "没有这个玩具");
			}
			List<Object> pics = new ArrayList<>();
			for (Object pic : (List<?>) t.get("pics")) {
				pics.add(Json.obj("pic", s.url((String) pic)));
			}
			return Json.obj("state", 1, "message", "", "toy_id", t.get("id"), "toy_name", t.get("name"),
					"market_price", t.get("market_price"), "number", t.get("number"), "brand", t.get("brand"),
					"address", t.get("address"), "age_group", t.get("age_group"), "size", t.get("size"),
					"sensitive_period", t.get("sensitive_period"), "growth_factors", t.get("growth_factors"),
					"is_electric", t.get("is_electric"), "cleansing_disinfection", t.get("cleansing_disinfection"),
					"material", t.get("material"), "toy_pictures", pics, "toy_assembly", steps(s, t.get("assembly")),
					"toy_back", steps(s, t.get("back")), "toy_play", steps(s, t.get("play")));
		});
		s.route("homepage/cart", q -> {
			State.User u = q.user();
			if (u == null) {
				return Json.obj("state", 0, "message", "请先登录");
			}
			if (u.deposit <= 0) {
				return Json.obj("state", 0, "message", "请先缴纳保证金");
			}
			String packageId = q.p("package_id");
			if (State.find(st.seedList("packages"), packageId) == null) {
				return Json.obj("state", 0, "message", "没有这个玩具包");
			}
			for (Map<String, Object> c : st.table("carts")) {
				if (u.id.equals(c.get("user_id")) && packageId.equals(c.get("toy_package_id"))) {
					return Json.obj("state", 0, "message", "已经收藏过了");
				}
			}
			st.table("carts").add(Json.obj("id", st.nextId(), "user_id", u.id, "toy_package_id", packageId, "nums", 1));
			return Json.obj("state", 1, "message", "收藏成功");
		});
	}

	/** A package as a list row. */
	private static Map<String, Object> row(StubServer s, Map<String, Object> p) {
		return Json.obj("id", p.get("id"), "name", p.get("name"), "class_logo", s.url((String) p.get("pic")), "rent_price", p.get("rent_price"));
	}

	private static Object classPackages(StubServer s, String kind, String classId) {
		Map<String, Object> c = null;
		for (Map<String, Object> k : s.state.seedList("classes")) {
			if (kind.equals(k.get("kind")) && k.get("id").equals(classId)) {
				c = k;
			}
		}
		if (c == null) {
			return Json.obj("state", 0, "message", "没有这个分类");
		}
		List<Object> packages = new ArrayList<>();
		for (Map<String, Object> p : s.state.seedList("packages")) {
			if (((List<?>) p.get("class_ids")).contains(classId)) {
				packages.add(row(s, p));
			}
		}
		return Json.obj("state", 1, "message", "", "class_id", c.get("id"), "class_name", c.get("name"),
				"class_logo", s.url((String) c.get("logo")), "class_intro", c.get("intro"), "list", packages);
	}

	/** The classes of a kind (moon, love or party) as the lists of the home page and the free trial give them. */
	static List<Object> classes(StubServer s, String kind) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : s.state.seedList("classes")) {
			if (kind.equals(c.get("kind"))) {
				out.add(Json.obj("id", c.get("id"), "name", c.get("name"), "index_logo", s.url((String) c.get("logo"))));
			}
		}
		return out;
	}

	private static List<Object> steps(StubServer s, Object steps) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> step : list(steps)) {
			out.add(Json.obj("content", step.get("content"), "pic", s.url((String) step.get("pic"))));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object v) {
		return (List<Map<String, Object>>) v;
	}
}
