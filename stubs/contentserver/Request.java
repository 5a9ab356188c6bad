// Part of the content-server stand-in (see ContentServer): one request as an endpoint sees it.
package contentserver;

import com.google.gson.JsonObject;

import java.util.Map;

public class Request {

	public final ContentServer server;
	public final Store store;
	public final String method;
	private final Map<String, String> params;

	Request(ContentServer server, String method, Map<String, String> params) {
		this.server = server;
		this.store = server.store();
		this.method = method;
		this.params = params;
	}

	/** The parameter's value, "" when absent or sent as the text "null". */
	public String param(String name) {
		String v = params.get(name);
		return v == null || "null".equals(v) ? "" : v;
	}

	/** The first of these parameters that has a value. */
	public String first(String... names) {
		for (String n : names) {
			if (!param(n).isEmpty()) {
				return param(n);
			}
		}
		return "";
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The member whose access_token the request carries, or null. */
	public JsonObject member() {
		String token = param("access_token");
		return token.isEmpty() ? null : store.find("users", "access_token", token);
	}
}
