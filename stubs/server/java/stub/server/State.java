// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The server stand-in's state, all in memory: accounts, SMS codes, shared tables, pictures and the seed data. */
public class State {

	/** An account. */
	public static class User {
		public String id, phone, pwd, payPwd, nickname, birthday, gender, logo, logoId, token, inviteCode;
		public double cardMoney;
		/** The paid deposit; 0 = none. */
		public double deposit;
		public int loveFundWeeks;
		public boolean usedFree;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	/** phone -> the last SMS code sent to it (there is no SMS gateway: tests read it here). */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** name -> bytes, served at /pic/name. */
	public final Map<String, byte[]> pictures = new HashMap<>();
	public final Map<String, Object> seed;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private int lastId = 1000;

	State(Map<String, Object> seed) {
		this.seed = seed;
	}

	/** The rows of a table shared by every area ("carts", "orders", "addresses", ...); made on first use. */
	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** A seed list by its top-level key, or an empty list. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> seedList(String key) {
		Object v = seed.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
	}

	/** The row whose "id" is this id (compared as text), or null. */
	public static Map<String, Object> find(List<Map<String, Object>> rows, Object id) {
		for (Map<String, Object> r : rows) {
			if (String.valueOf(r.get("id")).equals(String.valueOf(id))) return r;
		}
		return null;
	}

	/** The time now as the replies give it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The user with this phone, or null. */
	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone != null && u.phone.equals(phone)) return u;
		}
		return null;
	}

	/** Adds an account and gives it a fresh token. */
	public User addUser(String phone, String pwd) {
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.pwd = pwd;
		u.nickname = phone;
		u.inviteCode = "I" + u.id;
		u.token = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		return u;
	}
}
