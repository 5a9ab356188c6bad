// Part of the content-server stand-in (see ContentServer): the payment orders the web pages hand to
// the app's Alipay and WeChat pay (store section "orders") and the screen-sync control that a scanned
// code reaches (store section "screens"); "merchant" holds the WeChat pay merchant ids.
package contentserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class PushEndpoints {

	static void register(ContentServer s) {
		// baseset/orderDetailAlipay (AliPayUtil.parseJsonDate): &order_id=. The merchant keys only
		// when the order's record holds them.
		s.on("/pay/alipay_order", r -> {
			JsonObject order = r.store.find("orders", "id", r.param("order_id"));
			if (order == null) {
				return Store.error("NO_ORDER", "订单不存在");
			}
			JsonObject o = callbacks(r, order);
			for (String f : new String[] {"title", "brief", "price", "pid", "private_key", "public_key"}) {
				if (order.has(f)) {
					o.addProperty(f, Store.str(order, f));
				}
			}
			o.addProperty("order_id", Store.str(order, "id"));
			o.addProperty("callback", r.server.base() + "pay/notify?order_id=" + Store.str(order, "id"));
			return o;
		});
		// webview/orderDetailWXPay (WXPayUtil.parse): &order_id= [&type=weixin]. A prepay order with
		// its parameters signed (MD5 of the sorted fields).
		s.on("/pay/wx_order", r -> {
			JsonObject order = r.store.find("orders", "id", r.param("order_id"));
			if (order == null) {
				return Store.error("NO_ORDER", "订单不存在");
			}
			JsonObject merchant = r.store.list("merchant").isEmpty() ? new JsonObject() : r.store.list("merchant").get(0);
			Map<String, String> p = new TreeMap<>();
			p.put("appid", Store.str(merchant, "wx_appid"));
			p.put("partnerid", Store.str(merchant, "wx_partnerid"));
			// The prepay id is built here from the order id and the current time; with WeChat Pay
			// a prepay id is issued by WeChat's own order service, so a real payment cannot go
			// through with this one.
			p.put("prepayid", "wx" + Store.str(order, "id") + System.currentTimeMillis());
			p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			p.put("package", "Sign=WXPay");
			StringBuilder text = new StringBuilder();
			JsonObject o = callbacks(r, order);
			for (Map.Entry<String, String> e : p.entrySet()) {
				text.append(e.getKey()).append('=').append(e.getValue()).append('&');
				o.addProperty(e.getKey(), e.getValue());
			}
			// The MD5 covers only the sorted fields, each followed by '&', with no merchant API
			// key; WeChat Pay appends "key=" and the merchant's API key before hashing, so WeChat
			// would not accept this sign.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			o.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
			return o;
		});
		// the pages the order's callbacks name: what became of the order
		s.on("/pay/result", r -> {
			JsonObject order = r.store.find("orders", "id", r.param("order_id"));
			return "<html><body>" + (order == null ? "404" : Store.str(order, "title") + ": " + r.param("status")) + "</body></html>";
		});
		// ewm/api_host + control.php (Sync3ScreenControlActivity): &identifier= &status=; keeps the
		// play state the app sent for that screen.
		s.on("/ewm/control.php", r -> {
			JsonObject screen = r.store.find("screens", "identifier", r.param("identifier"));
			if (screen == null) {
				screen = new JsonObject();
				screen.addProperty("identifier", r.param("identifier"));
				r.store.add("screens", screen);
			}
			screen.addProperty("status", r.param("status"));
			return screen;
		});
	}

	private static JsonObject callbacks(Request r, JsonObject order) {
		JsonObject o = new JsonObject();
		for (String status : new String[] {"success", "cancel", "fail"}) {
			o.addProperty(status + "_callback", r.server.base() + "pay/result?order_id=" + Store.str(order, "id") + "&status=" + status);
		}
		return o;
	}
}
