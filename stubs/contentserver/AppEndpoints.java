// Part of the content-server stand-in (see ContentServer): the start's endpoints (the app's module
// list, the member check) and the web pages.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class AppEndpoints {

	static void register(ContentServer s) {
		// baseset/advertisement (TabMenuFragment & co.; ConfigureUtils.parseModule reads "module")
		s.on("/app/modules", r -> modules(r, false));
		// baseset/app_right (RightSlideListActivity; ConfigureUtils.parseModule)
		s.on("/app/right", r -> modules(r, true));
		// userInfo/m_member (InitUtil's stored-user check; UserJsonUtil reads the member)
		s.on("/member/info", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			JsonObject out = m.deepCopy();
			out.remove("password");
			UserEndpoints.centre(r.store, m, out);
			JsonArray a = new JsonArray();
			a.add(out);
			return a;
		});
		// webview/webview_url (WebFragment reads "url")
		s.on("/webview/url", r -> {
			String id = r.param("m_id");
			if (id.isEmpty() && !r.store.list("webpages").isEmpty()) {
				id = Store.str(r.store.list("webpages").get(0), "id");
			}
			JsonObject o = new JsonObject();
			o.addProperty("url", r.store.find("webpages", "id", id) == null ? "" : r.server.base() + "web/page?id=" + id);
			return o;
		});
		s.on("/web/page", r -> {
			JsonObject p = r.store.find("webpages", "id", r.param("id"));
			return p == null ? "<html><body>404</body></html>"
					: "<html><head><title>" + Store.str(p, "title") + "</title></head><body>" + Store.str(p, "html") + "</body></html>";
		});
	}

	private static JsonObject modules(Request r, boolean rightOnly) {
		JsonArray list = new JsonArray();
		for (JsonObject m : r.store.list("modules")) {
			if (!rightOnly || "1".equals(Store.str(m, "right"))) {
				list.add(m);
			}
		}
		JsonObject o = new JsonObject();
		o.add("module", list);
		// the start-up ad (JsonUtil.parseAd): "ad": {"launch": [{link, material}]}, from the seed's "launch_ads"
		if (!r.store.list("launch_ads").isEmpty()) {
			JsonObject ad = new JsonObject();
			ad.add("launch", Store.page(r.store.list("launch_ads"), 0, 1));
			o.add("ad", ad);
		}
		// the drawer screen's (MainDrawerActivity) parts, each {"module": [...]}: "drawer_menu" places
		// modules in them, with the icon the drawer shows for each
		for (String place : new String[] { "middle", "list", "bottom" }) {
			JsonArray part = new JsonArray();
			for (JsonObject d : r.store.list("drawer_menu")) {
				JsonObject m = r.store.find("modules", "module_id", Store.str(d, "module_id"));
				if (m != null && place.equals(Store.str(d, "place"))) {
					m = m.deepCopy();
					m.add("icon", d.get("icon"));
					part.add(m);
				}
			}
			JsonObject p = new JsonObject();
			p.add("module", part);
			o.add(place, p);
		}
		return o;
	}
}
