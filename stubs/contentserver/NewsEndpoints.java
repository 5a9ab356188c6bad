// Part of the content-server stand-in (see ContentServer): news lists (columns, contents, slides),
// details, related items and special topics.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class NewsEndpoints {

	/** The store sections that hold content items (module_id "news", "tuji" ...). */
	static final List<String> CONTENT = List.of("news", "photos");

	static void register(ContentServer s) {
		// module api column_url (MixFragment, MultipleDataList; JsonUtil.getTagBeanList): &fid=
		s.on("/news/columns", r -> {
			String fid = r.param("fid").isEmpty() ? "0" : r.param("fid");
			JsonArray out = new JsonArray();
			for (JsonObject c : r.store.list("columns")) {
				if (fid.equals(Store.str(c, "fid").isEmpty() ? "0" : Store.str(c, "fid"))) {
					JsonObject o = c.deepCopy();
					o.addProperty("have_second_column", r.store.find("columns", "fid", Store.str(c, "id")) != null ? "1" : "0");
					out.add(o);
				}
			}
			return out;
		});
		// module api locate_column (MixFragment reads id and name of the first): &name=city
		s.on("/news/locate_column", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : r.store.list("columns")) {
				if (!r.param("name").isEmpty() && Store.str(c, "name").equals(r.param("name"))) {
					out.add(c);
				}
			}
			return out;
		});
		// module api content_url (MixFragment; NewsJsonUtil.getNewsBeanList):
		// &column_id= &offset= &count= [&slide=1&num=]
		s.on("/news/contents", r -> {
			List<JsonObject> items = new ArrayList<>();
			List<JsonObject> slides = new ArrayList<>();
			for (JsonObject c : contents(r.store)) {
				if (r.param("column_id").isEmpty() || inColumn(r.store, Store.str(c, "column_id"), r.param("column_id"))) {
					items.add(listItem(r.store, c));
					if ("1".equals(Store.str(c, "slide"))) {
						slides.add(listItem(r.store, c));
					}
				}
			}
			JsonArray list = Store.page(items, r.intParam("offset", 0), r.intParam("count", 20));
			if (!"1".equals(r.param("slide"))) {
				return list;
			}
			JsonObject o = new JsonObject();
			o.add("slide", Store.page(slides, 0, r.intParam("num", 5)));
			o.add("list", list);
			return o;
		});
		// publish/detail_url (NewsDetailActivity: DetailJsonUtil.getNewsDetailContent;
		// PhotosDetailActivity: DetailJsonUtil.getPhotosBean) and a module's "item" (VideoPlayerActivity): &id=
		s.on("/news/detail", r -> {
			JsonObject c = content(r.store, r.param("id"));
			if (c == null) {
				return Store.error("NO_CONTENT", "内容不存在");
			}
			JsonObject o = listItem(r.store, c);
			o.addProperty("content", Store.str(c, "content"));
			int comments = CommentEndpoints.count(r.store, Store.str(o, "content_fromid"), Store.str(o, "bundle_id"));
			o.addProperty("comm_num", String.valueOf(comments));
			o.addProperty("comment_num", String.valueOf(comments));
			o.addProperty("content_url", r.server.base() + "web/content?id=" + Store.str(c, "id"));
			if (c.has("tuji_pics")) {
				o.add("tuji_pics", c.get("tuji_pics"));
				o.addProperty("child_num", String.valueOf(c.getAsJsonArray("tuji_pics").size()));
			}
			if (!o.has("material")) {
				o.add("material", new JsonArray());
			}
			if (!o.has("content_material_list")) {
				o.add("content_material_list", new JsonArray());
			}
			return o;
		});
		// publish/related_content_url (NewsDetailActivity hands it to the page's initaboutNews):
		// &exclude_id= &column_id= &keywords= — items of the column or sharing a keyword
		s.on("/news/related", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : contents(r.store)) {
				if (Store.str(c, "id").equals(r.param("exclude_id"))) {
					continue;
				}
				boolean sameColumn = !r.param("column_id").isEmpty() && Store.str(c, "column_id").equals(r.param("column_id"));
				if (sameColumn || sharesKeyword(Store.str(c, "keywords"), r.param("keywords"))) {
					out.add(listItem(r.store, c));
				}
			}
			return Store.page(out, 0, r.intParam("count", 5));
		});
		// Shared links (a detail's content_url).
		s.on("/web/content", r -> {
			JsonObject c = content(r.store, r.param("id"));
			return c == null ? "<html><body>404</body></html>"
					: "<html><head><title>" + Store.str(c, "title") + "</title></head><body><h1>" + Store.str(c, "title")
					+ "</h1>" + Store.str(c, "content") + "</body></html>";
		});

		// special module's "special" (SpecialFragment; SpecialListJsonUtil.getSpecialList): &offset= &count=
		s.on("/special/list", r -> {
			List<JsonObject> slides = new ArrayList<>();
			for (JsonObject sp : r.store.list("specials")) {
				if ("1".equals(Store.str(sp, "slide"))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", Store.str(sp, "id"));
					o.addProperty("title", Store.str(sp, "name"));
					o.add("indexpic", sp.get("indexpic"));
					slides.add(o);
				}
			}
			int offset = r.intParam("offset", 0);
			JsonArray list = Store.page(r.store.list("specials"), offset, r.intParam("count", 20));
			if (offset > 0) {
				return list;
			}
			JsonObject o = new JsonObject();
			o.add("slide", Store.page(slides, 0, 5));
			o.add("list", list);
			return o;
		});
		// special module's "special_detail" (SpecialListJsonUtil.getSpecialDetail): &id=
		s.on("/special/detail", r -> {
			JsonObject sp = r.store.find("specials", "id", r.param("id"));
			if (sp == null) {
				return Store.error("NO_CONTENT", "专题不存在");
			}
			List<JsonObject> slides = new ArrayList<>();
			for (JsonObject c : specialContents(r.store, sp)) {
				if (c.has("indexpic")) {
					JsonObject o = new JsonObject();
					o.addProperty("id", Store.str(c, "id"));
					o.addProperty("title", Store.str(c, "title"));
					o.addProperty("link", Store.str(c, "outlink"));
					o.addProperty("module_id", Store.str(c, "module_id"));
					o.add("indexpic", c.get("indexpic"));
					slides.add(o);
				}
			}
			JsonObject o = new JsonObject();
			o.add("slide", Store.page(slides, 0, 3));
			JsonArray detail = new JsonArray();
			detail.add(sp);
			o.add("detail", detail);
			return o;
		});
		// special module's "special_content" (SpecialListJsonUtil.getSpecialContent): &id= &offset= &count=
		s.on("/special/contents", r -> {
			JsonObject sp = r.store.find("specials", "id", r.param("id"));
			List<JsonObject> items = sp == null ? new ArrayList<>() : specialContents(r.store, sp);
			return Store.page(items, r.intParam("offset", 0), r.intParam("count", 20));
		});
	}

	/** All content items, newest first. */
	static List<JsonObject> contents(Store st) {
		List<JsonObject> all = new ArrayList<>();
		for (String section : CONTENT) {
			all.addAll(st.list(section));
		}
		all.sort((a, b) -> Store.str(b, "publish_time").compareTo(Store.str(a, "publish_time")));
		return all;
	}

	static JsonObject content(Store st, String id) {
		for (String section : CONTENT) {
			JsonObject c = st.find(section, "id", id);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** A content item as the lists give it: without its body, with its column's name and its ids. */
	static JsonObject listItem(Store st, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.remove("content");
		o.remove("tuji_pics");
		o.remove("slide");
		String id = Store.str(c, "id");
		for (String f : new String[] {"content_fromid", "content_id"}) {
			if (Store.str(o, f).isEmpty()) {
				o.addProperty(f, id);
			}
		}
		if (Store.str(o, "bundle_id").isEmpty()) {
			o.addProperty("bundle_id", Store.str(c, "module_id"));
		}
		o.addProperty("column_name", Store.str(st.find("columns", "id", Store.str(c, "column_id")), "name"));
		if (c.has("tuji_pics") && !o.has("childs_data")) {
			JsonArray childs = new JsonArray();
			for (JsonElement p : c.getAsJsonArray("tuji_pics")) {
				if (childs.size() < 3) {
					childs.add(p.getAsJsonObject().get("pic"));
				}
			}
			o.add("childs_data", childs);
		}
		return o;
	}

	/** Whether the column is the wanted one or lies under it. */
	static boolean inColumn(Store st, String column, String wanted) {
		for (int depth = 0; !column.isEmpty() && depth < 10; depth++) {
			if (column.equals(wanted)) {
				return true;
			}
			column = Store.str(st.find("columns", "id", column), "fid");
		}
		return false;
	}

	private static boolean sharesKeyword(String keywords, String wanted) {
		for (String k : wanted.split("[,，\\s]+")) {
			if (!k.isEmpty() && keywords.contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** A topic's items in its order, each with its column of the topic. */
	private static List<JsonObject> specialContents(Store st, JsonObject sp) {
		List<JsonObject> out = new ArrayList<>();
		if (sp.has("contents")) {
			for (JsonElement e : sp.getAsJsonArray("contents")) {
				JsonObject c = content(st, Store.str(e.getAsJsonObject(), "id"));
				if (c != null) {
					JsonObject o = listItem(st, c);
					o.addProperty("special_content_column", Store.str(e.getAsJsonObject(), "column"));
					out.add(o);
				}
			}
		}
		return out;
	}
}
