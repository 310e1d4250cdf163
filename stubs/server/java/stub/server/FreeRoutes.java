// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes of the app's server stand-in: free/* (see StubServer): the free-trial agreement, its interest and party
 * classes, the free-trial order, and homepage/getDefaultAddress. Seed: "freeProtocol" {logo, content}, "areas"
 * {id, area, freight_fee} (shared with the shop routes), "classes" and "packages" (home routes). A free trial adds
 * the row {id, user_id, type "0", status "0", ... the fields of super/myIndents} to table "orders"; addresses are
 * the rows {id, userId, user_name, user_phone, area, area_id, address, zip_code, is_default} of table "addresses".
 */
class FreeRoutes {

	static void register(StubServer s) {
		State st = s.state;
		s.route("free/protocol", q -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) st.seed.get("freeProtocol");
			return Json.obj("state", 1, "message", "", "logo", s.url((String) p.get("logo")), "content", p.get("content"));
		});
		s.route("free/loves", q -> Json.obj("state", 1, "message", "", "love_list", HomeRoutes.classes(s, "love")));
		s.route("free/plays", q -> Json.obj("state", 1, "message", "", "party_list", HomeRoutes.classes(s, "party")));
		s.route("free/indents", q -> {
			State.User u = q.user();
			if (u == null) {
				return Json.obj("state", 0, "message", "请先登录");
			}
			if (u.usedFree) {
				return Json.obj("state", 0, "message", "已经预约体验过，不能再体验");
			}
			Map<String, Object> p = State.find(st.seedList("packages"), q.p("toy_package_id"));
			Map<String, Object> area = State.find(st.seedList("areas"), q.p("area_id"));
			if (p == null || area == null) {
				return Json.obj("state", 0, "message", p == null ? "没有这个玩具包" : "不在配送范围内");
			}
			for (String k : new String[] { "name", "phone", "address", "send_time", "back_time" }) {
				if (q.p(k) == null || q.p(k).trim().isEmpty()) {
					return Json.obj("state", 0, "message", "请填写完整的寄送信息");
				}
			}
			Map<String, Object> address = null;
			for (Map<String, Object> a : st.table("addresses")) {
				if (u.id.equals(a.get("userId")) && q.p("address").equals(a.get("address"))
						&& q.p("area_id").equals(a.get("area_id")) && q.p("phone").equals(a.get("user_phone"))) {
					address = a;
				}
			}
			if (address == null) {
				address = Json.obj("id", st.nextId(), "userId", u.id, "user_name", q.p("name"), "user_phone", q.p("phone"),
						"area", area.get("area"), "area_id", area.get("id"), "address", q.p("address"), "zip_code", "",
						"is_default", defaultAddress(st, u) == null ? "1" : "0");
				st.table("addresses").add(address);
			}
			String id = st.nextId();
			String now = State.now();
			st.table("orders").add(Json.obj("id", id, "user_id", u.id, "address_id", address.get("id"), "add_time", now,
					"end_time", q.p("back_time"), "send_time", q.p("send_time"), "back_time", q.p("back_time"),
					"indent_number", "F" + id, "freight_fee", area.get("freight_fee"), "total_fee", q.p("total_fee"),
					"status", "0", "set_time", now, "toy_package_id", p.get("id"), "toy_package_name", p.get("name"),
					"toy_package_logo", s.url((String) p.get("pic")), "buy_nums", "1", "vip_card", "0", "love_fund", "0",
					"pay_price", p.get("rent_price"), "type", "0"));
			u.usedFree = true;
			return Json.obj("state", 1, "message", "提交成功");
		});
		s.route("homepage/getDefaultAddress", q -> {
			State.User u = q.user();
			if (u == null) {
				return Json.obj("state", 0, "message", "请先登录");
			}
			Map<String, Object> a = defaultAddress(st, u);
			List<Object> info = new ArrayList<>();
			Object freight = "0";
			if (a != null) {
				info.add(Json.obj("id", a.get("id"), "user_name", a.get("user_name"), "user_phone", a.get("user_phone"),
						"area", a.get("area"), "area_id", a.get("area_id"), "address", a.get("address")));
				Map<String, Object> area = State.find(st.seedList("areas"), (String) a.get("area_id"));
				freight = area == null ? "0" : area.get("freight_fee");
			}
			return Json.obj("state", 1, "message", "", "freight_fee", freight, "love_fund_month", String.valueOf(u.loveFundWeeks / 4),
					"user_name", u.nickname, "card_money", ShopRoutes.money(u.cardMoney), "info", info);
		});
	}

	/** The user's default address, else their first one, else null. */
	static Map<String, Object> defaultAddress(State st, State.User u) {
		Map<String, Object> first = null;
		for (Map<String, Object> a : st.table("addresses")) {
			if (u.id.equals(a.get("userId"))) {
				if ("1".equals(a.get("is_default"))) {
					return a;
				}
				if (first == null) {
					first = a;
				}
			}
		}
		return first;
	}
}
