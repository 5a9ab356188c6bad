// Part of the content-server stand-in (see ContentServer): bus lines and their stations both ways,
// the lines through a station, transfer plans between two stations, nearby stations and where the
// vehicles are, from the store's "bus_lines", "bus_stations", "bus_vehicles", "bus_guides" and
// "bus_pics" sections.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BusEndpoints {

	/** Two stations this close (metres) count as one stop for a transfer: the rider walks over. */
	static final double WALK = 300;
	/** The most plans one transfer reply lists. */
	static final int PLANS = 5;
	static final String[] DIRECTIONS = {"1", "2"};

	static void register(ContentServer s) {
		// bus line_info (BusFragment suggestions): &q= — the names of the lines that hold q.
		s.on("/bus/line_info", r -> {
			JsonArray names = new JsonArray();
			for (JsonObject l : r.store.list("bus_lines")) {
				if (matches(Store.str(l, "name"), r.param("q"))) {
					names.add(Store.str(l, "name"));
				}
			}
			JsonObject data = new JsonObject();
			data.add("line_list", names);
			return reply(names.size() > 0 ? "0" : "没有相关线路", data);
		});
		// bus stand (BusFragment station and transfer suggestions): &q= — the station names that hold q.
		s.on("/bus/stand", r -> {
			JsonArray names = new JsonArray();
			for (String n : stationNames(r.store)) {
				if (matches(n, r.param("q"))) {
					names.add(n);
				}
			}
			JsonObject data = new JsonObject();
			data.add("station_list", names);
			return reply(names.size() > 0 ? "0" : "没有相关站点", data);
		});
		// bus line (BusFragment, BusStationResultActivity; read by BusLineResultActivity): &q=name —
		// data."0" the line, data.stations."1"/"2" each direction's stations, comma-separated.
		s.on("/bus/line", r -> {
			JsonObject line = r.store.find("bus_lines", "name", r.param("q").trim());
			if (line == null) {
				return reply("没有找到该线路", null);
			}
			JsonObject data = new JsonObject();
			data.add("0", summary(line));
			JsonObject stations = new JsonObject();
			for (String d : DIRECTIONS) {
				if (!stops(line, d).isEmpty()) {
					stations.addProperty(d, String.join(",", stops(line, d)));
				}
			}
			data.add("stations", stations);
			return reply("0", data);
		});
		// bus station_line2 (BusFragment, BusTransferResultDetailActivity; read by
		// BusStationResultActivity): &q=station — the lines that stop there.
		s.on("/bus/station_line", r -> {
			JsonArray lines = new JsonArray();
			for (JsonObject l : r.store.list("bus_lines")) {
				if (stops(l, "1").contains(r.param("q").trim()) || stops(l, "2").contains(r.param("q").trim())) {
					lines.add(summary(l));
				}
			}
			return reply(lines.size() > 0 ? "0" : "没有经过该站点的线路", lines);
		});
		// bus change (BusFragment, BusTransferResultActivity): &q=from &q1=to — the plans with the
		// fewest rides (type 0 direct, 1 and 2 the transfers), fewest stops first.
		s.on("/bus/change", r -> {
			String from = r.param("q").trim();
			String to = r.param("q1").trim();
			Set<String> known = stationNames(r.store);
			if (!known.contains(from) || !known.contains(to)) {
				return reply("没有找到站点：" + (known.contains(from) ? to : from), null);
			}
			for (int rides = 1; rides <= 3; rides++) {
				List<List<Leg>> plans = new ArrayList<>();
				search(r.store, from, to, rides, new ArrayList<>(), plans);
				if (!plans.isEmpty()) {
					JsonObject data = new JsonObject();
					data.addProperty("type", String.valueOf(rides - 1));
					data.add("result", rows(r.store, best(plans), from, to));
					return reply("0", data);
				}
			}
			return reply("没有找到换乘方案", null);
		});
		// bus location (BusFragment nearby stations): &q=longitude &q1=latitude &q2=radius in metres —
		// the stations within the radius, nearest first.
		s.on("/bus/location", r -> {
			List<JsonObject> near = new ArrayList<>();
			try {
				double lat = Double.parseDouble(r.param("q1"));
				double lng = Double.parseDouble(r.param("q"));
				for (JsonObject st : r.store.list("bus_stations")) {
					double d = metres(lat, lng, st);
					if (d <= r.intParam("q2", 800)) {
						JsonObject o = new JsonObject();
						o.addProperty("name", Store.str(st, "name"));
						o.addProperty("distance", String.valueOf(Math.round(d)));
						near.add(o);
					}
				}
			} catch (NumberFormatException e) {
				// no position: nothing is near
			}
			near.sort((a, b) -> Integer.compare(Store.num(Store.str(a, "distance")), Store.num(Store.str(b, "distance"))));
			return reply(near.isEmpty() ? "附近没有公交站点" : "0", Store.page(near, 0, near.size()));
		});
		// bus realtime (BusLineResultActivity): &q=line &q1=station &d=direction — the vehicles
		// coming to the station, nearest first: where each is and how many stops away.
		s.on("/bus/realtime", r -> {
			JsonObject line = r.store.find("bus_lines", "name", r.param("q"));
			List<String> stops = line == null ? new ArrayList<>() : stops(line, r.param("d"));
			int at = stops.indexOf(r.param("q1"));
			List<Integer> away = new ArrayList<>();
			for (JsonObject v : r.store.list("bus_vehicles")) {
				int pos = stops.indexOf(Store.str(v, "station"));
				if (at >= 0 && Store.str(v, "line").equals(r.param("q")) && Store.str(v, "direction").equals(r.param("d"))
						&& pos >= 0 && pos <= at) {
					away.add(at - pos);
				}
			}
			JsonObject o = new JsonObject();
			if (away.isEmpty()) {
				o.addProperty("message", "暂无车辆到站信息");
				return o;
			}
			Collections.sort(away);
			JsonArray result = new JsonArray();
			for (int n : away) {
				JsonObject v = new JsonObject();
				v.addProperty("stationname", stops.get(at - n));
				v.addProperty("stationnum", String.valueOf(n));
				result.add(v);
			}
			o.add("result", result);
			return o;
		});
		// bus aboutgj / gjzd / gjhc (BusFragment, the guide under each query page): &id= — [{content}].
		s.on("/bus/guide", r -> {
			JsonArray out = new JsonArray();
			JsonObject g = r.store.find("bus_guides", "id", r.param("id"));
			if (g != null) {
				JsonObject o = new JsonObject();
				o.addProperty("content", Store.str(g, "content"));
				out.add(o);
			}
			return out;
		});
		// bus disclaimer_url and the banners' links: &id= — the guide as a web page.
		s.on("/bus/page", r -> {
			JsonObject g = r.store.find("bus_guides", "id", r.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body>" + (g == null ? "" : Store.str(g, "content"))
					+ "</body></html>";
		});
		// bus gjpic (BusFragment banners; BusJsonUtil.getNewsBeanList): a list of pictures with links.
		s.on("/bus/pics", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject p : r.store.list("bus_pics")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.str(p, "id"));
				o.addProperty("title", Store.str(p, "title"));
				o.addProperty("outlink", r.server.base() + "bus/page?id=" + Store.str(p, "page"));
				o.add("indexpic", p.get("indexpic"));
				out.add(o);
			}
			return out;
		});
	}

	/** One ride: a line in one direction from a station to a later one. */
	static final class Leg {
		final String line, board, alight;
		final int stops;

		Leg(String line, String board, String alight, int stops) {
			this.line = line;
			this.board = board;
			this.alight = alight;
			this.stops = stops;
		}
	}

	/**
	 * Adds to out each way from "at" to "to" of exactly "rides" rides, each on a line not ridden
	 * before, boarding where the last ride ended or at a station a short walk from it.
	 */
	private static void search(Store store, String at, String to, int rides, List<Leg> sofar, List<List<Leg>> out) {
		for (JsonObject l : store.list("bus_lines")) {
			String name = Store.str(l, "name");
			if (sofar.stream().anyMatch(g -> g.line.equals(name))) {
				continue;
			}
			for (String d : DIRECTIONS) {
				List<String> stops = stops(l, d);
				for (int i = 0; i < stops.size(); i++) {
					if (!stops.get(i).equals(at) && (sofar.isEmpty() || !walkable(store, at, stops.get(i)))) {
						continue;
					}
					for (int j = i + 1; j < stops.size(); j++) {
						List<Leg> next = new ArrayList<>(sofar);
						next.add(new Leg(name, stops.get(i), stops.get(j), j - i));
						if (next.size() == rides && stops.get(j).equals(to)) {
							out.add(next);
						} else if (next.size() < rides && !stops.get(j).equals(to)) {
							search(store, stops.get(j), to, rides, next, out);
						}
					}
				}
			}
		}
	}

	/** The plan with the fewest stops for each sequence of lines, fewest stops first, at most PLANS. */
	private static List<List<Leg>> best(List<List<Leg>> plans) {
		Map<String, List<Leg>> byLines = new LinkedHashMap<>();
		for (List<Leg> p : plans) {
			StringBuilder key = new StringBuilder();
			p.forEach(g -> key.append(g.line).append('|'));
			List<Leg> old = byLines.get(key.toString());
			if (old == null || total(p) < total(old)) {
				byLines.put(key.toString(), p);
			}
		}
		List<List<Leg>> out = new ArrayList<>(byLines.values());
		out.sort((a, b) -> Integer.compare(total(a), total(b)));
		return out.subList(0, Math.min(PLANS, out.size()));
	}

	/** The plans as the app reads them: line/line1.., station1.. and distance/distance1.. in arrays. */
	private static JsonArray rows(Store store, List<List<Leg>> plans, String from, String to) {
		JsonArray out = new JsonArray();
		for (List<Leg> p : plans) {
			JsonObject o = new JsonObject();
			o.addProperty("start", from);
			o.addProperty("end", to);
			o.addProperty("distance", String.valueOf(total(p)));
			if (p.size() == 1) {
				o.add("line", one(p.get(0).line));
			}
			for (int i = 0; p.size() > 1 && i < p.size(); i++) {
				o.add("line" + (i + 1), one(p.get(i).line));
				o.addProperty("distance" + (i + 1), String.valueOf(p.get(i).stops));
				if (i > 0) {
					JsonArray st = new JsonArray();
					if (p.get(i - 1).alight.equals(p.get(i).board)) {
						st.add(p.get(i).board);
					} else {
						JsonObject walk = new JsonObject();
						walk.addProperty("mid1", p.get(i - 1).alight);
						walk.addProperty("mid2", p.get(i).board);
						st.add(walk);
					}
					o.add("station" + i, st);
				}
			}
			out.add(o);
		}
		return out;
	}

	private static int total(List<Leg> p) {
		return p.stream().mapToInt(g -> g.stops).sum();
	}

	private static JsonArray one(String s) {
		JsonArray a = new JsonArray();
		a.add(s);
		return a;
	}

	/** A line's stations in one direction ("1" or "2"); none for another direction. */
	static List<String> stops(JsonObject line, String direction) {
		List<String> out = new ArrayList<>();
		JsonElement e = line.has("stations") ? line.getAsJsonObject("stations").get(direction) : null;
		if (e != null && e.isJsonArray()) {
			e.getAsJsonArray().forEach(s -> out.add(s.getAsString()));
		}
		return out;
	}

	/** The line's name with its first and last station. */
	private static JsonObject summary(JsonObject line) {
		List<String> stops = stops(line, "1");
		JsonObject o = new JsonObject();
		o.addProperty("name", Store.str(line, "name"));
		o.addProperty("start", stops.isEmpty() ? "" : stops.get(0));
		o.addProperty("end", stops.isEmpty() ? "" : stops.get(stops.size() - 1));
		return o;
	}

	/** Every station that a line stops at, in the order of the lines. */
	private static Set<String> stationNames(Store store) {
		Set<String> out = new LinkedHashSet<>();
		for (JsonObject l : store.list("bus_lines")) {
			for (String d : DIRECTIONS) {
				out.addAll(stops(l, d));
			}
		}
		return out;
	}

	private static boolean matches(String name, String q) {
		return !q.trim().isEmpty() && name.toLowerCase().contains(q.trim().toLowerCase());
	}

	private static boolean walkable(Store store, String a, String b) {
		JsonObject sb = store.find("bus_stations", "name", b);
		JsonObject sa = store.find("bus_stations", "name", a);
		try {
			return sa != null && sb != null && metres(Double.parseDouble(Store.str(sa, "latitude")),
					Double.parseDouble(Store.str(sa, "longitude")), sb) <= WALK;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The distance in metres from a position to a station (haversine); far away when it has no position. */
	private static double metres(double lat, double lng, JsonObject station) {
		try {
			double lat2 = Math.toRadians(Double.parseDouble(Store.str(station, "latitude")));
			double lng2 = Math.toRadians(Double.parseDouble(Store.str(station, "longitude")));
			double lat1 = Math.toRadians(lat);
			double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - Math.toRadians(lng)) / 2), 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(h));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

	/** The reply shape of the bus endpoints: error_message "0" on success, else the reason. */
	private static JsonObject reply(String errorMessage, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("error_message", errorMessage);
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}
}
