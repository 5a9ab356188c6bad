// Part of the content-server stand-in (see ContentServer): on-demand (VOD) columns and their
// sub-columns, a column's programmes, related programmes and a programme's detail with its play
// address.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class VodEndpoints {

	static void register(ContentServer s) {
		// a VOD module's column / ccolumn / sub_column (VodTypeOne..Six, VodDetails, VodAudioDetails;
		// VodJsonParse, JsonUtil.getTagBeanList): &id= one column, &fid= (comma list) the
		// sub-columns, &recommend=1 the recommended ones, else the top columns; &offset= &count=
		s.on("/vod/columns", r -> {
			List<String> fids = Arrays.asList(r.param("fid").split(","));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : r.store.list("vod_columns")) {
				String fid = Store.str(c, "fid").isEmpty() ? "0" : Store.str(c, "fid");
				boolean wanted = !r.param("id").isEmpty() ? r.param("id").equals(Store.str(c, "id"))
						: !r.param("fid").isEmpty() ? fids.contains(fid)
						: "1".equals(r.param("recommend")) ? "1".equals(Store.str(c, "recommend")) : "0".equals(fid);
				if (wanted) {
					out.add(column(r.store, c));
				}
			}
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 100));
		});
		// a VOD module's vod / vod_slide (VodDetails, VodShowDetailInfo, VodAudioDetails;
		// VodJsonParse.getVodDetailList): &column_id= [&slide=1] &offset= &count= — newest first
		s.on("/vod/programmes", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : programmes(r.store)) {
				if ((r.param("column_id").isEmpty() || r.param("column_id").equals(Store.str(p, "column_id")))
						&& (!"1".equals(r.param("slide")) || "1".equals(Store.str(p, "slide")))) {
					out.add(listItem(r.store, p));
				}
			}
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// a VOD module's vod_related (VodPlayDetailInfo): &id= &column_id= &publish_time= — the
		// column's other programmes published up to that day, newest first; &offset= &count=
		s.on("/vod/related", r -> {
			String day = r.param("publish_time");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : programmes(r.store)) {
				if (Store.str(p, "column_id").equals(r.param("column_id")) && !Store.str(p, "id").equals(r.param("id"))
						&& (day.isEmpty() || Store.str(p, "publish_time").compareTo(day + "~") < 0)) {
					out.add(listItem(r.store, p));
				}
			}
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 10));
		});
		// a VOD module's item (VodPlayDetailInfo, VodChatDetail): &id= — the programme with its
		// column's name and its streams (video.stream: m3u8 per rate)
		s.on("/vod/item", r -> {
			JsonObject p = r.store.find("vod_programmes", "id", r.param("id"));
			if (p == null) {
				return Store.error("NO_CONTENT", "节目不存在");
			}
			JsonObject o = listItem(r.store, p);
			o.addProperty("column_name", Store.str(r.store.find("vod_columns", "id", Store.str(p, "column_id")), "name"));
			o.addProperty("publish_time_format", Store.str(p, "publish_time").length() >= 16 ? Store.str(p, "publish_time").substring(0, 16) : Store.str(p, "publish_time"));
			JsonObject video = o.getAsJsonObject("video");
			if (video != null) {
				String url = r.server.base() + Store.str(video, "dir") + "/" + Store.str(video, "filepath") + Store.str(video, "filename");
				JsonArray streams = new JsonArray();
				JsonArray rates = p.has("rates") ? p.getAsJsonArray("rates") : new JsonArray();
				for (int i = 0; i < rates.size(); i++) {
					JsonObject rate = rates.get(i).getAsJsonObject().deepCopy();
					rate.addProperty("m3u8", r.server.base() + "vod/stream/" + Store.str(p, "id") + "_" + Store.str(rate, "unique_id") + ".m3u8");
					streams.add(rate);
				}
				if (streams.size() == 0) {
					JsonObject one = new JsonObject();
					one.addProperty("name", "标清");
					one.addProperty("unique_id", "sd");
					one.addProperty("m3u8", url);
					streams.add(one);
				}
				video.add("stream", streams);
			}
			return o;
		});
	}

	/** A column as the lists give it: with the time (seconds) of its newest programme. */
	private static JsonObject column(Store st, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.remove("recommend");
		for (JsonObject p : programmes(st)) {
			if (Store.str(p, "column_id").equals(Store.str(c, "id"))) {
				o.addProperty("content_update_time", String.valueOf(seconds(Store.str(p, "publish_time"))));
				break;
			}
		}
		return o;
	}

	/** All programmes, newest first. */
	private static List<JsonObject> programmes(Store st) {
		List<JsonObject> all = st.list("vod_programmes");
		all.sort((a, b) -> Store.str(b, "publish_time").compareTo(Store.str(a, "publish_time")));
		return all;
	}

	/** A programme as lists give it: with its ids and its comment count. */
	private static JsonObject listItem(Store st, JsonObject p) {
		JsonObject o = p.deepCopy();
		o.remove("slide");
		o.remove("rates");
		o.addProperty("content_fromid", Store.str(p, "id"));
		if (Store.str(o, "bundle_id").isEmpty()) {
			o.addProperty("bundle_id", Store.str(p, "module_id"));
		}
		o.addProperty("comment_num", String.valueOf(CommentEndpoints.count(st, Store.str(p, "id"), Store.str(o, "bundle_id"))));
		return o;
	}

	private static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
