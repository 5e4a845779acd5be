/*
 * Stand-in store server (see StoreServer): a product's page and its reviews.
 */
package standin.store;

import org.json.JSONException;

class ProductCalls {
    private final StoreServer store;

    ProductCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
