/*
 * Stand-in store server (see StoreServer): the store's notifications.
 */
package standin.store;

import org.json.JSONException;

class NotificationCalls {
    private final StoreServer store;

    NotificationCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
