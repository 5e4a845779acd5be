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
    static final String[] ADDRESS = {"firstname", "lastname", "phone", "address", "city", "state", "zipcode", "country"};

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
        if (call.segment(0).equals("extendedusers") && call.method.equals("GET")) {
            JSONObject customer = store.customer(call.segment(1));
            // A guest at checkout (C17) has no account: only the countries to fill an address in.
            return customer == null ? new JSONObject().put("country_list", countries(store, call)) : account(store, customer, call);
        }
        if (call.segment(0).equals("extendedusers") && call.method.equals("PUT")) {
            return saveAccount(call);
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
     * C14: checks the e-mail and password of the body, moves the guest cart g_id into the
     * customer's cart and answers the customer's data with the cart count; with get_user_profiles
     * (C15, at checkout), also the account of C17.
     */
    private JSONObject login(StoreServer.Call call) throws JSONException {
        JSONObject customer = customerWithEmail(call.body.optString("user_login"));
        if (customer == null || !customer.getString("password").equals(call.body.optString("password"))) {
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
        JSONObject answer = call.param("get_user_profiles").equals("Y") ? account(store, customer, call) : new JSONObject();
        return answer.put("user_id", userId).put("email", customer.getString("email"))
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
                .put("profiles", new JSONArray().put(profile));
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

    /**
     * C17: the customer's e-mail and main profile (billing and shipping address, with the state
     * names), and the countries with their states. Checkout reads a customer's profile from here
     * too.
     */
    static JSONObject account(StoreServer store, JSONObject customer, StoreServer.Call call) throws JSONException {
        JSONObject profile = customer.getJSONArray("profiles").getJSONObject(0);
        JSONObject answer = new JSONObject(profile.toString()).put("email", customer.getString("email"));
        for (JSONObject country : StoreServer.list(store.catalog.getJSONArray("countries"))) {
            JSONObject states = country.getJSONObject("states");
            for (String type : new String[]{"b_", "s_"}) {
                if (country.getString("country_code").equals(profile.getString(type + "country"))) {
                    answer.put(type + "state_descr", states.optString(profile.getString(type + "state"), profile.getString(type + "state")));
                }
            }
        }
        return answer.put("country_list", countries(store, call));
    }

    /** The countries with their states (code to name), in the requested language. */
    private static JSONArray countries(StoreServer store, StoreServer.Call call) throws JSONException {
        JSONArray countries = new JSONArray();
        for (JSONObject country : StoreServer.list(store.catalog.getJSONArray("countries"))) {
            countries.put(new JSONObject().put("country_code", country.getString("country_code"))
                    .put("country_name", StoreServer.text(country.getJSONObject("country_name"), call.lang))
                    .put("state_list", country.getJSONObject("states")));
        }
        return countries;
    }

    /**
     * C18: saves the e-mail, the password and the main profile's addresses; with ship_to_another 0
     * the shipping address is the billing one. Country and state fields that are not sent are kept.
     */
    private JSONObject saveAccount(StoreServer.Call call) throws JSONException {
        JSONObject customer = store.customer(call.segment(1));
        if (customer == null) {
            return StoreServer.error("No such customer.");
        }
        customer.put("email", call.body.getString("email").trim()).put("password", call.body.getString("password1"));
        JSONObject profile = customer.getJSONArray("profiles").getJSONObject(0);
        boolean shipToAnother = call.body.optInt("ship_to_another") == 1;
        for (String field : ADDRESS) {
            if (call.body.has("b_" + field)) {
                profile.put("b_" + field, call.body.getString("b_" + field));
            }
            String shipping = shipToAnother ? "s_" + field : "b_" + field;
            if (call.body.has(shipping)) {
                profile.put("s_" + field, call.body.getString(shipping));
            }
        }
        return new JSONObject().put("msg", "Your account information has been saved.");
    }
}
