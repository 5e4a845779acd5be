/*
 * Stand-in store server (see StoreServer): a product's page and its reviews.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ProductCalls {
    private final StoreServer store;

    ProductCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        JSONObject product = store.product(call.segment(1));
        if (product == null) {
            return StoreServer.error("This product is not in the store.");
        }
        return call.method.equals("PUT") ? review(product, call) : page(product, call);
    }

    /** A product's page: as lists show it, with its full description, features and reviews. */
    private JSONObject page(JSONObject product, StoreServer.Call call) throws JSONException {
        JSONObject page = store.productSummary(product, call)
                .put("full_description", StoreServer.text(product.getJSONObject("description"), call.lang))
                .put("reviews", product.getJSONArray("reviews"));
        JSONArray features = new JSONArray();
        for (JSONObject feature : StoreServer.list(store.catalog.getJSONArray("features"))) {
            String variantId = product.getJSONObject("features").optString(feature.getString("feature_id"));
            for (JSONObject variant : StoreServer.list(feature.getJSONArray("variants"))) {
                if (variant.getString("variant_id").equals(variantId)) {
                    features.put(new JSONObject().put("name", StoreServer.text(feature.getJSONObject("name"), call.lang))
                            .put("value", StoreServer.text(variant.getJSONObject("variant"), call.lang)));
                }
            }
        }
        // A product without features has none to list.
        if (features.length() > 0) {
            page.put("product_features", features);
        }
        return page;
    }

    /**
     * C33: keeps a review among the product's. Its comments type takes a comment ("C"), a rating
     * ("R") or both; "D" takes no reviews.
     */
    private JSONObject review(JSONObject product, StoreServer.Call call) throws JSONException {
        String type = product.getString("comments_type");
        if (type.equals("D")) {
            return StoreServer.error("Reviews are closed for this product.");
        }
        JSONObject data = call.body.getJSONObject("review_data");
        JSONObject review = new JSONObject().put("name", data.getString("name"));
        if (!type.equals("R")) {
            review.put("message", data.optString("message"));
        }
        if (!type.equals("C") && data.optDouble("rating_value", 0) > 0) {
            review.put("rating_value", data.getString("rating_value"));
        }
        review.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        product.getJSONArray("reviews").put(review);
        return new JSONObject().put("msg", "Thank you, your review has been posted.");
    }
}
