/*
 * Stand-in store server (see StoreServer): product lists of a category, paged.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CatalogCalls {
    private final StoreServer store;

    CatalogCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return productList(call);
    }

    /** C4: the products of a category and of its children, a page at a time. */
    private JSONObject productList(StoreServer.Call call) throws JSONException {
        List<String> categories = store.categoryAndChildren(call.param("cid"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : StoreServer.list(store.catalog.getJSONArray("products"))) {
            for (int i = 0; i < product.getJSONArray("categories").length(); i++) {
                if (categories.contains(product.getJSONArray("categories").getString(i))) {
                    found.add(product);
                    break;
                }
            }
        }
        return page(found, call);
    }

    /** One page of a product list, with the total count that paging goes by. */
    private JSONObject page(List<JSONObject> products, StoreServer.Call call) throws JSONException {
        int size = store.catalog.getInt("page_size");
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(products.size(), page * size); i++) {
            shown.put(store.productSummary(products.get(i), call));
        }
        return new JSONObject()
                .put("params", new JSONObject().put("total_items", String.valueOf(products.size())).put("page", String.valueOf(page)))
                .put("products", shown);
    }
}
