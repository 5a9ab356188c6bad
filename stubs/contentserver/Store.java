// Part of the content-server stand-in (see ContentServer): its data, loaded from the seed file and
// holding in memory what the app posts.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Sections of records ("news", "comments", "users" ...), each a JSON array of objects. */
public class Store {

	private final String seedPath;
	private JsonObject data;

	private Store(String seedPath) throws IOException {
		this.seedPath = seedPath;
		reset();
	}

	static Store load(String seedPath) throws IOException {
		return new Store(seedPath);
	}

	/**
	 * Drops what was posted and reads the seed file again, with the sections of each seed_*.json
	 * beside it (one per job area).
	 */
	public synchronized void reset() throws IOException {
		data = read(new File(seedPath));
		File[] parts = new File(seedPath).getAbsoluteFile().getParentFile()
				.listFiles((dir, name) -> name.startsWith("seed_") && name.endsWith(".json"));
		if (parts != null) {
			java.util.Arrays.sort(parts);
			for (File part : parts) {
				for (java.util.Map.Entry<String, JsonElement> e : read(part).entrySet()) {
					data.add(e.getKey(), e.getValue());
				}
			}
		}
	}

	private static JsonObject read(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** The section's records (a live array; an absent section starts empty). */
	public synchronized List<JsonObject> list(String section) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : array(section)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	/** The first record of the section whose field equals the value, or null. */
	public synchronized JsonObject find(String section, String field, String value) {
		for (JsonObject o : list(section)) {
			if (str(o, field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** Adds a record; one without an "id" gets the next number of its section. */
	public synchronized JsonObject add(String section, JsonObject record) {
		if (str(record, "id").isEmpty()) {
			int max = 0;
			for (JsonObject o : list(section)) {
				try {
					max = Math.max(max, Integer.parseInt(str(o, "id")));
				} catch (NumberFormatException e) {
					// ids that are not numbers don't count
				}
			}
			record.addProperty("id", String.valueOf(max + 1));
		}
		array(section).add(record);
		return record;
	}

	/** The seed's "settings" object. */
	public synchronized String setting(String name) {
		return data.has("settings") ? str(data.getAsJsonObject("settings"), name) : "";
	}

	private JsonArray array(String section) {
		if (!data.has(section)) {
			data.add(section, new JsonArray());
		}
		return data.getAsJsonArray(section);
	}

	/** The field as text, "" when absent or null. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The text as a number, 0 when it is none. */
	public static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static JsonArray page(List<JsonObject> items, int offset, int count) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(offset, 0); i < items.size() && out.size() < count; i++) {
			out.add(items.get(i));
		}
		return out;
	}

	/** An error reply that both of the app's checks see: ErrorCode/ErrorText and error/msg. */
	public static JsonObject error(String code, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrorCode", code);
		o.addProperty("ErrorText", text);
		o.addProperty("error", code);
		o.addProperty("msg", text);
		return o;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
