/*
 * Stand-in store server (see StoreServer): product lists of a category, filtered, sorted and
 * paged; a category's filters; search and search suggestions.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class CatalogCalls {
    private final StoreServer store;

    CatalogCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        switch (call.segment(0)) {
            case "GetSearchSuggestion":
                return suggestions(call);
            case "Filters":
                return filters(call);
            default:
                return call.query.containsKey("q") ? search(call) : productList(call);
        }
    }

    /** The products of a category and of its children. */
    private List<JSONObject> inCategory(String categoryId) throws JSONException {
        List<String> categories = store.categoryAndChildren(categoryId);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : StoreServer.list(store.catalog.getJSONArray("products"))) {
            for (int i = 0; i < product.getJSONArray("categories").length(); i++) {
                if (categories.contains(product.getJSONArray("categories").getString(i))) {
                    found.add(product);
                    break;
                }
            }
        }
        return found;
    }

    /** C4: the products of a category and of its children that pass features_hash. */
    private JSONObject productList(StoreServer.Call call) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : inCategory(call.param("cid"))) {
            if (passes(product, call.param("features_hash"))) {
                found.add(product);
            }
        }
        return page(found, call);
    }

    /**
     * Whether a product passes every part of a features_hash ("null" when none): one of a
     * filter's variants ("<filter_id>-<variant_id>-..."), or a price within a range given in a
     * currency ("<filter_id>-<min>-<max>-<currency_code>").
     */
    private boolean passes(JSONObject product, String hash) throws JSONException {
        if (hash.isEmpty() || hash.equals("null")) {
            return true;
        }
        for (String part : hash.split("\\.")) {
            String[] values = part.split("-");
            JSONObject filter = filter(values[0]);
            if (filter.optBoolean("price")) {
                double price = StoreServer.convert(product.getDouble("price"), store.currency(values[3]));
                if (price < Integer.parseInt(values[1]) || price > Integer.parseInt(values[2])) {
                    return false;
                }
            } else {
                String variant = product.getJSONObject("features").optString(filter.getString("feature_id"));
                if (!Arrays.asList(values).subList(1, values.length).contains(variant)) {
                    return false;
                }
            }
        }
        return true;
    }

    private JSONObject filter(String filterId) throws JSONException {
        for (JSONObject filter : StoreServer.list(store.catalog.getJSONArray("filters"))) {
            if (filter.getString("filter_id").equals(filterId)) {
                return filter;
            }
        }
        throw new JSONException("No filter " + filterId);
    }

    /**
     * C7: the filters of a category. A feature's filter offers the variants that the category's
     * products carry; the price filter, where it is set for the category (or a parent), offers
     * the range of their prices in whole units of the requested currency.
     */
    private JSONObject filters(StoreServer.Call call) throws JSONException {
        List<JSONObject> products = inCategory(call.param("cid"));
        JSONArray filters = new JSONArray();
        for (JSONObject filter : StoreServer.list(store.catalog.getJSONArray("filters"))) {
            JSONObject shown = new JSONObject().put("filter_id", filter.getString("filter_id"))
                    .put("description", StoreServer.text(filter.getJSONObject("description"), call.lang))
                    .put("variants", new JSONArray());
            if (filter.optBoolean("price")) {
                if (products.isEmpty() || !setFor(filter, call.param("cid"))) {
                    continue;
                }
                double min = Double.MAX_VALUE;
                double max = 0;
                for (JSONObject product : products) {
                    min = Math.min(min, StoreServer.convert(product.getDouble("price"), call.currency));
                    max = Math.max(max, StoreServer.convert(product.getDouble("price"), call.currency));
                }
                shown.put("range", new JSONObject().put("min", (int) Math.floor(min)).put("max", (int) Math.ceil(max)));
            } else {
                String featureId = filter.getString("feature_id");
                List<String> carried = new ArrayList<>();
                for (JSONObject product : products) {
                    carried.add(product.getJSONObject("features").optString(featureId));
                }
                for (JSONObject feature : StoreServer.list(store.catalog.getJSONArray("features"))) {
                    for (JSONObject variant : StoreServer.list(feature.getJSONArray("variants"))) {
                        if (feature.getString("feature_id").equals(featureId) && carried.contains(variant.getString("variant_id"))) {
                            shown.getJSONArray("variants").put(new JSONObject().put("variant_id", variant.getString("variant_id"))
                                    .put("variant", StoreServer.text(variant.getJSONObject("variant"), call.lang)));
                        }
                    }
                }
                if (shown.getJSONArray("variants").length() == 0) {
                    continue;
                }
            }
            filters.put(shown);
        }
        return new JSONObject().put("filters", filters).put("currency", call.currency.getString("currency_code"));
    }

    /** Whether a filter is set for the category, itself or through a parent. */
    private boolean setFor(JSONObject filter, String categoryId) throws JSONException {
        for (int i = 0; i < filter.getJSONArray("categories").length(); i++) {
            if (store.categoryAndChildren(filter.getJSONArray("categories").getString(i)).contains(categoryId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * C5: the products that hold every word of q in their name, code, description or keywords
     * (all of which the app asks to search), in the requested language.
     */
    private JSONObject search(StoreServer.Call call) throws JSONException {
        Locale locale = Locale.forLanguageTag(call.lang);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : StoreServer.list(store.catalog.getJSONArray("products"))) {
            String searched = (StoreServer.text(product.getJSONObject("product"), call.lang) + " " + product.getString("product_code")
                    + " " + StoreServer.text(product.getJSONObject("description"), call.lang) + " " + product.getString("keywords")).toLowerCase(locale);
            boolean all = true;
            for (String word : call.param("q").trim().toLowerCase(locale).split("\\s+")) {
                all &= searched.contains(word);
            }
            if (all) {
                found.add(product);
            }
        }
        return page(found, call);
    }

    /** C3: the products whose name, in the requested language, holds the text typed so far. */
    private JSONObject suggestions(StoreServer.Call call) throws JSONException {
        Locale locale = Locale.forLanguageTag(call.lang);
        String typed = call.param("pname").trim().toLowerCase(locale);
        JSONArray found = new JSONArray();
        for (JSONObject product : StoreServer.list(store.catalog.getJSONArray("products"))) {
            String name = StoreServer.text(product.getJSONObject("product"), call.lang);
            if (!typed.isEmpty() && name.toLowerCase(locale).contains(typed)) {
                found.put(new JSONObject().put("product_id", product.getString("product_id")).put("product", name));
            }
        }
        return new JSONObject().put("search_data", found);
    }

    /**
     * One page of a product list, sorted as sort_by and sort_order ask (the catalog's order when
     * they are empty), with the total count that paging goes by and the sort choices.
     */
    private JSONObject page(List<JSONObject> products, StoreServer.Call call) throws JSONException {
        if (!call.param("sort_by").isEmpty()) {
            Collator names = Collator.getInstance(Locale.forLanguageTag(call.lang));
            Comparator<JSONObject> order = call.param("sort_by").equals("price")
                    ? Comparator.comparingDouble(p -> p.optDouble("price"))
                    : Comparator.comparing(p -> StoreServer.text(p.optJSONObject("product"), call.lang), names);
            products.sort(call.param("sort_order").equals("desc") ? order.reversed() : order);
        }
        JSONArray shown = new JSONArray();
        for (JSONObject product : store.page(products, call)) {
            shown.put(store.productSummary(product, call));
        }
        JSONArray sorting = new JSONArray();
        for (JSONObject choice : StoreServer.list(store.catalog.getJSONArray("sortings"))) {
            sorting.put(new JSONObject().put("sort_by", choice.getString("sort_by")).put("sort_order", choice.getString("sort_order"))
                    .put("label", StoreServer.text(choice.getJSONObject("label"), call.lang)));
        }
        return new JSONObject()
                .put("params", new JSONObject().put("total_items", String.valueOf(products.size())))
                .put("products", shown)
                .put("sorting", sorting);
    }
}
