/*
 * Stand-in store server (see StoreServer): the home page and the newsletter.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

class HomeCalls {
    private final StoreServer store;
    /** The addresses subscribed to the newsletter. */
    private final Set<String> subscribers = new LinkedHashSet<>();

    HomeCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(0).equals("subscribe")) {
            return subscribe(call);
        }
        return homepage(call);
    }

    /** C1: the home page, with the cart count of the customer or guest id in the path. */
    private JSONObject homepage(StoreServer.Call call) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("company_id", store.catalog.getString("company_id"));
        answer.put("product_total", String.valueOf(store.cartCount(call.segment(1))));
        answer.put("categories", store.categories(call.lang));
        JSONArray languages = new JSONArray();
        for (JSONObject language : StoreServer.list(store.catalog.getJSONArray("languages"))) {
            languages.put(new JSONObject().put("name", language.getString("name")).put("lang_code", language.getString("lang_code")));
        }
        answer.put("active_languages", languages);
        JSONArray currencies = new JSONArray();
        for (JSONObject currency : StoreServer.list(store.catalog.getJSONArray("currencies"))) {
            currencies.put(new JSONObject().put("description", StoreServer.text(currency.getJSONObject("description"), call.lang))
                    .put("currency_code", currency.getString("currency_code")));
        }
        answer.put("active_currencies", currencies);
        answer.put("newsletter_show", store.catalog.getInt("newsletter_show"));
        JSONArray banners = new JSONArray();
        for (JSONObject banner : StoreServer.list(store.catalog.getJSONArray("banners"))) {
            banners.put(new JSONObject().put("id", banner.getString("id")).put("type", banner.getString("type"))
                    .put("name", StoreServer.text(banner.getJSONObject("name"), call.lang))
                    .put("image_path", store.imageUrl("banner-" + banner.getString("id"))));
        }
        answer.put("banner", banners);
        JSONArray groups = new JSONArray();
        for (JSONObject group : StoreServer.list(store.catalog.getJSONArray("featured"))) {
            JSONArray products = new JSONArray();
            for (int i = 0; i < group.getJSONArray("products").length(); i++) {
                products.put(store.productSummary(store.product(group.getJSONArray("products").getString(i)), call));
            }
            groups.put(new JSONObject().put("title", StoreServer.text(group.getJSONObject("title"), call.lang)).put("product_list", products));
        }
        answer.put("products", groups);
        return answer;
    }

    /** C2: records an address for the newsletter; one already subscribed is refused. */
    private JSONObject subscribe(StoreServer.Call call) throws JSONException {
        String email = call.body.optString("subscribe_email").trim().toLowerCase();
        if (!subscribers.add(email)) {
            return StoreServer.error("The address " + email + " is already subscribed to the newsletter.");
        }
        return new JSONObject().put("success", true);
    }
}
