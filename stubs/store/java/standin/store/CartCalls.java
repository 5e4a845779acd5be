/*
 * Stand-in store server (see StoreServer): the carts of customers and guests.
 */
package standin.store;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CartCalls {
    private final StoreServer store;

    CartCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return addToCart(call);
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
