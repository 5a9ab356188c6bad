// Part of the content-server stand-in (see ContentServer): the settings area's endpoints, the
// app's about texts (aboutus/aboutUs_url, the points and member rules), the users' feedback
// (feedback/feedbeack_url) and the home backgrounds to choose from (magazine/homeBackground_url).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class SettingsEndpoints {

	static void register(ContentServer s) {
		// aboutus/aboutUs_url, and userInfo/about_credits_rules and about_members_rules with &kind=
		// (AboutActivity; JsonUtil.getSettingList reads "about"): the text of that kind
		s.on("/settings/about", r -> {
			JsonArray out = new JsonArray();
			JsonObject about = r.store.find("about", "kind", r.param("kind"));
			if (about != null) {
				out.add(about);
			}
			return out;
		});
		// feedback/feedbeack_url (FeedBackActivity): sent with &content= &system= &types= &contact=
		// &client_type=, it stores the message (reply: no "error"); without them, the messages sent
		// from this device: [{content, create_time, reply: [{reply_content}]}]
		s.on("/feedback", r -> {
			if (!r.param("system").isEmpty() || !r.param("content").isEmpty()) {
				if (r.param("content").trim().isEmpty()) {
					return Store.error("NO_CONTENT", "请输入建议的内容");
				}
				JsonObject f = new JsonObject();
				for (String name : new String[] { "content", "system", "types", "contact", "client_type", "device_token" }) {
					f.addProperty(name, r.param(name));
				}
				f.addProperty("member_id", r.param("_member_id"));
				f.addProperty("create_time", Store.now());
				return r.store.add("feedbacks", f);
			}
			JsonArray out = new JsonArray();
			for (JsonObject f : r.store.list("feedbacks")) {
				if (Store.str(f, "device_token").equals(r.param("device_token"))) {
					out.add(f);
				}
			}
			return out;
		});
		// magazine/homeBackground_url (BgManagerActivity; UserJsonUtil.getHomeBg joins host, dir,
		// filepath and filename): &app_id= — the backgrounds of that app
		s.on("/settings/backgrounds", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject b : r.store.list("backgrounds")) {
				if (Store.str(b, "app_id").equals(r.param("app_id"))) {
					out.add(b);
				}
			}
			return out;
		});
	}
}
