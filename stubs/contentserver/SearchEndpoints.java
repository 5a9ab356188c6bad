// Part of the content-server stand-in (see ContentServer): news search (matching items, paged),
// the words typed as you search, the hot words and the filters; and the credit a share earns.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SearchEndpoints {

	static void register(ContentServer s) {
		// search module api textsearch (NewsSearchFragment; SearchUtil.getHotWord / getNewsResultBeanList):
		// without &search_text= the hot words, most searched first; with it the titles that hold it
		s.on("/search/words", r -> {
			String text = plain(r.param("search_text"));
			JsonArray out = new JsonArray();
			if (text.isEmpty()) {
				List<JsonObject> words = r.store.list("search_words");
				words.sort((a, b) -> Store.num(Store.str(b, "count")) - Store.num(Store.str(a, "count")));
				for (JsonObject w : words) {
					if (out.size() < r.intParam("count", 10)) {
						JsonObject o = new JsonObject();
						o.addProperty("title", Store.str(w, "title"));
						out.add(o);
					}
				}
				return out;
			}
			for (JsonObject c : NewsEndpoints.contents(r.store)) {
				if (Store.str(c, "title").contains(text) && out.size() < 10) {
					JsonObject o = new JsonObject();
					o.addProperty("id", Store.str(c, "id"));
					o.addProperty("title", marked(Store.str(c, "title"), text));
					out.add(o);
				}
			}
			return out;
		});
		// search module api search_type (SearchUtil.getNewsSearchFactor): the columns, the kinds of item, the periods
		s.on("/search/filters", r -> {
			JsonArray columns = new JsonArray();
			JsonObject all = new JsonObject();
			all.addProperty("id", "");
			all.addProperty("name", "全部");
			columns.add(all);
			for (JsonObject c : r.store.list("columns")) {
				if ("0".equals(Store.str(c, "fid")) || Store.str(c, "fid").isEmpty()) {
					columns.add(c);
				}
			}
			JsonObject o = new JsonObject();
			o.add("column", columns);
			o.add("type", Store.page(r.store.list("search_types"), 0, 100));
			o.add("time", Store.page(r.store.list("search_times"), 0, 100));
			return o;
		});
		// search module api search_list (NewsSearchFragment.onLoadMore; SearchUtil.getNewsResultBeanList):
		// &search_text= &column_id= &bundle_id= &time=days &offset= &count=; a first page counts the word
		s.on("/search/list", r -> {
			String text = plain(r.param("search_text"));
			if (text.isEmpty()) {
				return new JsonArray();
			}
			if (r.intParam("offset", 0) == 0) {
				countWord(r.store, text);
			}
			String since = r.intParam("time", 0) <= 0 ? ""
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - r.intParam("time", 0) * 86400000L));
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject c : NewsEndpoints.contents(r.store)) {
				JsonObject o = NewsEndpoints.listItem(r.store, c);
				boolean matches = Store.str(c, "title").contains(text) || Store.str(c, "brief").contains(text)
						|| Store.str(c, "keywords").contains(text);
				if (matches && (r.param("column_id").isEmpty() || NewsEndpoints.inColumn(r.store, Store.str(c, "column_id"), r.param("column_id")))
						&& (r.param("bundle_id").isEmpty() || r.param("bundle_id").equals(Store.str(o, "bundle_id")))
						&& Store.str(c, "publish_time").compareTo(since) >= 0) {
					o.addProperty("title", marked(Store.str(c, "title"), text));
					o.addProperty("is_have_indexpic", c.has("indexpic") ? "1" : "0");
					found.add(o);
				}
			}
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", 10));
		});
		// userInfo/m_member_credit_rules_update (ShareCallBack after a share): &operation=<module>_share
		// &access_token=; the rule's credit goes to the member's credit1
		s.on("/member/credit_rules_update", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			JsonObject rule = r.store.find("share_credits", "operation", r.param("operation"));
			JsonObject o = new JsonObject();
			o.addProperty("updatecredit", rule != null);
			if (rule != null) {
				JsonObject cr = m.has("credit") ? m.getAsJsonObject("credit") : new JsonObject();
				cr.addProperty("credit1", String.valueOf(Store.num(Store.str(cr, "credit1")) + Store.num(Store.str(rule, "credit"))));
				m.add("credit", cr);
				o.addProperty("credit1", Store.str(rule, "title") + " +" + Store.str(rule, "credit"));
				JsonObject type = new JsonObject();
				JsonObject credit1 = new JsonObject();
				credit1.addProperty("title", Store.str(rule, "title"));
				credit1.add("img", new JsonObject());
				type.add("credit1", credit1);
				o.add("credit_type", type);
			}
			JsonArray out = new JsonArray();
			out.add(o);
			return out;
		});
	}

	/** The search word without the <em> marks that a picked suggestion carries. */
	private static String plain(String text) {
		return text.replaceAll("</?em>", "").trim();
	}

	/** The text with each place the word stands marked <em>...</em>, as the app colours it. */
	private static String marked(String text, String word) {
		return text.replace(word, "<em>" + word + "</em>");
	}

	private static void countWord(Store st, String text) {
		JsonObject w = st.find("search_words", "title", text);
		if (w == null) {
			w = new JsonObject();
			w.addProperty("title", text);
			st.add("search_words", w);
		}
		w.addProperty("count", String.valueOf(Store.num(Store.str(w, "count")) + 1));
	}
}
