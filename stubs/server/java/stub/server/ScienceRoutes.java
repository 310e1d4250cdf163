// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the app's server stand-in: science/* (see StubServer): the science-play and safety-guarantee pages.
 * Seed: "growth" {class_id, status, pics [{intro, pic}], videos [{intro, video, video_pic}]} for the moon and love
 * classes of "classes", "playNecessity" and "everyAge" [{content, pic}], "brands" {id, name, logo, detail_logo,
 * content, pics}, "guarantee" {pics [{content, pic}], videos [{content, video, video_pic}]}.
 */
class ScienceRoutes {

	static void register(StubServer s) {
		State st = s.state;
		s.route("science/playList", q -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : st.seedList("classes")) {
				if ("love".equals(c.get("kind"))) {
					out.add(Json.obj("id", c.get("id"), "name", c.get("name"), "index_logo", s.url((String) c.get("logo"))));
				}
			}
			return Json.obj("state", 1, "message", "", "love_list", out);
		});
		s.route("science/everyStage", q -> growth(s, "moon", q.p("class_id")));
		s.route("science/everyInitiate", q -> growth(s, "love", q.p("class_id")));
		s.route("science/playNecessity", q -> Json.obj("state", 1, "message", "", "list", article(s, "playNecessity")));
		s.route("science/everyAge", q -> Json.obj("state", 1, "message", "", "list", article(s, "everyAge")));
		s.route("science/guaranteeList", q -> {
			List<Object> brands = new ArrayList<>();
			for (Map<String, Object> b : st.seedList("brands")) {
				brands.add(Json.obj("logo", s.url((String) b.get("logo")), "name", b.get("name"), "logo_id", b.get("id"),
						"detail_logo_id", b.get("id"), "pic_ids", String.join(",", ids(b)), "content", b.get("content"),
						"id", b.get("id")));
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> g = (Map<String, Object>) st.seed.get("guarantee");
			List<Object> pics = new ArrayList<>();
			int n = 0;
			for (Map<String, Object> p : list(g.get("pics"))) {
				n++;
				pics.add(Json.obj("content", p.get("content"), "id", n, "pic", s.url((String) p.get("pic")), "type_id", n,
						"logo_id", n, "type", "1"));
			}
			List<Object> videos = new ArrayList<>();
			for (Map<String, Object> v : list(g.get("videos"))) {
				n++;
				videos.add(Json.obj("video", s.url((String) v.get("video")), "content", v.get("content"),
						"video_pic", s.url((String) v.get("video_pic")), "type_id", n, "logo_id", n, "type", "2"));
			}
			return Json.obj("state", 1, "message", "", "brand_list", brands, "pic_list", pics, "video_list", videos);
		});
		s.route("science/brandIntro", q -> {
			for (Map<String, Object> b : st.seedList("brands")) {
				if (b.get("id").equals(q.p("brand_id"))) {
					List<Object> pics = new ArrayList<>();
					for (Object p : (List<?>) b.get("pics")) {
						pics.add(Json.obj("pic", s.url((String) p)));
					}
					return Json.obj("state", 1, "message", "", "name", b.get("name"), "content", b.get("content"),
							"detail_logo", s.url((String) b.get("detail_logo")), "pic_list", pics);
				}
			}
			return Json.obj("state", 0, "message", "没有这个品牌");
		});
	}

	/** The stage (moon) or interest (love) page of a class: its title, pictures and videos. */
	private static Object growth(StubServer s, String kind, String classId) {
		boolean known = false;
		for (Map<String, Object> c : s.state.seedList("classes")) {
			known |= kind.equals(c.get("kind")) && c.get("id").equals(classId);
		}
		for (Map<String, Object> g : s.state.seedList("growth")) {
			if (known && g.get("class_id").equals(classId)) {
				String type = "moon".equals(kind) ? "1" : "2";
				List<Object> pics = new ArrayList<>();
				int n = 0;
				for (Map<String, Object> p : list(g.get("pics"))) {
					n++;
					pics.add(Json.obj("intro", p.get("intro"), "pic_id", classId + "-" + n, "class_type", type,
							"class_id", classId, "pic", s.url((String) p.get("pic"))));
				}
				List<Object> videos = new ArrayList<>();
				for (Map<String, Object> v : list(g.get("videos"))) {
					n++;
					videos.add(Json.obj("intro", v.get("intro"), "class_id", classId, "video_id", classId + "-" + n,
							"class_type", type, "video_pic_id", classId + "-" + n, "video", s.url((String) v.get("video")),
							"video_pic", s.url((String) v.get("video_pic"))));
				}
				return Json.obj("state", 1, "message", "", "status", g.get("status"), "pic_list", pics, "video_list", videos);
			}
		}
		return Json.obj("state", 0, "message", "没有这个分类");
	}

	private static List<Object> article(StubServer s, String key) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : s.state.seedList(key)) {
			out.add(Json.obj("content", p.get("content"), "pic", s.url((String) p.get("pic"))));
		}
		return out;
	}

	private static List<String> ids(Map<String, Object> brand) {
		List<String> out = new ArrayList<>();
		for (int i = 1; i <= ((List<?>) brand.get("pics")).size(); i++) {
			out.add(brand.get("id") + "-" + i);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Object v) {
		return (List<Map<String, Object>>) v;
	}
}
