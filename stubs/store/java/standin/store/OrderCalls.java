/*
 * Stand-in store server (see StoreServer): the orders of customers and guests.
 */
package standin.store;

import org.json.JSONException;

class OrderCalls {
    private final StoreServer store;

    OrderCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
