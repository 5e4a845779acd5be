/*
 * Stand-in store server (see StoreServer): the carts of customers and guests, their totals and
 * the gift certificates applied to them.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CartCalls {
    private final StoreServer store;

    CartCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(0).equals("Addtocart")) {
            return addToCart(call);
        }
        String cartId = call.segment(1);
        List<JSONObject> cart = store.carts.getOrDefault(cartId, new ArrayList<JSONObject>());
        if (call.method.equals("PUT")) {
            return updateCart(cartId, cart, call);
        }
        String message = null;
        if (call.param("scope").equals("clear_cart")) {
            cart.clear();
            message = "Your cart is now empty.";
        } else if (call.param("scope").equals("clear_cart_item")) {
            for (Iterator<JSONObject> lines = cart.iterator(); lines.hasNext(); ) {
                JSONObject line = lines.next();
                if (line.getString("item_id").equals(call.param("item_id"))) {
                    lines.remove();
                    message = StoreServer.text(store.product(line.getString("product_id")).getJSONObject("product"), call.lang)
                            + " was removed from your cart.";
                }
            }
            if (message == null) {
                return StoreServer.error("That item is not in your cart.");
            }
        }
        JSONObject answer = view(cartId, call.param("gc"), call);
        return message == null ? answer : answer.put("message", message);
    }

    /** C13: sets the amount of each line listed in cart_products, keeping its options. */
    private JSONObject updateCart(String cartId, List<JSONObject> cart, StoreServer.Call call) throws JSONException {
        JSONObject amounts = call.body.getJSONObject("cart_products");
        for (JSONObject line : cart) {
            if (amounts.has(line.getString("item_id"))) {
                line.put("amount", Integer.parseInt(amounts.getJSONObject(line.getString("item_id")).getString("amount")));
            }
        }
        return view(cartId, call.body.optString("gc"), call).put("msg", "Your cart was updated.");
    }

    /**
     * C9 and C10: the cart with its rows (products of the catalog have no options, so no
     * product_options) and totals
     * in the requested currency. The gift certificate gc counts for this request only; an unknown
     * one is refused with error "true", and the cart is answered without it.
     */
    private JSONObject view(String cartId, String gc, StoreServer.Call call) throws JSONException {
        List<JSONObject> cart = store.carts.getOrDefault(cartId, new ArrayList<JSONObject>());
        JSONObject answer = new JSONObject().put("success", true).put("product_total", String.valueOf(store.cartCount(cartId)));
        JSONObject shipping = store.catalog.getJSONArray("shippings").getJSONObject(0);
        JSONObject totals = totals(store, cart, gc, shipping, call);
        if (!gc.isEmpty()) {
            answer.put("message", totals.has("gift_code") ? "The gift certificate " + totals.getString("gift_code") + " was applied."
                    : "The code " + gc + " is not valid.");
            if (!totals.has("gift_code")) {
                answer.put("error", "true");
            }
        }
        if (cart.isEmpty()) {
            return answer.put("cart", new JSONArray());
        }
        JSONArray products = new JSONArray();
        for (JSONObject line : cart) {
            JSONObject product = store.product(line.getString("product_id"));
            double price = price(product, call);
            products.put(new JSONObject().put("item_id", line.getString("item_id"))
                    .put("product_id", line.getString("product_id"))
                    .put("product", StoreServer.text(product.getJSONObject("product"), call.lang))
                    .put("amount", line.getInt("amount"))
                    .put("image_path", store.imageUrl(line.getString("product_id")))
                    .put("product_code", product.getString("product_code"))
                    .put("format_display_price", StoreServer.format(price, call.currency))
                    .put("format_subtotal", StoreServer.format(price * line.getInt("amount"), call.currency)));
        }
        JSONObject shown = new JSONObject().put("products", products)
                .put("format_display_subtotal", StoreServer.format(totals.getDouble("subtotal"), call.currency))
                .put("shipping", new JSONObject().put("title", StoreServer.text(shipping.getJSONObject("shipping"), call.lang))
                        .put("value", StoreServer.format(totals.getDouble("shipping"), call.currency)))
                .put("format_tax_subtotal", StoreServer.format(totals.getDouble("tax"), call.currency))
                .put("format_total", StoreServer.format(totals.getDouble("total"), call.currency));
        if (totals.has("gift_code")) {
            shown.put("pending_certificates", new JSONArray().put(totals.getString("gift_code")))
                    .put("gift_cert_discount", StoreServer.format(totals.getDouble("gift_discount"), call.currency));
        }
        return answer.put("cart", shown);
    }

    /**
     * The figures of a cart in the requested currency, for the cart and the checkout alike:
     * subtotal of its lines, shipping by the given method of the catalog, tax (the catalog's tax
     * percent of the subtotal), the discount of the gift certificate gc (none when the catalog
     * has no such code; never more than is due) with its gift_code, and the total.
     */
    static JSONObject totals(StoreServer store, List<JSONObject> cart, String gc, JSONObject shipping, StoreServer.Call call)
            throws JSONException {
        double subtotal = 0;
        for (JSONObject line : cart) {
            subtotal += price(store.product(line.getString("product_id")), call) * line.getInt("amount");
        }
        double tax = Math.round(subtotal * store.catalog.getJSONObject("tax").getDouble("percent")) / 100.0;
        double shippingCost = StoreServer.convert(shipping.getDouble("rate"), call.currency);
        double due = subtotal + shippingCost + tax;
        JSONObject totals = new JSONObject().put("subtotal", subtotal).put("shipping", shippingCost).put("tax", tax).put("total", due);
        for (JSONObject gift : StoreServer.list(store.catalog.getJSONArray("gift_certificates"))) {
            if (!gc.isEmpty() && gift.getString("code").equalsIgnoreCase(gc)) {
                double discount = Math.min(StoreServer.convert(gift.getDouble("amount"), call.currency), due);
                totals.put("gift_code", gift.getString("code")).put("gift_discount", discount).put("total", due - discount);
            }
        }
        return totals;
    }

    /** A product's unit price in the requested currency. */
    private static double price(JSONObject product, StoreServer.Call call) throws JSONException {
        return StoreServer.convert(product.getDouble("price"), call.currency);
    }

    /**
     * C8: adds the product to the cart of the id in the path; without an id, to the cart of a new
     * guest, whose id is answered as g_id.
     */
    private JSONObject addToCart(StoreServer.Call call) throws JSONException {
        JSONObject data = call.body.getJSONObject("product_data");
        JSONObject product = store.product(data.getString("product_id"));
        if (product == null) {
            return StoreServer.error("No such product.");
        }
        String name = StoreServer.text(product.getJSONObject("product"), call.lang);
        String cartId = call.segment(1);
        JSONObject answer = new JSONObject();
        if (cartId.isEmpty()) {
            cartId = store.newId();
            answer.put("g_id", cartId);
        }
        List<JSONObject> cart = store.carts.computeIfAbsent(cartId, id -> new ArrayList<>());
        JSONObject line = null;
        for (JSONObject each : cart) {
            if (each.getString("product_id").equals(product.getString("product_id"))) {
                line = each;
            }
        }
        int amount = (line == null ? 0 : line.getInt("amount")) + Integer.parseInt(data.optString("amount", "1"));
        if (amount > product.getInt("amount")) {
            return StoreServer.error(name + " is out of stock.").put("msg", name + " is out of stock.");
        }
        if (line == null) {
            line = new JSONObject().put("item_id", store.newId()).put("product_id", product.getString("product_id"));
            cart.add(line);
        }
        line.put("amount", amount);
        return answer.put("msg", name + " was added to your cart.")
                .put("product_total", String.valueOf(store.cartCount(cartId)));
    }
}
