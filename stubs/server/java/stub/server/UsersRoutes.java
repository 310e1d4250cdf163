// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Routes of the app's server stand-in: users/* (see StubServer). */
class UsersRoutes {

	private static final Random RANDOM = new Random();

	static void register(StubServer s) {
		State state = s.state;
		s.route("users/start", q -> {
			State.User u = q.user();
			int months = u == null ? -1 : months(u.birthday);
			return Json.obj("state", 1, "message", "",
					"moon_nums", months < 0 ? "-1" : String.valueOf(months + 1),
					"moon_class_id", months < 0 ? "" : moonClassId(months));
		});
		s.route("users/login", q -> {
			State.User u = state.byPhone(q.p("phone"));
			if (u == null || u.pwd == null || !u.pwd.equals(q.p("pwd"))) {
				return Json.obj("state", 0, "message", "手机号或密码错误");
			}
			u.token = newToken();
			return userReply(u);
		});
		s.route("users/getRegisterCode", q -> {
			String phone = q.p("phone");
			if (empty(phone)) return Json.obj("state", 0, "message", "请输入手机号");
			if (state.byPhone(phone) != null) return Json.obj("state", 0, "message", "该手机号已注册");
			return sendCode(state, phone);
		});
		s.route("users/register", q -> {
			String phone = q.p("phone");
			if (state.byPhone(phone) != null) return Json.obj("state", 0, "message", "该手机号已注册");
			if (!codeFits(state, phone, q.p("code"))) return Json.obj("state", 0, "message", "验证码错误");
			if (empty(q.p("pwd"))) return Json.obj("state", 0, "message", "请输入密码");
			state.smsCodes.remove(phone);
			State.User u = state.addUser(phone, q.p("pwd"));
			u.nickname = q.p("nickname");
			u.birthday = q.p("birthday");
			u.gender = q.p("gender");
			u.logoId = q.p("logo_id");
			return userReply(u);
		});
		s.route("users/getPwdCode", q -> {
			String phone = q.p("phone");
			if (empty(phone) || state.byPhone(phone) == null) return Json.obj("state", 0, "message", "该手机号未注册");
			return sendCode(state, phone);
		});
		s.route("users/getPwd", q -> {
			String phone = q.p("phone");
			State.User u = state.byPhone(phone);
			if (u == null) return Json.obj("state", 0, "message", "该手机号未注册");
			if (!codeFits(state, phone, q.p("code"))) return Json.obj("state", 0, "message", "验证码错误");
			if (empty(q.p("pwd"))) return Json.obj("state", 0, "message", "请输入密码");
			state.smsCodes.remove(phone);
			u.pwd = q.p("pwd");
			u.token = newToken();
			return Json.obj("state", 1, "message", "密码修改成功");
		});
	}

	/** The login/register reply: state 1 and the user's fields. */
	static Map<String, Object> userReply(State.User u) {
		int months = months(u.birthday);
		return Json.obj("state", 1, "message", "", "id", u.id, "phone", u.phone, "user_name", text(u.nickname),
				"invite_code", text(u.inviteCode), "birthday", text(u.birthday), "gender", text(u.gender),
				"token", u.token, "logo", text(u.logo), "is_deposit", u.deposit > 0 ? "1" : "0",
				"moon_class_id", months < 0 ? "" : moonClassId(months));
	}

	/** Whole months from a "yyyy-MM-dd" birthday to today; -1 when there is none or it is in the future. */
	static int months(String birthday) {
		try {
			Period p = Period.between(LocalDate.parse(birthday), LocalDate.now());
			return p.isNegative() ? -1 : (int) p.toTotalMonths();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The age class of the home page's month buttons: "1" = 0-3 months ... "10" = 11-12, then 12-18, 18-24, 24-30, 30+. */
	static String moonClassId(int months) {
		int id = months < 3 ? 1 : months < 12 ? months - 1 : months < 18 ? 11 : months < 24 ? 12 : months < 30 ? 13 : 14;
		return String.valueOf(id);
	}

	private static Map<String, Object> sendCode(State state, String phone) {
		// Unlike a server that texts the code to the phone, this stub sends nothing: the six-digit
		// code (100000 to 999999) is only stored under the phone number, replacing any earlier
		// one, and users/register or users/getPwd compare against it and remove it on success.
		state.smsCodes.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
		return Json.obj("state", 1, "message", "验证码已下发");
	}

	private static boolean codeFits(State state, String phone, String code) {
		return phone != null && code != null && code.equals(state.smsCodes.get(phone));
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
