/*
 * Stand-in store server (see StoreServer): logging in, signing up, passwords and the customers' accounts and addresses.
 */
package standin.store;

import org.json.JSONException;

class AccountCalls {
    private final StoreServer store;

    AccountCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }
}
