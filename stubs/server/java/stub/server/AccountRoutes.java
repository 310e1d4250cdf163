// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** Routes of the app's server stand-in: super/* of the member centre, account and settings (see StubServer). */
class AccountRoutes {

	static void register(StubServer s) {
		Map<String, Object> app = seedMap(s, "appVersion");

		s.route("super/editName", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			String name = q.p("name");
			if (name == null || name.trim().isEmpty()) return Json.obj("state", 0, "message", "用户名不能为空");
			u.nickname = name;
			return Json.obj("state", 1, "message", "修改成功");
		});
		s.route("super/uploadLogo", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			byte[] pic = q.file("pic");
			if (pic == null || pic.length == 0) return Json.obj("state", 0, "message", "请选择图片");
			String logo = s.savePicture(pic);
			String logoId = s.state.nextId();
			s.state.table("logos").add(Json.obj("id", logoId, "user_id", u.id, "logo", logo));
			return Json.obj("state", 1, "message", "上传成功", "logo_id", logoId, "logo", logo);
		});
		s.route("super/editLogo", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			for (Map<String, Object> row : s.state.table("logos")) {
				if (row.get("id").equals(q.p("logo_id")) && row.get("user_id").equals(u.id)) {
					u.logoId = (String) row.get("id");
					u.logo = (String) row.get("logo");
					return Json.obj("state", 1, "message", "修改成功");
				}
			}
			return Json.obj("state", 0, "message", "头像不存在");
		});
		s.route("super/resetLoginPwd", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			String check = checkPwd(u.pwd, q);
			if (check != null) return Json.obj("state", 0, "message", check);
			u.pwd = q.p("new_pwd");
			// the old session ends: the app sends the user back to the login screen
			u.token = UUID.randomUUID().toString().replace("-", "");
			return Json.obj("state", 1, "message", "修改成功");
		});
		s.route("super/resetPayPwd", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			String check = checkPwd(u.payPwd, q);
			if (check != null) return Json.obj("state", 0, "message", check);
			u.payPwd = q.p("new_pwd");
			return Json.obj("state", 1, "message", "修改成功");
		});
		s.route("super/androidVersion", q -> {
			if (q.user() == null) return noUser();
			String latest = String.valueOf(app.get("latest"));
			if (compare(latest, q.p("version")) > 0) {
				// the served .apk of the latest version (made-up bytes)
				String apkName = "apk/players-" + latest + ".apk";
				s.state.pictures.put(apkName, String.valueOf(app.get("apkText")).getBytes(StandardCharsets.UTF_8));
				return Json.obj("state", 1, "message", "发现新版本", "version", latest, "apk", s.url("pic/" + apkName));
			}
			return Json.obj("state", 2, "message", "已是最新版本", "version", latest);
		});
		s.route("super/feedback", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			String content = q.p("content");
			if (content == null || content.trim().isEmpty()) return Json.obj("state", 0, "message", "反馈内容不能为空");
			s.state.table("feedback").add(Json.obj("id", s.state.nextId(), "user_id", u.id, "content", content));
			return Json.obj("state", 1, "message", "反馈成功");
		});
		s.route("super/aboutAndroidUs", q -> {
			if (q.user() == null) return noUser();
			return Json.obj("state", 1, "message", "", "logo", s.url("pic/placeholder.png"), "version", app.get("latest"),
					"content", app.get("about"));
		});
		s.route("super/loveFund", q -> {
			State.User u = q.user();
			if (u == null) return noUser();
			if (u.loveFundWeeks <= 0) return Json.obj("state", 2, "message", "暂无爱心基金");
			return Json.obj("state", 1, "message", "", "weeks", u.loveFundWeeks);
		});
	}

	private static Map<String, Object> noUser() {
		return Json.obj("state", 0, "message", "登录已失效，请重新登录");
	}

	/** Null when the old password matches and a new one is given, else the reason. */
	private static String checkPwd(String current, Req q) {
		String newPwd = q.p("new_pwd");
		if (current == null || !current.equals(q.p("old_pwd"))) return "原密码错误";
		if (newPwd == null || newPwd.isEmpty()) return "请输入新密码";
		return null;
	}

	/** Compares dotted versions part by part ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
	static int compare(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = Integer.compare(part(x, k), part(y, k));
			if (d != 0) return d;
		}
		return 0;
	}

	private static int part(String[] v, int k) {
		try {
			return k < v.length ? Integer.parseInt(v[k].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> seedMap(StubServer s, String key) {
		return (Map<String, Object>) s.state.seed.get(key);
	}
}
