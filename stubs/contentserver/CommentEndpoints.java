// Part of the content-server stand-in (see ContentServer): comments on content items, posted and
// listed.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CommentEndpoints {

	static void register(ContentServer s) {
		// comment/comment_url: the list (CommentListActivity & co.; JsonUtil.getCommentBeanList),
		// newest first, &offset= &count=; with &a=count the number (CommentCountProcessor reads "total").
		s.on("/comment/list", r -> {
			List<JsonObject> found = comments(r.store, target(r), r.param("app_uniqueid"));
			if ("count".equals(r.param("a"))) {
				JsonObject o = new JsonObject();
				o.addProperty("total", found.size());
				return o;
			}
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// comment/addComment_url (CreateCommentActivity; CommentJsonUtil.getScore reads the reply)
		s.on("/comment/add", r -> {
			JsonObject m = r.member();
			if (r.param("content").trim().isEmpty() || target(r).isEmpty()) {
				return Store.error("NO_CONTENT", "评论内容不能为空");
			}
			if (m == null && "1".equals(r.store.setting("comment_need_login"))) {
				return Store.error("USER_NOT_LOGIN", "USER_NOT_LOGIN");
			}
			JsonObject c = new JsonObject();
			c.addProperty("content_id", target(r));
			for (String f : new String[] {"cmid", "app_uniqueid", "mod_uniqueid", "column_id", "content_title", "content"}) {
				c.addProperty(f, r.param(f));
			}
			c.addProperty("pub_time", Store.now());
			c.addProperty("member_id", Store.str(m, "member_id"));
			c.addProperty("user_name", m == null ? r.store.setting("anonymous_name") : Store.str(m, "member_name"));
			c.addProperty("nick_name", Store.str(m, "nick_name"));
			if (m != null && m.has("avatar")) {
				c.add("avatar", m.get("avatar"));
			}
			c.addProperty("state", "1".equals(r.store.setting("comment_need_audit")) ? "0" : "1");
			r.store.add("comments", c);
			int credit = 0;
			if (m != null) {
				credit = Store.num(r.store.setting("comment_credit"));
				JsonObject cr = m.has("credit") ? m.getAsJsonObject("credit") : new JsonObject();
				cr.addProperty("credit1", String.valueOf(Store.num(Store.str(cr, "credit1")) + credit));
				m.add("credit", cr);
			}
			JsonObject score = new JsonObject();
			score.addProperty("id", Store.str(c, "id"));
			score.addProperty("copywriting", credit > 0 ? "评论 +" + credit : "");
			score.addProperty("copywriting_credit", String.valueOf(credit));
			score.addProperty("state", Store.str(c, "state"));
			JsonArray a = new JsonArray();
			a.add(score);
			return a;
		});
	}

	/** The item commented on: the callers name it content_id, contentid, cid or cmid. */
	private static String target(Request r) {
		return r.first("content_id", "contentid", "cid", "cmid");
	}

	/** The published comments on an item, newest first; an app_uniqueid, where both sides have one, must match. */
	static List<JsonObject> comments(Store st, String contentId, String app) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : st.list("comments")) {
			String capp = Store.str(c, "app_uniqueid");
			if (!contentId.isEmpty() && contentId.equals(Store.str(c, "content_id")) && "1".equals(Store.str(c, "state"))
					&& (app.isEmpty() || capp.isEmpty() || app.equals(capp))) {
				out.add(0, c);
			}
		}
		return out;
	}

	static int count(Store st, String contentId, String app) {
		return comments(st, contentId, app).size();
	}
}
