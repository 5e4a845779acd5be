/*
 * Stand-in store server (see StoreServer): checkout: addresses, shipping, payment, orders placed and paid online.
 */
package standin.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CheckoutCalls {
    /** The status of a paid order (see the catalog's order_statuses). */
    private static final String PAID = "A";
    private final StoreServer store;
    /** The checkout in progress of a customer or guest: profile, email, gc, then shipping_ids. */
    private final Map<String, JSONObject> checkouts = new HashMap<>();
    /** The online payment requests by id: the order_id and the payment_id that paying it gives. */
    private final Map<String, JSONObject> paymentRequests = new HashMap<>();

    CheckoutCalls(StoreServer store) {
        this.store = store;
    }

    Object handle(StoreServer.Call call) throws JSONException {
        if (call.segment(0).equals("payment")) {
            return paymentPage(call);
        }
        if (call.segment(0).equals("InstamojoPayment")) {
            return call.method.equals("POST") ? paid(call) : paymentLink(call);
        }
        switch (call.method) {
            case "PUT":
                return saveAddresses(call);
            case "POST":
                return placeOrder(call);
            default:
                // C24, or C22: whether guests may check out.
                return call.param("edit_step").equals("step_four") ? chooseShipping(call)
                        : new JSONObject().put("disable_checkout", store.catalog.getBoolean("disable_checkout"));
        }
    }

    private JSONObject shipping(String shippingId) throws JSONException {
        for (JSONObject shipping : StoreServer.list(store.catalog.getJSONArray("shippings"))) {
            if (shipping.getString("shipping_id").equals(shippingId)) {
                return shipping;
            }
        }
        return null;
    }

    /**
     * C23: keeps the billing and shipping address (the billing one when ship_to_another is 0) and
     * the e-mail on the checkout of that customer or guest, and answers the shipping methods.
     */
    private JSONObject saveAddresses(StoreServer.Call call) throws JSONException {
        JSONObject data = call.body.getJSONObject("user_data");
        String shipping = call.body.optInt("ship_to_another") == 1 ? "s_" : "b_";
        JSONObject profile = new JSONObject();
        for (String field : AccountCalls.ADDRESS) {
            profile.put("b_" + field, data.optString("b_" + field)).put("s_" + field, data.optString(shipping + field));
        }
        JSONObject customer = store.customer(call.segment(1));
        checkouts.put(call.segment(1), new JSONObject().put("profile", profile)
                .put("email", customer == null ? data.optString("email") : customer.getString("email")).put("gc", call.body.optString("gc")));
        JSONArray methods = new JSONArray();
        for (JSONObject method : StoreServer.list(store.catalog.getJSONArray("shippings"))) {
            double rate = method.getDouble("rate");
            methods.put(new JSONObject().put("shipping_id", method.getString("shipping_id"))
                    .put("shipping", StoreServer.text(method.getJSONObject("shipping"), call.lang))
                    .put("delivery_time", method.getString("delivery_time"))
                    .put("rate", rate == 0 ? "0" : store.money(rate, call)));
        }
        return new JSONObject().put("cod_availability", store.catalog.getInt("cod_availability"))
                .put("shipping", new JSONObject().put("shipping_methods", methods));
    }

    /** C24: records the chosen shipping methods and answers the payment methods. */
    private JSONObject chooseShipping(StoreServer.Call call) throws JSONException {
        checkouts.get(call.segment(1)).put("shipping_ids", new JSONArray(call.param("shipping_id")));
        JSONArray payments = new JSONArray();
        for (JSONObject payment : StoreServer.list(store.catalog.getJSONArray("payments"))) {
            payments.put(new JSONObject().put("payment_id", payment.getString("payment_id"))
                    .put("payment", StoreServer.text(payment.getJSONObject("payment"), call.lang))
                    .put("description", StoreServer.text(payment.getJSONObject("description"), call.lang))
                    .put("payment_processor", payment.getString("payment_processor"))
                    .put("payment_instruction", payment.getString("payment_instruction")));
        }
        return new JSONObject().put("payment_method", payments);
    }

    /**
     * C25: turns the cart of user_id (customer or guest) into an order with the checkout's
     * addresses, shipping, the payment method and the gift code gc, and empties the cart.
     */
    private JSONObject placeOrder(StoreServer.Call call) throws JSONException {
        String userId = call.body.getString("user_id");
        JSONObject checkout = checkouts.get(userId);
        List<JSONObject> cart = store.carts.get(userId);
        if (checkout == null || cart == null || cart.isEmpty()) {
            return StoreServer.error("Your cart is empty.");
        }
        JSONArray items = new JSONArray();
        for (JSONObject line : cart) {
            items.put(new JSONObject().put("product_id", line.getString("product_id")).put("amount", line.getInt("amount")));
        }
        JSONObject order = new JSONObject().put("order_id", store.newId()).put("user_id", userId)
                .put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                .put("status", "O").put("payment_id", call.body.getString("payment_id"))
                .put("shipping_ids", checkout.getJSONArray("shipping_ids")).put("items", items)
                .put("profile", checkout.getJSONObject("profile")).put("email", checkout.getString("email"))
                .put("gift_code", call.body.optString("gc"));
        store.orders.add(order);
        cart.clear();
        checkouts.remove(userId);
        return new JSONObject().put("order_id", order.getString("order_id"));
    }

    /** C26: a payment request for an order of that customer or guest: its page and where it returns. */
    private JSONObject paymentLink(StoreServer.Call call) throws JSONException {
        JSONObject order = store.order(call.param("order_id"));
        if (order == null || !order.getString("user_id").equals(call.segment(1))) {
            return new JSONObject().put("error_message", "No such order.");
        }
        String requestId = store.newId();
        paymentRequests.put(requestId, new JSONObject().put("order_id", order.getString("order_id")).put("payment_id", "MOJO" + store.newId()));
        return new JSONObject().put("long_url", store.pageUrl("payment/" + requestId)).put("redirect_url", store.pageUrl("payment/done"));
    }

    /**
     * The payment page of a request: the order's total and a link that pays it and goes on to the
     * redirect URL with the payment_request_id and payment_id, or one that cancels it and goes on
     * without the payment_id; once paid, it says so.
     */
    private String paymentPage(StoreServer.Call call) throws JSONException {
        JSONObject request = paymentRequests.get(call.segment(1));
        if (request == null) {
            return "<html><body><p>No such payment request.</p></body></html>";
        }
        JSONObject order = store.order(request.getString("order_id"));
        if (order.getString("status").equals(PAID)) {
            return "<html><body><p>Order " + order.getString("order_id") + " is paid.</p></body></html>";
        }
        JSONObject shipping = shipping(order.getJSONArray("shipping_ids").getString(0));
        String total = StoreServer.format(CartCalls.totals(store, StoreServer.list(order.getJSONArray("items")),
                order.getString("gift_code"), shipping, call).getDouble("total"), call.currency);
        return "<html><body><p>Order " + order.getString("order_id") + ": " + total + "</p><a href=\""
                + store.pageUrl("payment/done") + "?payment_request_id=" + call.segment(1) + "&payment_id="
                + request.getString("payment_id") + "\">Pay " + total + "</a> <a href=\""
                + store.pageUrl("payment/done") + "?payment_request_id=" + call.segment(1) + "\">Cancel</a></body></html>";
    }

    /** C27: the payment of a request comes back: the order's status becomes paid. */
    private JSONObject paid(StoreServer.Call call) throws JSONException {
        JSONObject response = call.body.getJSONObject("instamojo_payment_response");
        JSONObject request = paymentRequests.get(response.getString("payment_requested_id"));
        if (request == null || !request.getString("order_id").equals(response.getString("order_id"))
                || !request.getString("payment_id").equals(response.getString("payment_id"))) {
            return StoreServer.error("The payment could not be verified.");
        }
        store.order(request.getString("order_id")).put("status", PAID);
        return new JSONObject().put("msg", "The payment was received.");
    }
}
