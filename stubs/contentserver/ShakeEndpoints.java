// Part of the content-server stand-in (see ContentServer): the shake games (the yao and shake
// modules' tv_interact_sort, tv_interact and game_rule) and the member's coins (userInfo/m_member_credits).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

class ShakeEndpoints {

	private static final Random RANDOM = new Random();

	static void register(ContentServer s) {
		// tv_interact_sort (YaoJsonUtil.getShakeList: id, name, subset [{id, name, fid}]): the groups
		// of channels (fid 0), each with its channels
		s.on("/shake/sorts", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : r.store.list("shake_sorts")) {
				if ("0".equals(Store.str(g, "fid"))) {
					JsonArray subset = new JsonArray();
					for (JsonObject c : r.store.list("shake_sorts")) {
						if (Store.str(c, "fid").equals(Store.str(g, "id"))) {
							subset.add(c);
						}
					}
					JsonObject o = g.deepCopy();
					o.add("subset", subset);
					out.add(o);
				}
			}
			return out;
		});
		// tv_interact (YaoJsonUtil.getShakeList, first item): &access_token= &sort_id= — a shake on
		// the channel: during an activity of the channel the member wins a score in its range, added
		// to his coins; else start_flag 0 and what the channel waits for
		s.on("/shake/result", r -> {
			JsonObject member = r.member();
			if (member == null) {
				return Store.error("NO_ACCESS_TOKEN", "请先登录");
			}
			JsonObject sort = r.store.find("shake_sorts", "id", r.param("sort_id"));
			if (sort == null || "0".equals(Store.str(sort, "fid"))) {
				return Store.error("NO_SORT", "请先选择频道");
			}
			String now = Store.now();
			JsonObject next = null;
			for (JsonObject a : r.store.list("shake_activities")) {
				if (!Store.str(a, "sort_id").equals(r.param("sort_id"))) {
					continue;
				}
				String start = Store.str(a, "start_time");
				if (start.compareTo(now) <= 0 && now.compareTo(Store.str(a, "end_time")) <= 0) {
					return win(r, member, a);
				}
				if (start.compareTo(now) > 0 && (next == null || start.compareTo(Store.str(next, "start_time")) < 0)) {
					next = a;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("start_flag", "0");
			if (next == null) {
				o.addProperty("un_start_desc", Store.str(sort, "name") + "暂无摇一摇活动");
			} else {
				o.addProperty("un_start_desc", Store.str(next, "title") + "尚未开始");
				o.addProperty("un_start_tip", "开始时间：" + Store.str(next, "start_time"));
			}
			JsonArray out = new JsonArray();
			out.add(o);
			return out;
		});
		// game_rule (AboutActivity type 3; JsonUtil.getSettingList reads "about")
		s.on("/shake/rule", r -> Store.page(r.store.list("shake_rules"), 0, 1));
		// userInfo/m_member_credits (ShakeCoinsFragment reads credit/credit1): &access_token=
		s.on("/member/credits", r -> {
			JsonObject member = r.member();
			if (member == null) {
				return Store.error("NO_ACCESS_TOKEN", "NO_ACCESS_TOKEN");
			}
			JsonObject o = new JsonObject();
			o.add("credit", member.has("credit") ? member.get("credit") : new JsonObject());
			return o;
		});
	}

	/** The member's win in the activity: recorded, added to his coins (credit1), and as the app reads it. */
	private static JsonArray win(Request r, JsonObject member, JsonObject activity) {
		int min = Store.num(Store.str(activity, "scores_min"));
		int scores = min + RANDOM.nextInt(Math.max(Store.num(Store.str(activity, "scores_max")) - min, 0) + 1);
		JsonObject credit = member.has("credit") ? member.getAsJsonObject("credit") : new JsonObject();
		credit.addProperty("credit1", String.valueOf(Store.num(Store.str(credit, "credit1")) + scores));
		member.add("credit", credit);
		JsonObject shake = new JsonObject();
		shake.addProperty("member_id", Store.str(member, "member_id"));
		shake.addProperty("activity_id", Store.str(activity, "id"));
		shake.addProperty("scores", String.valueOf(scores));
		shake.addProperty("create_time", Store.now());
		r.store.add("shakes", shake);
		JsonObject o = new JsonObject();
		o.addProperty("start_flag", "true");
		o.addProperty("scores", String.valueOf(scores));
		for (String f : new String[] {"score_type", "sense_desc", "sense_tip", "win_text", "win_url", "exchange_text",
				"exchange_url", "link_switch", "link_address"}) {
			o.addProperty(f, Store.str(activity, f));
		}
		JsonArray out = new JsonArray();
		out.add(o);
		return out;
	}
}
