// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Routes of the app's server stand-in: super/* of the shopping and money screens, homepage/rent, rentAgreement and
 * getFreight (see StubServer). Tables: "carts" (home routes), "addresses" and "orders" (rows as in FreeRoutes; a rent
 * order has type "1", status "0" unpaid, "1" cancelled, "2" paid, "3" done, "4" pay on delivery), "cardLogs" {id,
 * user_id, money, add_time, type "0" recharge / "1" spend}, "tradeNumbers" {tn, user_id, kind card|deposit|green,
 * money, used}, "payments" and "depositRefunds". Seed: "rentAgreement", "cardIntro", "rechargeRules", "deposit",
 * "areas", "packages".
 */
class ShopRoutes {

	static void register(StubServer s) {
		State st = s.state;
		// cart
		s.route("super/myCarts", q -> {
			State.User u = q.user();
			if (u == null) return login();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> c : st.table("carts")) {
				Map<String, Object> p = State.find(st.seedList("packages"), c.get("toy_package_id"));
				if (u.id.equals(c.get("user_id")) && p != null) {
					list.add(Json.obj("id", c.get("id"), "toy_package_id", p.get("id"), "user_id", u.id, "nums", String.valueOf(c.get("nums")),
							"toy_package_name", p.get("name"), "toy_package_logo", s.url((String) p.get("pic")), "toy_package_price", p.get("rent_price")));
				}
			}
			return ok("list", list);
		});
		s.route("super/changeCart", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> c = mine(st.table("carts"), u, q.p("cart_id"));
			if (c == null) return fail("没有这个收藏");
			if (q.i("nums", 0) < 1) return fail("数量不能小于1");
			c.put("nums", q.i("nums", 0));
			return ok();
		});
		s.route("super/delCart", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> c = mine(st.table("carts"), u, q.p("cart_id"));
			if (c == null) return fail("没有这个收藏");
			st.table("carts").remove(c);
			return ok();
		});
		// rent
		s.route("homepage/rentAgreement", q -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> a = (Map<String, Object>) st.seed.get("rentAgreement");
			return ok("logo", s.url((String) a.get("logo")), "content", a.get("content"));
		});
		s.route("homepage/getFreight", q -> {
			if (q.user() == null) return login();
			Map<String, Object> area = State.find(st.seedList("areas"), q.p("area_id"));
			if (area == null) return fail("不在配送范围内");
			return ok("freight_fee", area.get("freight_fee"));
		});
		s.route("homepage/rent", q -> {
			State.User u = q.user();
			if (u == null) return login();
			if (u.deposit <= 0) return fail("请先缴纳押金");
			Map<String, Object> p = State.find(st.seedList("packages"), q.p("package_id"));
			if (p == null) return fail("没有这个玩具包");
			Map<String, Object> a = address(st, u, q.p("address_id"));
			if (a == null || State.find(st.seedList("areas"), a.get("area_id")) == null) return fail("地址不可用，请创建新地址");
			if (blank(q.p("send_time")) || blank(q.p("back_time"))) return fail("送货时间和回收时间不能为空");
			int nums = q.i("nums", 0), months = q.i("love_fund", 0);
			if (nums < 1) return fail("数量不能小于1");
			if (months < 0 || months > u.loveFundWeeks / 4) return fail("爱心基金不足");
			double price = num(p.get("rent_price")), freight = num(q.p("freight_fee")), total = num(q.p("total_fee"));
			if (Double.isNaN(freight) || Double.isNaN(total) || Math.abs(price * nums - price * months + freight - total) > 0.001) {
				return fail("订单金额不正确");
			}
			String payType = q.p("pay_type");
			String status = "0".equals(payType) ? "0" : "1".equals(payType) ? "2" : "2".equals(payType) ? "4" : null;
			if (status == null) return fail("请选择支付方式");
			if ("1".equals(payType) && !vip(u)) return fail("您不是VIP客户");
			u.loveFundWeeks -= months * 4;
			String id = st.nextId(), now = State.now();
			st.table("orders").add(Json.obj("id", id, "user_id", u.id, "address_id", a.get("id"), "add_time", now,
					"end_time", q.p("back_time"), "send_time", q.p("send_time"), "back_time", q.p("back_time"),
					"indent_number", "R" + id, "freight_fee", money(freight), "total_fee", money(total), "status", status,
					"set_time", now, "toy_package_id", p.get("id"), "toy_package_name", p.get("name"),
					"toy_package_logo", s.url((String) p.get("pic")), "buy_nums", String.valueOf(nums), "vip_card", "0",
					"love_fund", String.valueOf(months), "pay_price", p.get("rent_price"), "type", "1"));
			return ok("indent_id", id);
		});
		// addresses
		s.route("super/address", q -> {
			State.User u = q.user();
			if (u == null) return login();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> a : st.table("addresses")) {
				if (u.id.equals(a.get("userId"))) {
					boolean used = false;
					for (Map<String, Object> o : st.table("orders")) {
						used |= a.get("id").equals(o.get("address_id"));
					}
					list.add(Json.obj("id", a.get("id"), "user_name", a.get("user_name"), "user_phone", a.get("user_phone"),
							"zip_code", a.get("zip_code"), "area_id", a.get("area_id"), "area_name", a.get("area"),
							"is_use", used ? "1" : "0", "address", a.get("address")));
				}
			}
			return ok("list", list);
		});
		s.route("super/addAddress", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> a = Json.obj("id", st.nextId(), "userId", u.id, "is_default", FreeRoutes.defaultAddress(st, u) == null ? "1" : "0");
			Object error = fill(st, a, q);
			if (error != null) return error;
			st.table("addresses").add(a);
			return ok();
		});
		s.route("super/editAddress", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> a = address(st, u, q.p("address_id"));
			if (a == null) return fail("没有这个地址");
			Map<String, Object> edited = Json.obj();
			Object error = fill(st, edited, q);
			if (error != null) return error;
			a.putAll(edited);
			return ok();
		});
		// orders
		s.route("super/myIndents", q -> {
			State.User u = q.user();
			if (u == null) return login();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> o : st.table("orders")) {
				if (u.id.equals(o.get("user_id"))) list.add(o);
			}
			Collections.reverse(list);
			return ok("list", list);
		});
		s.route("super/unSetIndent", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> o = mine(st.table("orders"), u, q.p("indent_id"));
			if (o == null) return fail("没有这个订单");
			if (!"1".equals(o.get("type")) || !"0".equals(o.get("status"))) return fail("订单不能取消");
			o.put("status", "1");
			return ok();
		});
		s.route("super/setBackTime", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> o = mine(st.table("orders"), u, q.p("indent_id"));
			if (o == null || !o.get("type").equals(q.p("type"))) return fail("没有这个订单");
			if (blank(q.p("back_time"))) return fail("请选择时间");
			boolean rent = "1".equals(o.get("type"));
			if (rent ? !"2".equals(o.get("status")) && !"4".equals(o.get("status")) : !"0".equals(o.get("status"))) {
				return fail("订单不能预约");
			}
			o.put("back_time", q.p("back_time"));
			o.put("status", rent ? "3" : "1");
			return ok();
		});
		s.route("super/toPay", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> o = mine(st.table("orders"), u, q.p("indent_id"));
			if (o == null || !"0".equals(o.get("status")) || !"1".equals(o.get("type"))) return fail("订单不能支付");
			double fee = num(o.get("total_fee"));
			if (num(q.p("money")) != fee) return fail("支付金额不正确");
			if (u.payPwd == null || !u.payPwd.equals(q.p("pwd"))) return fail("支付密码错误");
			if (u.cardMoney < fee) return fail("会员卡余额不足，请先充值");
			u.cardMoney -= fee;
			o.put("status", "2");
			o.put("vip_card", money(fee));
			log(st, u, fee, "1");
			return ok("money", money(u.cardMoney));
		});
		// card
		s.route("super/cardDetails", q -> {
			State.User u = q.user();
			if (u == null) return login();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> l : st.table("cardLogs")) {
				if (u.id.equals(l.get("user_id"))) list.add(l);
			}
			Collections.reverse(list);
			return ok("money", money(u.cardMoney), "content", st.seed.get("cardIntro"), "list", list);
		});
		s.route("super/privilegeIntro", q -> {
			if (q.user() == null) return login();
			Map<String, Object> r = rules(st);
			return ok("rule_intro", r.get("intro"), "rule_list", r.get("list"));
		});
		// transaction numbers, then the confirmations that take effect only for a known one
		s.route("super/cardChargeTn", q -> {
			State.User u = q.user();
			if (u == null) return login();
			double m = num(q.p("money"));
			boolean tier = false;
			for (Object rule : (List<?>) rules(st).get("list")) {
				tier |= num(((Map<?, ?>) rule).get("money")) == m;
			}
			return tier ? tn(st, u, "card", m) : fail("充值金额不正确");
		});
		s.route("super/depositTn", q -> {
			State.User u = q.user();
			if (u == null) return login();
			if (u.deposit > 0) return fail("您已缴纳押金");
			double m = num(q.p("money"));
			return m == num(deposit(st).get("money")) ? tn(st, u, "deposit", m) : fail("押金金额不正确");
		});
		s.route("super/greenPayTn", q -> {
			State.User u = q.user();
			if (u == null) return login();
			double m = num(q.p("money"));
			return m > 0 ? tn(st, u, "green", m) : fail("支付金额不正确");
		});
		s.route("super/recharge", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> t = known(st, u, "card", q.p("trade_num"));
			if (t == null || num(q.p("money")) != (double) t.get("money")) return fail("交易号无效");
			t.put("used", true);
			u.cardMoney += (double) t.get("money");
			log(st, u, (double) t.get("money"), "0");
			return ok("money", money(u.cardMoney));
		});
		s.route("super/greenPay", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> t = known(st, u, "green", q.p("trade_num"));
			if (t == null || num(q.p("money")) != (double) t.get("money")) return fail("交易号无效");
			t.put("used", true);
			st.table("payments").add(Json.obj("id", st.nextId(), "user_id", u.id, "money", money((double) t.get("money")),
					"trade_num", t.get("tn"), "add_time", State.now()));
			return ok();
		});
		s.route("super/setDepositStatus", q -> {
			State.User u = q.user();
			if (u == null) return login();
			Map<String, Object> t = null;
			for (Map<String, Object> r : st.table("tradeNumbers")) {
				if (u.id.equals(r.get("user_id")) && "deposit".equals(r.get("kind")) && !(boolean) r.get("used")) t = r;
			}
			if (t == null) return fail("没有找到押金支付记录");
			t.put("used", true);
			u.deposit = (double) t.get("money");
			return ok();
		});
		// deposit
		s.route("super/getDeposit", q -> {
			State.User u = q.user();
			if (u == null) return login();
			return ok("is_deposit", u.deposit > 0 ? "1" : "0", "money", money(u.deposit), "content", deposit(st).get("content"));
		});
		s.route("super/applyBackDeposit", q -> {
			State.User u = q.user();
			if (u == null) return login();
			if (blank(q.p("content"))) return fail("申请理由不能为空");
			if (u.deposit <= 0) return fail("您还没有缴纳押金");
			for (Map<String, Object> r : st.table("depositRefunds")) {
				if (u.id.equals(r.get("user_id"))) return fail("您已提交过申请，请等待审核");
			}
			for (Map<String, Object> o : st.table("orders")) {
				if (u.id.equals(o.get("user_id")) && "1".equals(o.get("type")) && "024".contains((String) o.get("status"))) {
					return fail("您还有未完成的订单");
				}
			}
			st.table("depositRefunds").add(Json.obj("id", st.nextId(), "user_id", u.id, "content", q.p("content"),
					"money", money(u.deposit), "add_time", State.now()));
			return ok();
		});
	}

	/** Checks and copies the address fields of an add or edit; answers the refusal, or null. */
	private static Object fill(State st, Map<String, Object> a, Req q) {
		Map<String, Object> area = State.find(st.seedList("areas"), q.p("area_id"));
		if (blank(q.p("user_name"))) return fail("用户名不能为空");
		if (q.p("user_phone") == null || !q.p("user_phone").matches("1\\d{10}")) return fail("电话号码不合法");
		if (blank(q.p("address"))) return fail("详细地址不能为空");
		if (area == null) return fail("请选择所在地区");
		a.putAll(Json.obj("user_name", q.p("user_name"), "user_phone", q.p("user_phone"), "zip_code", q.p("zip_code") == null ? "" : q.p("zip_code"),
				"area", area.get("area"), "area_id", area.get("id"), "address", q.p("address")));
		return null;
	}

	/** A new transaction number of this kind for the amount. */
	private static Object tn(State st, State.User u, String kind, double m) {
		String tn = "TN" + st.nextId();
		st.table("tradeNumbers").add(Json.obj("tn", tn, "user_id", u.id, "kind", kind, "money", m, "used", false));
		return ok("tn", tn);
	}

	/** The user's unused transaction number of this kind, or null. */
	private static Map<String, Object> known(State st, State.User u, String kind, String tn) {
		for (Map<String, Object> t : st.table("tradeNumbers")) {
			if (t.get("tn").equals(tn) && u.id.equals(t.get("user_id")) && kind.equals(t.get("kind")) && !(boolean) t.get("used")) return t;
		}
		return null;
	}

	private static void log(State st, State.User u, double m, String type) {
		st.table("cardLogs").add(Json.obj("id", st.nextId(), "user_id", u.id, "money", money(m), "add_time", State.now(), "type", type));
	}

	/** The VIP rule of the order screen: a member name starting ah/ay/bh/by, at least 6 long. */
	private static boolean vip(State.User u) {
		String n = u.nickname == null ? "" : u.nickname.toLowerCase();
		return n.length() >= 6 && (n.startsWith("ah") || n.startsWith("ay") || n.startsWith("bh") || n.startsWith("by"));
	}

	private static Map<String, Object> address(State st, State.User u, String id) {
		for (Map<String, Object> a : st.table("addresses")) {
			if (a.get("id").equals(id) && u.id.equals(a.get("userId"))) return a;
		}
		return null;
	}

	/** The row with this id whose user_id is the user's, or null. */
	private static Map<String, Object> mine(List<Map<String, Object>> rows, State.User u, String id) {
		for (Map<String, Object> r : rows) {
			if (String.valueOf(r.get("id")).equals(id) && u.id.equals(r.get("user_id"))) return r;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> rules(State st) {
		return (Map<String, Object>) st.seed.get("rechargeRules");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> deposit(State st) {
		return (Map<String, Object>) st.seed.get("deposit");
	}

	private static double num(Object v) {
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** A sum as the app shows it: "2000" or "12.5". */
	static String money(double m) {
		return m == Math.rint(m) ? String.valueOf((long) m) : String.valueOf(Math.round(m * 100) / 100.0);
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("state", 1, "message", "");
		m.putAll(Json.obj(kv));
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return Json.obj("state", 0, "message", message);
	}

	private static Map<String, Object> login() {
		return fail("请先登录");
	}
}
