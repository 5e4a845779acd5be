/*
 * Stand-in store server (see StoreServer): logging in, signing up, passwords and the customers' accounts and addresses.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountCalls {
    /** The address fields of a profile: billing (b_) and shipping (s_). */
    private static final String[] ADDRESS = {"firstname", "lastname", "phone", "address", "city", "state", "zipcode", "country"};

    private final StoreServer store;

    AccountCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(0).equals("login")) {
            return login(call);
        }
        if (call.segment(0).equals("extendedusers") && call.method.equals("POST")) {
            return call.body.has("forget_password") ? forgotPassword(call) : signUp(call);
        }
        return StoreServer.error("Not answered yet: " + call.method + " " + String.join("/", call.path));
    }

    private JSONObject customerWithEmail(String email) throws JSONException {
        for (JSONObject customer : store.customers) {
            if (customer.getString("email").equalsIgnoreCase(email.trim())) {
                return customer;
            }
        }
        return null;
    }

    /**
     * C14: checks the e-mail and password, moves the guest cart g_id into the customer's cart and
     * answers the customer's data with the cart count.
     */
    private JSONObject login(StoreServer.Call call) throws JSONException {
        JSONObject customer = customerWithEmail(call.param("user_login"));
        if (customer == null || !customer.getString("password").equals(call.param("password"))) {
            return StoreServer.error("The e-mail or password is incorrect.");
        }
        String userId = customer.getString("user_id");
        List<JSONObject> guestCart = store.carts.remove(call.param("g_id"));
        if (guestCart != null && !call.param("g_id").equals(userId)) {
            List<JSONObject> cart = store.carts.computeIfAbsent(userId, id -> new ArrayList<>());
            for (JSONObject guestLine : guestCart) {
                JSONObject line = null;
                for (JSONObject each : cart) {
                    if (each.getString("product_id").equals(guestLine.getString("product_id"))) {
                        line = each;
                    }
                }
                if (line == null) {
                    cart.add(guestLine);
                } else {
                    line.put("amount", line.getInt("amount") + guestLine.getInt("amount"));
                }
            }
        }
        return new JSONObject().put("user_id", userId).put("email", customer.getString("email"))
                .put("firstname", customer.getString("firstname")).put("lastname", customer.getString("lastname"))
                .put("product_total", String.valueOf(store.cartCount(userId)));
    }

    /** Sign-up: a new customer with an empty main profile; an e-mail that a customer has is refused. */
    private JSONObject signUp(StoreServer.Call call) throws JSONException {
        String email = call.body.getString("email").trim();
        if (customerWithEmail(email) != null) {
            return StoreServer.error("A customer with the e-mail " + email + " already exists.");
        }
        JSONObject profile = new JSONObject().put("profile_id", store.newId()).put("profile_name", "Main");
        for (String field : ADDRESS) {
            profile.put("b_" + field, "").put("s_" + field, "");
        }
        String firstname = call.body.getString("firstname");
        String lastname = call.body.getString("lastname");
        profile.put("b_firstname", firstname).put("b_lastname", lastname).put("s_firstname", firstname).put("s_lastname", lastname);
        JSONObject customer = new JSONObject().put("user_id", store.newId()).put("email", email)
                .put("password", call.body.getString("password")).put("firstname", firstname).put("lastname", lastname)
                .put("newsletter", false).put("profiles", new JSONArray().put(profile));
        store.customers.add(customer);
        return new JSONObject().put("user_id", customer.getString("user_id")).put("msg", "Your account has been created.");
    }

    /** C16: whether the address belongs to a customer, who would then be sent a new password. */
    private JSONObject forgotPassword(StoreServer.Call call) throws JSONException {
        String email = call.body.getString("email");
        if (customerWithEmail(email) == null) {
            return StoreServer.error("No customer has the e-mail " + email + ".");
        }
        return new JSONObject().put("msg", "A new password has been sent to " + email + ".");
    }
}
