/*
 * Stand-in store server (see StoreServer): the wishlists of customers.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WishlistCalls {
    private final StoreServer store;
    /** Wishlist entries by customer id: item_id, product_id. */
    private final Map<String, List<JSONObject>> wishlists = new HashMap<>();

    WishlistCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(0).equals("Getwishlistproduct")) {
            return list(call);
        }
        String customerId = call.segment(1);
        List<JSONObject> wishlist = wishlists.computeIfAbsent(customerId, id -> new ArrayList<>());
        // C31: a GET that removes the wishlist entry item_id.
        if (call.param("scope").equals("wishlist_product_delete")) {
            return wishlist.removeIf(entry -> entry.optString("item_id").equals(call.param("item_id")))
                    ? new JSONObject().put("success", "true") : StoreServer.error("That item is not in your wishlist.");
        }
        return moveFromCart(customerId, wishlist, call.body.optString("itemId"));
    }

    /** C30: the customer's wishlist, each product with its name, price and image. */
    private JSONObject list(StoreServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject entry : wishlists.getOrDefault(call.param("user_id"), new ArrayList<JSONObject>())) {
            JSONObject product = store.product(entry.getString("product_id"));
            rows.put(new JSONObject().put("item_id", entry.getString("item_id"))
                    .put("product_id", entry.getString("product_id"))
                    .put("product", StoreServer.text(product.getJSONObject("product"), call.lang))
                    .put("format_price", store.money(product.getDouble("price"), call))
                    .put("image_path", store.imageUrl(entry.getString("product_id"))));
        }
        return new JSONObject().put("wishlist_data", rows);
    }

    /** Takes the cart line itemId out of the customer's cart and lists its product (once). */
    private JSONObject moveFromCart(String customerId, List<JSONObject> wishlist, String itemId) throws JSONException {
        for (JSONObject line : store.carts.getOrDefault(customerId, new ArrayList<JSONObject>())) {
            if (line.getString("item_id").equals(itemId)) {
                store.carts.get(customerId).remove(line);
                wishlist.removeIf(entry -> entry.optString("product_id").equals(line.optString("product_id")));
                wishlist.add(new JSONObject().put("item_id", store.newId()).put("product_id", line.getString("product_id")));
                return new JSONObject().put("success", "true");
            }
        }
        return StoreServer.error("That item is not in your cart.");
    }
}
