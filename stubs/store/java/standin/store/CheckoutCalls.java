/*
 * Stand-in store server (see StoreServer): checkout: addresses, shipping, payment, orders placed and paid online.
 */
package standin.store;

import org.json.JSONException;

class CheckoutCalls {
    private final StoreServer store;

    CheckoutCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
