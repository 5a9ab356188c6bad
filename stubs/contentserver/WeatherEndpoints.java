// Part of the content-server stand-in (see ContentServer): weather by city (forecast, air quality,
// life indexes) and the list of cities that have weather, from the store's "weather" section.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class WeatherEndpoints {

	/** The fields of today's entry that come from the city's record as they are. */
	private static final String[] TODAY = {"update_time", "humidity", "ray", "air_index", "air_quality",
			"pm2_5", "pm10", "no2", "so2", "co", "o3"};

	static void register(ContentServer s) {
		// weather/detail_url (WeatherProcessor; BaseJsonUtil.getWeatherList): &name=city. The days of
		// the forecast, today first; today also carries the air and the life indexes. A city with no
		// weather gives an empty list.
		s.on("/weather/detail", r -> {
			JsonArray out = new JsonArray();
			JsonObject city = city(r.store, r.param("name"));
			if (city == null) {
				return out;
			}
			for (JsonElement e : city.getAsJsonArray("forecast")) {
				JsonObject day = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("city_name", r.param("name"));
				for (String f : new String[] {"weather_brief", "temp_range", "wind_level"}) {
					o.addProperty(f, Store.str(day, f));
				}
				JsonArray images = new JsonArray();
				if (day.has("icon")) {
					images.add(day.get("icon"));
				}
				o.add("image_url_list", images);
				if (out.size() == 0) {
					for (String f : TODAY) {
						o.addProperty(f, Store.str(city, f));
					}
					o.add("weather_index_list", city.get("indexes"));
				}
				out.add(o);
			}
			return out;
		});
		// weather/city_list_url (WeatherAddCityActivity; JsonUtil.getCityNameList): &keywords= — the
		// cities whose name holds the keywords, all of them when none are given.
		s.on("/weather/city_list", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : r.store.list("weather")) {
				if (Store.str(c, "name").contains(r.param("keywords").trim())) {
					JsonObject o = new JsonObject();
					o.addProperty("name", Store.str(c, "name"));
					out.add(o);
				}
			}
			return out;
		});
	}

	/** The city's record, found by its name or by the name without a trailing 市, 县 or 区 (as located). */
	private static JsonObject city(Store store, String name) {
		JsonObject c = store.find("weather", "name", name);
		if (c == null && name.length() > 1 && "市县区".indexOf(name.charAt(name.length() - 1)) >= 0) {
			c = store.find("weather", "name", name.substring(0, name.length() - 1));
		}
		return c;
	}
}
