// Part of stubs/server, the stand-in for the app's server (which can't be had here).
package stub.server;

import java.util.Map;

/** One request to the server stand-in: its parameters (query, form or multipart), uploaded files and caller. */
public class Req {

	private final Map<String, String> params;
	private final Map<String, byte[]> files;
	private final State state;

	Req(Map<String, String> params, Map<String, byte[]> files, State state) {
		this.params = params;
		this.files = files;
		this.state = state;
	}

	public String p(String name) {
		return params.get(name);
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** The user whose "id" and "token" parameters match, or null. */
	public State.User user() {
		State.User u = state.users.get(p("id"));
		return u != null && u.token != null && u.token.equals(p("token")) ? u : null;
	}
}
