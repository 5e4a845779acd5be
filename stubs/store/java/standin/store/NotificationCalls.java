/*
 * Stand-in store server (see StoreServer): the store's notifications.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationCalls {
    private final StoreServer store;

    NotificationCalls(StoreServer store) {
        this.store = store;
    }

    /** C32: the catalog's notifications (a message "O", a category "C", a product "P"). */
    Object handle(StoreServer.Call call) throws JSONException {
        JSONArray notifications = new JSONArray();
        for (JSONObject notification : StoreServer.list(store.catalog.getJSONArray("notifications"))) {
            notifications.put(new JSONObject().put("id", notification.getInt("id"))
                    .put("title", StoreServer.text(notification.getJSONObject("title"), call.lang))
                    .put("content", StoreServer.text(notification.getJSONObject("content"), call.lang))
                    .put("type", notification.getString("type"))
                    .put("type_data", notification.getString("type_data")));
        }
        return notifications;
    }
}
