// Part of the content-server stand-in (see ContentServer): votes, their sorts and options, and the
// ballots cast, from the store's "vote_sorts", "votes" and "vote_ballots" sections; each option's
// count and the totals are counted from the ballots. A vote with is_verify_code takes a code from
// an image the server draws ("vote_verify" sessions).
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

class VoteEndpoints {

	/** Options per detail page when the request names no count (the app asks for 10 more at a time). */
	static final int OPTIONS = 10;
	/** The fields of a vote that the detail gives as they are stored. */
	private static final String[] DETAIL = {"is_verify_code", "verify_type", "option_type", "min_option", "max_option", "create_time"};
	/** The lit segments (a top ... g middle, bits 0-6) of each digit on a seven-segment display. */
	private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
	private static final Random RANDOM = new Random();

	static void register(ContentServer s) {
		// vote vote_node (VoteFragment; VoteJsonUtil.getVoteSortList): the sorts.
		s.on("/vote/sorts", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject sort : r.store.list("vote_sorts")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.str(sort, "id"));
				o.addProperty("name", Store.str(sort, "name"));
				out.add(o);
			}
			return out;
		});
		// vote vote_list (VoteFragment's slides, VoteListActivity; VoteJsonUtil.getVoteList):
		// [&sortid=] &offset= &count= — the votes, of the sort when one is named.
		s.on("/vote/list", r -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject v : r.store.list("votes")) {
				if (r.param("sortid").isEmpty() || r.param("sortid").equals(Store.str(v, "sort_id"))) {
					found.add(summary(v));
				}
			}
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// vote vote_detail (VoteDetailActivity; VoteJsonUtil.parse): &id= [&offset= &count=] — the
		// vote with a page of its options.
		s.on("/vote/detail", r -> {
			JsonObject v = r.store.find("votes", "id", r.param("id"));
			if (v == null) {
				return Store.error("NO_VOTE", "投票不存在");
			}
			return detail(r.store, v, r.intParam("offset", 0), r.intParam("count", OPTIONS));
		});
		// vote verifycode (VoteDetailActivity.postVote; VerifyUtil.getVerifyCode): &type=<vote id> — a
		// new four-digit code in a session of its own, with the code drawn as a PNG data URI.
		s.on("/vote/verifycode", r -> {
			JsonObject session = new JsonObject();
			session.addProperty("vote_id", r.param("type"));
			session.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
			r.store.add("vote_verify", session);
			JsonObject o = new JsonObject();
			o.addProperty("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(Store.str(session, "code"))));
			o.addProperty("session_id", Store.str(session, "id"));
			JsonArray out = new JsonArray();
			out.add(o);
			return out;
		});
		// vote "vote" (VoteDetailActivity.vote): &id= &option_id=a,b [&access_token=] &device_token=
		// [&session_id= &verify_code=] — one ballot per chosen option, once per member and per device
		// (with the code of the vote's session when it takes one); replies with the vote as it now stands.
		s.on("/vote/submit", r -> {
			JsonObject v = r.store.find("votes", "id", r.param("id"));
			if (v == null) {
				return Store.error("NO_VOTE", "投票不存在");
			}
			if (!"ing".equals(Store.str(v, "status_flag"))) {
				return Store.error("VOTE_OVER", "投票已结束");
			}
			if ("1".equals(Store.str(v, "is_verify_code"))) {
				JsonObject session = r.store.find("vote_verify", "id", r.param("session_id"));
				if (session == null || !Store.str(session, "vote_id").equals(Store.str(v, "id"))
						|| !Store.str(session, "code").equals(r.param("verify_code"))) {
					return Store.error("VERIFY_CODE_ERROR", "验证码错误");
				}
			}
			JsonObject m = r.member();
			if (m == null && "1".equals(Store.str(v, "is_user_login"))) {
				return Store.error("NO_ACCESS_TOKEN", "请先登录");
			}
			Set<String> chosen = new LinkedHashSet<>(Arrays.asList(r.param("option_id").split(",")));
			chosen.remove("");
			boolean single = "1".equals(Store.str(v, "option_type"));
			int min = single ? 1 : limit(Store.str(v, "min_option"));
			int max = single ? 1 : limit(Store.str(v, "max_option"));
			if (chosen.size() < min || chosen.size() > max) {
				return Store.error("OPTION_COUNT", "请选择" + min + "到" + max + "项");
			}
			Set<String> options = new HashSet<>();
			for (JsonElement o : v.getAsJsonArray("options")) {
				options.add(Store.str(o.getAsJsonObject(), "id"));
			}
			if (!options.containsAll(chosen)) {
				return Store.error("NO_OPTION", "选项不存在");
			}
			String member = Store.str(m, "member_id");
			String device = r.param("device_token");
			for (JsonObject b : ballots(r.store, Store.str(v, "id"))) {
				if (!member.isEmpty() && member.equals(Store.str(b, "member_id"))
						|| !device.isEmpty() && device.equals(Store.str(b, "device_token"))) {
					return Store.error("VOTED", "您已经投过票了");
				}
			}
			for (String option : chosen) {
				JsonObject b = new JsonObject();
				b.addProperty("vote_id", Store.str(v, "id"));
				b.addProperty("option_id", option);
				b.addProperty("member_id", member);
				b.addProperty("device_token", device);
				b.addProperty("create_time", Store.now());
				r.store.add("vote_ballots", b);
			}
			return detail(r.store, v, 0, OPTIONS);
		});
	}

	/** A vote as the lists show it. */
	private static JsonObject summary(JsonObject v) {
		JsonObject o = new JsonObject();
		for (String f : new String[] {"id", "title", "describes", "status_flag", "is_user_login"}) {
			o.addProperty(f, Store.str(v, f));
		}
		if (v.has("pictures_info")) {
			o.add("pictures_info", v.get("pictures_info"));
		}
		return o;
	}

	/**
	 * The vote in a one-element array: its fields, the options from offset with their ballots
	 * (ini_single), whether more follow, the ballots in all (question_total_ini) and the voters.
	 */
	private static JsonArray detail(Store st, JsonObject v, int offset, int count) {
		JsonObject o = summary(v);
		for (String f : DETAIL) {
			o.addProperty(f, Store.str(v, f));
		}
		List<JsonObject> ballots = ballots(st, Store.str(v, "id"));
		Set<String> voters = new HashSet<>();
		for (JsonObject b : ballots) {
			voters.add(Store.str(b, "member_id").isEmpty() ? "device " + Store.str(b, "device_token") : Store.str(b, "member_id"));
		}
		List<JsonObject> options = new ArrayList<>();
		for (JsonElement e : v.getAsJsonArray("options")) {
			JsonObject option = e.getAsJsonObject().deepCopy();
			int n = 0;
			for (JsonObject b : ballots) {
				if (Store.str(b, "option_id").equals(Store.str(option, "id"))) {
					n++;
				}
			}
			option.addProperty("ini_single", String.valueOf(n));
			options.add(option);
		}
		o.add("option_title", Store.page(options, offset, count));
		o.addProperty("is_next_page", offset + count < options.size() ? "1" : "0");
		o.addProperty("question_total_ini", String.valueOf(ballots.size()));
		o.addProperty("person_total", String.valueOf(voters.size()));
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static List<JsonObject> ballots(Store st, String voteId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject b : st.list("vote_ballots")) {
			if (voteId.equals(Store.str(b, "vote_id"))) {
				out.add(b);
			}
		}
		return out;
	}

	/** The code drawn as seven-segment digits, dark on light, as a PNG. */
	private static byte[] png(String code) throws IOException {
		BufferedImage img = new BufferedImage(8 + 24 * code.length(), 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xeeeeee));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x333333));
		for (int i = 0; i < code.length(); i++) {
			int x = 8 + 24 * i;
			int[][] segment = {{x, 4, 16, 3}, {x + 13, 4, 3, 18}, {x + 13, 22, 3, 18}, {x, 37, 16, 3},
					{x, 22, 3, 18}, {x, 4, 3, 18}, {x, 20, 16, 3}};
			for (int k = 0; k < 7; k++) {
				if ((SEGMENTS[code.charAt(i) - '0'] >> k & 1) != 0) {
					g.fillRect(segment[k][0], segment[k][1], segment[k][2], segment[k][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A vote's least or most options to choose; 1 when unset, as the app reads it. */
	private static int limit(String value) {
		return value.isEmpty() ? 1 : Store.num(value);
	}
}
