// Part of the content-server stand-in (see ContentServer): live channels, their programmes by day,
// the interactive topics and their chat rooms (messages listed and posted).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class LiveEndpoints {

	static void register(ContentServer s) {
		// channel_node (LiveFragment.loadTab; JsonUtil.getTagBeanList): the channel groups
		s.on("/live/nodes", r -> {
			JsonArray out = new JsonArray();
			r.store.list("live_nodes").forEach(out::add);
			return out;
		});
		// channel (LiveFragment; LiveJsonParse.getLiveData): &node_id= &audio_only= &offset= &count=
		s.on("/live/channels", r -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject c : r.store.list("live_channels")) {
				if ((r.param("node_id").isEmpty() || r.param("node_id").equals(Store.str(c, "node_id")))
						&& (r.param("audio_only").isEmpty() || r.param("audio_only").equals(Store.str(c, "audio_only")))) {
					out.add(channel(r, c));
				}
			}
			return Store.page(out, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// channel_detail (the live detail screens; LiveJsonParse.getChannelData): &channel_id=
		s.on("/live/channel", r -> {
			JsonObject c = r.store.find("live_channels", "id", r.param("channel_id"));
			if (c == null) {
				return Store.error("NO_CHANNEL", "频道不存在");
			}
			JsonArray out = new JsonArray();
			out.add(channel(r, c));
			return out;
		});
		// program (LiveJsonParse.parseJsonData): &channel_id= &zone= (days from today) — the day's
		// schedule: what has begun can be played (display 1), what airs now is live (zhi_play 1)
		s.on("/live/programs", r -> {
			JsonObject c = r.store.find("live_channels", "id", r.param("channel_id"));
			if (c == null) {
				return Store.error("NO_CHANNEL", "频道不存在");
			}
			JsonArray out = new JsonArray();
			programmes(r, c, r.intParam("zone", 0)).forEach(out::add);
			return out;
		});
		// channel_curr_topic (LiveInteractive*: info with title, brief, chatroom_id, indexpic_url,
		// guests_info, refer): &channel_id=
		s.on("/live/topic", r -> {
			JsonObject t = r.store.find("live_topics", "channel_id", r.param("channel_id"));
			if (t == null) {
				return Store.error("NO_TOPIC", "暂无话题");
			}
			JsonObject o = new JsonObject();
			o.add("info", t);
			return o;
		});
		// get_chatroom_messages (LiveJsonParse.parseInteractiveMessageData): &chatroom_id= &count=
		// &offset= — the newest count messages before the offset newest ones, oldest first
		s.on("/live/messages", r -> {
			List<JsonObject> all = messages(r.store, r.param("chatroom_id"));
			int end = Math.max(all.size() - Math.max(r.intParam("offset", 0), 0), 0);
			int start = Math.max(end - r.intParam("count", 20), 0);
			JsonObject o = new JsonObject();
			o.add("messages", Store.page(all.subList(start, end), 0, end - start));
			return o;
		});
		// replay_message (LiveInteractiveChatFragment.sendMsg, multipart): &chatroom_id= &access_token=
		// message, imgs[] (file), audiofile (file), audio_duration, latitude, longitude, location
		s.on("/live/send", r -> {
			JsonObject m = r.member();
			if (m == null) {
				return Store.error("USER_NOT_LOGIN", "请先登录");
			}
			if (r.store.find("live_topics", "chatroom_id", r.param("chatroom_id")) == null) {
				return Store.error("NO_CHATROOM", "聊天室不存在");
			}
			if (r.param("message").trim().isEmpty() && r.param("imgs[]").isEmpty() && r.param("audiofile").isEmpty()) {
				return Store.error("NO_CONTENT", "发送内容不能为空");
			}
			JsonObject msg = new JsonObject();
			msg.addProperty("chatroom_id", r.param("chatroom_id"));
			msg.addProperty("session_id", r.param("chatroom_id"));
			msg.addProperty("send_uid", Store.str(m, "member_id"));
			msg.addProperty("send_uname", Store.str(m, "nick_name").isEmpty() ? Store.str(m, "member_name") : Store.str(m, "nick_name"));
			msg.addProperty("send_time", String.valueOf(new Date().getTime() / 1000));
			msg.addProperty("message", r.param("message").trim());
			msg.addProperty("longtitude", r.param("longitude"));
			msg.addProperty("latitude", r.param("latitude"));
			msg.addProperty("location", r.param("location"));
			if (m.has("avatar")) {
				msg.add("send_uavatar", m.get("avatar"));
			}
			if (!r.param("imgs[]").isEmpty()) {
				JsonObject img = new JsonObject();
				img.addProperty("dir", "upload/");
				img.addProperty("filepath", "");
				img.addProperty("filename", r.param("imgs[]"));
				JsonArray imgs = new JsonArray();
				imgs.add(img);
				msg.add("imgs", imgs);
			}
			if (!r.param("audiofile").isEmpty()) {
				JsonObject audio = new JsonObject();
				audio.addProperty("filepath", "upload/");
				audio.addProperty("filename", r.param("audiofile"));
				audio.addProperty("audio_duration", r.param("audio_duration"));
				JsonArray audios = new JsonArray();
				audios.add(audio);
				msg.add("audios", audios);
			}
			return r.store.add("live_messages", msg);
		});
	}

	/** A channel as lists and details give it: its stream and what airs now and next. */
	private static JsonObject channel(Request r, JsonObject c) {
		JsonObject o = c.deepCopy();
		o.addProperty("m3u8", r.server.base() + "live/stream/" + Store.str(c, "id") + ".m3u8");
		List<JsonObject> today = programmes(r, c, 0);
		for (int i = 0; i < today.size(); i++) {
			if ("1".equals(Store.str(today.get(i), "zhi_play"))) {
				o.add("cur_program", brief(today.get(i)));
				if (i + 1 < today.size()) {
					o.add("next_program", brief(today.get(i + 1)));
				}
			}
		}
		return o;
	}

	private static JsonObject brief(JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("program", Store.str(p, "theme"));
		o.addProperty("start_time", Store.str(p, "start"));
		return o;
	}

	/** The channel's schedule laid on the day zone days from today, against the clock now. */
	private static List<JsonObject> programmes(Request r, JsonObject c, int zone) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, zone);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		long now = new Date().getTime() / 1000;
		String live = r.server.base() + "live/stream/" + Store.str(c, "id") + ".m3u8";
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : r.store.list("live_programmes")) {
			if (!Store.str(p, "channel_id").equals(Store.str(c, "id"))) {
				continue;
			}
			long start = at(day, Store.str(p, "start"));
			long end = at(day, Store.str(p, "end"));
			JsonObject o = new JsonObject();
			o.addProperty("id", Store.str(c, "id") + "-" + date + "-" + Store.str(p, "start"));
			o.addProperty("theme", Store.str(p, "theme"));
			o.addProperty("start", Store.str(p, "start"));
			o.addProperty("end", Store.str(p, "end"));
			o.addProperty("stime", Store.str(p, "start"));
			o.addProperty("dates", date);
			o.addProperty("toff", String.valueOf(end - start));
			o.addProperty("display", start <= now ? "1" : "0");
			o.addProperty("zhi_play", start <= now && now < end ? "1" : "0");
			o.addProperty("m3u8", start > now ? "" : now < end ? live : live + "?starttime=" + start + "&duration=" + (end - start));
			out.add(o);
		}
		out.sort((a, b) -> Store.str(a, "start").compareTo(Store.str(b, "start")));
		return out;
	}

	/** The time "HH:mm" of the day, in seconds since the epoch ("24:00" is the next midnight). */
	private static long at(Calendar day, String hhmm) {
		Calendar c = (Calendar) day.clone();
		String[] t = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, Store.num(t[0]) * 60 + (t.length > 1 ? Store.num(t[1]) : 0));
		return c.getTimeInMillis() / 1000;
	}

	/** A chat room's messages, oldest first. */
	private static List<JsonObject> messages(Store st, String chatroom) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : st.list("live_messages")) {
			if (!chatroom.isEmpty() && chatroom.equals(Store.str(m, "chatroom_id"))) {
				out.add(m);
			}
		}
		out.sort((a, b) -> Long.compare(Long.parseLong("0" + Store.str(a, "send_time")), Long.parseLong("0" + Store.str(b, "send_time"))));
		return out;
	}
}
