/*
 * Stand-in store server (see StoreServer): the wishlists of customers.
 */
package standin.store;

import org.json.JSONException;

class WishlistCalls {
    private final StoreServer store;

    WishlistCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
