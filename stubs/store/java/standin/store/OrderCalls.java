/*
 * Stand-in store server (see StoreServer): the orders of customers and guests.
 *
 * An order of StoreServer.orders (the catalog's, and those that checkout places) holds:
 * order_id; user_id (the customer's; a guest's orders, "0" in the catalog, are found by their
 * ids); timestamp; status (a key of the catalog's order_statuses); payment_id ("0" for none);
 * shipping_ids (one); items [{product_id, amount}], priced at the catalog's prices; opt. gift_code (a
 * gift certificate of the catalog); opt. shipments [{shipment_id, carrier, tracking_number,
 * tracking_url, comments, items [{product_id, amount}]}]; and email and profile (the b_ and s_
 * address fields of a customer's profile), which a customer's order may leave to the customer's
 * e-mail and main profile.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class OrderCalls {
    private final StoreServer store;

    OrderCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(1).isEmpty()) {
            return orders(call);
        }
        JSONObject order = store.order(call.segment(1));
        return order == null ? StoreServer.error("No such order.") : details(order, call);
    }

    /**
     * C28: the orders of the customer user_id, or those of the ids in order_id (a guest's), newest
     * first, a page at a time, with the total count that paging goes by.
     */
    private JSONObject orders(StoreServer.Call call) throws JSONException {
        List<String> ids = Arrays.asList(call.param("order_id").split(","));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : store.orders) {
            if (call.query.containsKey("order_id") ? ids.contains(order.getString("order_id"))
                    : order.getString("user_id").equals(call.param("user_id"))) {
                found.add(0, order);
            }
        }
        JSONArray shown = new JSONArray();
        for (JSONObject order : store.page(found, call)) {
            JSONObject profile = profile(order);
            shown.put(new JSONObject().put("order_id", order.getString("order_id")).put("timestamp", order.getString("timestamp"))
                    .put("firstname", profile.getString("b_firstname")).put("lastname", profile.getString("b_lastname"))
                    .put("email", email(order)).put("status", status(order, call))
                    .put("total", StoreServer.format(totals(order, call).getDouble("total"), call.currency)));
        }
        return new JSONObject().put("orders", shown).put("params", new JSONObject().put("total_items", found.size()));
    }

    /**
     * C29: the order as its page shows it: addresses, products, payment and shipping methods,
     * shipments and the summary, in the requested language and currency.
     */
    private JSONObject details(JSONObject order, StoreServer.Call call) throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject item : StoreServer.list(order.getJSONArray("items"))) {
            JSONObject product = store.product(item.getString("product_id"));
            double price = StoreServer.convert(product.getDouble("price"), call.currency);
            products.put(new JSONObject().put("product_id", item.getString("product_id"))
                    .put("product", StoreServer.text(product.getJSONObject("product"), call.lang))
                    .put("product_code", product.getString("product_code"))
                    .put("formatprice", StoreServer.format(price, call.currency)).put("amount", String.valueOf(item.getInt("amount")))
                    .put("subtotal", StoreServer.format(price * item.getInt("amount"), call.currency)));
        }
        JSONArray shippings = new JSONArray();
        for (JSONObject shipping : shippings(order)) {
            shippings.put(StoreServer.text(shipping.getJSONObject("shipping"), call.lang));
        }
        String payment = "()";
        for (JSONObject each : StoreServer.list(store.catalog.getJSONArray("payments"))) {
            if (each.getString("payment_id").equals(order.getString("payment_id"))) {
                payment = StoreServer.text(each.getJSONObject("payment"), call.lang);
            }
        }
        JSONObject totals = totals(order, call);
        JSONObject tax = new JSONObject().put("index", StoreServer.text(store.catalog.getJSONObject("tax").getJSONObject("name"), call.lang))
                .put("formatvalue", StoreServer.format(totals.getDouble("tax"), call.currency));
        JSONObject answer = new JSONObject().put("order_id", order.getString("order_id"))
                .put("timestamp", order.getString("timestamp")).put("status", status(order, call)).put("email", email(order))
                .put("billing_address", address(profile(order), "b_", call)).put("shipping_address", address(profile(order), "s_", call))
                .put("products", products).put("payment_method", payment).put("shipping_method", shippings)
                .put("summary", new JSONObject().put("formatsubtotal", StoreServer.format(totals.getDouble("subtotal"), call.currency))
                        .put("formatshipping_cost", StoreServer.format(totals.getDouble("shipping"), call.currency))
                        .put("discount", 0).put("taxes", new JSONArray().put(tax))
                        .put("formatpayment_surcharge", StoreServer.format(0, call.currency))
                        .put("formattotal", StoreServer.format(totals.getDouble("total"), call.currency)));
        if (totals.has("gift_discount")) {
            answer.put("use_gift_certificates", new JSONArray().put(new JSONObject().put("code", order.getString("gift_code"))
                    .put("price", StoreServer.format(totals.getDouble("gift_discount"), call.currency))));
        }
        JSONArray shipments = new JSONArray();
        for (JSONObject shipment : StoreServer.list(order.optJSONArray("shipments") == null ? new JSONArray() : order.getJSONArray("shipments"))) {
            JSONArray shipped = new JSONArray();
            for (JSONObject item : StoreServer.list(shipment.getJSONArray("items"))) {
                shipped.put(new JSONObject().put("product_id", item.getString("product_id")).put("quantity", String.valueOf(item.getInt("amount")))
                        .put("product_name", StoreServer.text(store.product(item.getString("product_id")).getJSONObject("product"), call.lang))
                        .put("options", JSONObject.NULL));
            }
            shipments.put(new JSONObject(shipment, new String[]{"shipment_id", "carrier", "tracking_number", "tracking_url", "comments"})
                    .put("products_detail", shipped));
        }
        if (shipments.length() > 0) {
            answer.put("multiple_shipment", String.valueOf(shipments.length() > 1)).put("shipments", shipments);
        }
        return answer;
    }

    /** The figures of an order in the requested currency, as its cart would give them. */
    private JSONObject totals(JSONObject order, StoreServer.Call call) throws JSONException {
        return CartCalls.totals(store, StoreServer.list(order.getJSONArray("items")), order.optString("gift_code"),
                shippings(order).get(0), call);
    }

    /** The catalog's shipping methods that the order was placed with. */
    private List<JSONObject> shippings(JSONObject order) throws JSONException {
        List<JSONObject> methods = new ArrayList<>();
        for (JSONObject method : StoreServer.list(store.catalog.getJSONArray("shippings"))) {
            for (int i = 0; i < order.getJSONArray("shipping_ids").length(); i++) {
                if (method.getString("shipping_id").equals(order.getJSONArray("shipping_ids").getString(i))) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /** The order's own addresses, or those of its customer's main profile. */
    private JSONObject profile(JSONObject order) throws JSONException {
        return order.has("profile") ? order.getJSONObject("profile")
                : store.customer(order.getString("user_id")).getJSONArray("profiles").getJSONObject(0);
    }

    private String email(JSONObject order) throws JSONException {
        return order.has("email") ? order.getString("email") : store.customer(order.getString("user_id")).getString("email");
    }

    private String status(JSONObject order, StoreServer.Call call) throws JSONException {
        return StoreServer.text(store.catalog.getJSONObject("order_statuses").getJSONObject(order.getString("status")), call.lang);
    }

    /** The billing (b_) or shipping (s_) address of a profile, with the country and state names. */
    private JSONObject address(JSONObject profile, String type, StoreServer.Call call) throws JSONException {
        JSONObject address = new JSONObject().put("name", profile.getString(type + "firstname") + " " + profile.getString(type + "lastname"))
                .put("phone", profile.getString(type + "phone")).put("address", profile.getString(type + "address"))
                .put("city", profile.getString(type + "city")).put("zipcode", profile.getString(type + "zipcode"))
                .put("country", profile.getString(type + "country")).put("state", profile.getString(type + "state"));
        for (JSONObject country : StoreServer.list(store.catalog.getJSONArray("countries"))) {
            if (country.getString("country_code").equals(profile.getString(type + "country"))) {
                address.put("country", StoreServer.text(country.getJSONObject("country_name"), call.lang))
                        .put("state", country.getJSONObject("states").optString(profile.getString(type + "state"), profile.getString(type + "state")));
            }
        }
        return address;
    }
}
