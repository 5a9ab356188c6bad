// Part of the content-server stand-in (see ContentServer): road reports and their sorts, from the
// store's "road_sorts" and "roads" sections; each report is given with its sort's name and colour.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class RoadEndpoints {

	static void register(ContentServer s) {
		// road road_sort (RoadFragment; RoadJsonUtil.getTagBeanList): the sorts.
		s.on("/road/sort", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject sort : r.store.list("road_sorts")) {
				out.add(sort);
			}
			return out;
		});
		// road road (RoadFragment's lists and map; RoadJsonUtil.getRoadBeanList): [&sort_id=]
		// &offset= &count= — the reports, of the sort when one is named, the latest first.
		s.on("/road/list", r -> {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject road : r.store.list("roads")) {
				if (r.param("sort_id").isEmpty() || r.param("sort_id").equals(Store.str(road, "sort_id"))) {
					found.add(withSort(r.store, road));
				}
			}
			found.sort((a, b) -> Long.compare(seconds(b), seconds(a)));
			return Store.page(found, r.intParam("offset", 0), r.intParam("count", 20));
		});
		// road road_detail (RoadDetailsActivity): &road_id= — a list holding that report, else empty.
		s.on("/road/detail", r -> {
			JsonArray out = new JsonArray();
			JsonObject road = r.store.find("roads", "id", r.param("road_id"));
			if (road != null) {
				out.add(withSort(r.store, road));
			}
			return out;
		});
	}

	private static JsonObject withSort(Store st, JsonObject road) {
		JsonObject o = road.deepCopy();
		JsonObject sort = st.find("road_sorts", "id", Store.str(road, "sort_id"));
		o.addProperty("sort_name", Store.str(sort, "title"));
		o.addProperty("color", Store.str(sort, "color"));
		return o;
	}

	private static long seconds(JsonObject road) {
		try {
			return Long.parseLong(Store.str(road, "update_time"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
