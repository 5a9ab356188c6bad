// Part of the content-server stand-in (see ContentServer): contributions (tip-offs) from the store's
// "contribute_sorts", "contribute_departments" and "contributes" sections; what the app sends is
// stored there, unaudited, with its files.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class ContributeEndpoints {

	/** Records per list page when the request names no count (the app takes fewer than 10 as the last page). */
	static final int PAGE = 10;

	static void register(ContentServer s) {
		// contribute_column (ContributeFragment's tabs) and contribute_sort (the editors' categories);
		// SubmitJsonUtil.getSubmitTag reads id, name, brief, py.
		s.on("/contribute/columns", r -> tags(r.store.list("contribute_sorts")));
		s.on("/contribute/sorts", r -> tags(r.store.list("contribute_sorts")));
		// contribute_deptlist (PublicOpinionSortActivity): the departments.
		s.on("/contribute/departments", r -> tags(r.store.list("contribute_departments")));
		// contribute_fastinput: &id= — the quick phrases of that category, an array of strings.
		s.on("/contribute/fastinput", r -> {
			JsonObject sort = r.store.find("contribute_sorts", "id", r.param("id"));
			return sort != null && sort.has("fastinput") ? sort.get("fastinput") : new JsonArray();
		});
		// contribute_show: [&sort_id=] &offset= [&count=] — the audited contributions, newest first.
		s.on("/contribute/list", r -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject c : r.store.list("contributes")) {
				if ("已审核".equals(Store.str(c, "audit"))
						&& (r.param("sort_id").isEmpty() || r.param("sort_id").equals(Store.str(c, "sort_id")))) {
					found.add(0, shape(r, c));
				}
			}
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", PAGE));
		});
		// contribute_show_self: the sender's own contributions, audited or not: the member's when
		// the request carries a known access_token, else this device's.
		s.on("/contribute/mine", r -> {
			JsonObject m = r.member();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject c : r.store.list("contributes")) {
				boolean own = m != null ? Store.str(m, "member_id").equals(Store.str(c, "member_id"))
						: !r.param("device_token").isEmpty() && r.param("device_token").equals(Store.str(c, "device_token"))
								&& Store.str(c, "member_id").isEmpty();
				if (own) {
					found.add(0, shape(r, c));
				}
			}
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", PAGE));
		});
		// contribute_detail: &id= — an array holding that contribution.
		s.on("/contribute/detail", r -> {
			JsonObject c = r.store.find("contributes", "id", r.param("id"));
			if (c == null) {
				return Store.error("NO_CONTRIBUTE", "爆料不存在");
			}
			JsonArray out = new JsonArray();
			out.add(shape(r, c));
			return out;
		});
		// contribute (ContributeEditFragment / ContributeSendBaseActivity.CThread): multipart content,
		// sort_id, tel, baidu_latitude, baidu_longitude, photos[], videofile; [&did=] in the query.
		s.on("/contribute/submit", r -> {
			if (r.param("content").trim().isEmpty()) {
				return Store.error("NO_CONTENT", "爆料内容不能为空");
			}
			JsonObject m = r.member();
			String content = r.param("content").trim();
			JsonObject c = new JsonObject();
			c.addProperty("sort_id", r.param("sort_id"));
			c.addProperty("did", r.param("did"));
			c.addProperty("title", content);
			c.addProperty("text", content);
			c.addProperty("tel", r.param("tel"));
			c.addProperty("baidu_latitude", r.param("baidu_latitude"));
			c.addProperty("baidu_longitude", r.param("baidu_longitude"));
			c.addProperty("member_id", Store.str(m, "member_id"));
			c.addProperty("user_name", Store.str(m, "member_name"));
			c.addProperty("device_token", r.param("device_token"));
			c.addProperty("create_time", Store.now());
			c.addProperty("audit", "未审核");
			c.addProperty("opinion", "");
			JsonArray pics = new JsonArray();
			for (String photo : r.param("photos[]").split(",")) {
				if (!photo.isEmpty()) {
					pics.add(upload(photo));
				}
			}
			c.add("pics", pics);
			if (!r.param("videofile").isEmpty()) {
				c.add("media", upload(r.param("videofile")));
			}
			r.store.add("contributes", c);
			JsonObject reply = new JsonObject();
			reply.addProperty("id", Store.str(c, "id"));
			reply.addProperty("msg", "提交成功");
			JsonArray out = new JsonArray();
			out.add(reply);
			return out;
		});
	}

	private static JsonArray tags(List<JsonObject> items) {
		JsonArray out = new JsonArray();
		for (JsonObject t : items) {
			JsonObject o = new JsonObject();
			for (String f : new String[] {"id", "name", "brief", "py"}) {
				o.addProperty(f, Store.str(t, f));
			}
			out.add(o);
		}
		return out;
	}

	private static JsonObject upload(String saved) {
		JsonObject p = new JsonObject();
		p.addProperty("dir", "upload/");
		p.addProperty("filepath", "");
		p.addProperty("filename", saved);
		return p;
	}

	/**
	 * A contribution as SubmitJsonUtil.getSubmitList reads it: its sort's and department's names, its
	 * pictures both as "pics" and as "pic"/"indexpic" (file_path/file_name), its audio or video file
	 * as "video_url".
	 */
	private static JsonObject shape(Request r, JsonObject c) {
		JsonObject o = new JsonObject();
		for (String f : new String[] {"id", "title", "text", "user_name", "client", "create_time", "audit", "opinion"}) {
			o.addProperty(f, Store.str(c, f));
		}
		o.addProperty("name", Store.str(r.store.find("contribute_sorts", "id", Store.str(c, "sort_id")), "name"));
		o.addProperty("dname", Store.str(r.store.find("contribute_departments", "id", Store.str(c, "did")), "name"));
		JsonArray pics = c.has("pics") ? c.getAsJsonArray("pics") : new JsonArray();
		JsonArray pic = new JsonArray();
		for (JsonElement e : pics) {
			JsonObject p = e.getAsJsonObject();
			JsonObject q = new JsonObject();
			q.addProperty("host", r.server.base());
			q.addProperty("dir", Store.str(p, "dir"));
			q.addProperty("file_path", Store.str(p, "filepath"));
			q.addProperty("file_name", Store.str(p, "filename"));
			pic.add(q);
		}
		o.add("pics", pics);
		o.add("pic", pic);
		if (pic.size() > 0) {
			o.add("indexpic", pic.get(0));
		}
		if (c.has("media")) {
			JsonObject m = c.getAsJsonObject("media");
			String name = Store.str(m, "filename");
			boolean audio = name.matches("(?i).*\\.(amr|mp3|aac|m4a|wav)$");
			JsonObject v = new JsonObject();
			v.addProperty("m3u8", r.server.base() + Store.str(m, "dir") + name);
			v.addProperty("is_audio", audio ? "1" : "0");
			JsonArray vs = new JsonArray();
			vs.add(v);
			o.add("video_url", vs);
			o.addProperty("videolog", audio ? "0" : "1");
		}
		return o;
	}
}
