/*
 * Takes carts through the checkout screen, as a guest and as a signed-in customer, down to an
 * order. The checkout reveals its steps in turn, method, billing and shipping addresses, shipping
 * method, payment, so the helpers tap Continue and wait for the next section to become visible
 * before touching it. An order is confirmed by a dialog with a View Order button whose number
 * matches the guestOrders value in customerData. Online payment runs through a WebView screen
 * whose result the test hands back to the checkout.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckoutTest extends StoreTestBase {

    /** From the cart's checkout button to the checkout page. */
    private static Checkout checkout(Cart cart) {
        // The checkout loads after it opens; its views are used only once the main progress bar is
        // gone.
        click(find(cart, R.id.scroll_view), "Checkout");
        Checkout checkout = open(nextStarted(cart));
        waitUntil("the checkout", () -> find(checkout, R.id.main_progress_bar).getVisibility() == View.GONE);
        return checkout;
    }

    /** Checks out as a guest and waits for the billing address form. */
    private static View asGuest(Checkout checkout) {
        // Choosing guest alone shows nothing new; Continue moves on to the billing form.
        click(find(checkout, R.id.checkout_method_views_layout), "Checkout as Guest");
        click(find(checkout, R.id.checkout_method_views_layout), "Continue");
        return billing(checkout);
    }

    private static View billing(Checkout checkout) {
        waitUntil("the address form", () -> find(checkout, R.id.billingInfo).getVisibility() == View.VISIBLE);
        return find(checkout, R.id.billingAddressForm);
    }

    /** Types first and last name, phone, street, city and zip code into an address form. */
    private static void fill(View form, String... values) {
        // The values must come in this order and number at least six; fewer throws
        // ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.addBookfirstnameValue, R.id.addBooklastnameValue, R.id.addBookTelephoneValue,
                R.id.addBookStreetAddValue, R.id.addBookCityValue, R.id.addBookZipValue};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
    }

    /** Continues from the addresses and waits for the shipping methods. */
    private static View continueToShipping(Checkout checkout) {
        click(find(checkout, R.id.billingInfo), "Continue");
        View shipping = find(checkout, R.id.shippingMethod);
        waitUntil("the shipping methods", () -> shipping.getVisibility() == View.VISIBLE);
        return shipping;
    }

    /** Chooses the shipping and payment methods and places the order. */
    private static void placeOrder(Checkout checkout, String shipping, String payment) {
        // Each step waits for the next section to become visible, since it appears only after the
        // previous answer is accepted.
        View methods = continueToShipping(checkout);
        click(methods, shipping);
        click(methods, "Continue");
        View payments = find(checkout, R.id.paymentInfo);
        waitUntil("the payment methods", () -> payments.getVisibility() == View.VISIBLE);
        click(payments, payment);
        click(payments, "Place Order");
    }

    /** The order-placed dialog, once shown. */
    private static Dialog orderPlaced() {
        // Waits for a dialog that has a View Order button, so an earlier dialog such as a progress
        // dialog does not count.
        waitUntil("the order", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.viewOrder) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGuestChecksOutToAnOrderAndTheCartIsEmptied() {
        Checkout checkout = checkout(cartWith("Smartphone X", "Phone Case"));
        View form = asGuest(checkout);
        // The empty city is meant to fail: Continue is refused and the city field carries the
        // error (with its double space), then the city is filled.
        fill(form, "Ann", "Lee", "555-0101", "2 Oak Road", "", "10001");
        type(form, R.id.addBookEmailValue, "ann@example.com");
        click(find(checkout, R.id.billingInfo), "Continue");
        assertEquals("City  is required", error(form, R.id.addBookCityValue));
        type(form, R.id.addBookCityValue, "New York");

        placeOrder(checkout, "Express delivery 1-2 days - $15.00", "Cash on delivery");
        // A second tap is refused: the cart has become the order.
        click(find(checkout, R.id.paymentInfo), "Place Order");
        Dialog placed = orderPlaced();
        // The order number is read back from the guestOrders preference and must match the
        // dialog's text.
        String orderId = checkout.getSharedPreferences("customerData", 0).getString("guestOrders", "");
        assertEquals("Your order number is #" + orderId, ((TextView) placed.findViewById(R.id.text)).getText().toString());
        // The refused second tap shows this snackbar, and the cart count of 0 confirms the cart
        // became the order.
        waitUntil("the refusal", () -> snackbar(checkout).equals("Your cart is empty."));
        assertEquals("0", cartItems(checkout));

        placed.findViewById(R.id.viewOrder).performClick();
        CustomerActivity orders = open(nextStarted(checkout));
        // The orders list's first row, built directly from its adapter, shows the new order; a
        // fresh app start also finds an empty cart.
        assertEquals(List.of("#" + orderId), texts(orders(orders).getAdapter().getView(0, null, null).findViewById(R.id.myorderId)));
        assertEquals(List.of("Your shopping cart is empty.", "Continue Shopping"), texts(find(openCart(startApp()), R.id.svHeader)));
    }

    @Test
    public void theAddressesAreCheckedBeforeTheyAreSent() {
        Checkout checkout = checkout(cartWith("Phone Case"));
        View billing = asGuest(checkout);
        fill(billing, "Ann", "Lee", "555-0101", "2 Oak Road", "New York", "10001");
        type(billing, R.id.addBookEmailValue, "ann@example");
        // No asks for a separate shipping address, which shows a second form that is checked on
        // the same Continue.
        click(find(checkout, R.id.radio_group), "No");
        shadowOfLooperIdle(); // the next frame lays the shipping form out, which picks its country
        click(find(checkout, R.id.billingInfo), "Continue");
        View shipping = find(checkout, R.id.shippingAddressForm);
        // The bad billing email and the empty shipping first name are both reported, and the
        // shipping methods stay hidden.
        assertEquals("Please enter a valid email address.", error(billing, R.id.addBookEmailValue));
        assertEquals("First Name  is required", error(shipping, R.id.addBookfirstnameValue));
        assertEquals(View.GONE, find(checkout, R.id.shippingMethod).getVisibility());

        // A country with states takes its state from the list, not from the hidden text field.
        type(billing, R.id.addBookEmailValue, "ann@example.com");
        fill(shipping, "Bob", "Lee", "555-0102", "5 Elm Street", "Austin", "73301");
        assertTrue(texts(continueToShipping(checkout)).contains("Standard delivery 5-7 days"));
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 and closes the stream through try-with-resources, even
        // when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aCustomerLogsInOnTheCheckoutPageAndPaysOnline() throws Exception {
        Checkout checkout = checkout(cartWith("USB-C Charger"));
        View method = find(checkout, R.id.checkout_method_views_layout);
        // Logging in on the checkout loads the customer's saved billing address into the form.
        type(method, R.id.username, "jane@example.com");
        type(method, R.id.password, "secret1");
        click(method, "Login");
        View form = billing(checkout);
        assertEquals("Springfield", ((EditText) form.findViewById(R.id.addBookCityValue)).getText().toString());

        placeOrder(checkout, "Standard delivery 5-7 days", "Pay online");
        Intent pay = nextStarted(checkout);
        PaymentWebViewActivity payment = open(pay);
        WebView webView = find(payment, R.id.webView);
        String pageUrl = pay.getStringExtra("long_url");
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());
        // Under Robolectric a WebView loads nothing: the page is fetched here, and the address
        // its link goes on to is handed to the WebView's client as the WebView would.
        String page = fetch(pageUrl);
        // $29.00 plus $2.90 tax and free standard delivery gives $31.90.
        assertTrue(page.contains("Pay $31.90"));
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        // The page's first link must lead to the redirect address the payment screen was started
        // with.
        assertTrue(link.find() && link.group(1).startsWith(pay.getStringExtra("redirect_url")));
        // The client claims that address by returning true and finishes the payment screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        assertTrue(payment.isFinishing());

        // Robolectric does not return the payment's result by itself, so it is handed to the
        // checkout, which then shows the order dialog.
        shadowOf(checkout).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        String orderId = checkout.getSharedPreferences("customerData", 0).getString("guestOrders", "");
        assertEquals("Your order number is #" + orderId, ((TextView) orderPlaced().findViewById(R.id.text)).getText().toString());
        // Fetching the page again must show the order as paid.
        assertTrue(fetch(pageUrl).contains("Order " + orderId + " is paid."));
        orderPlaced().findViewById(R.id.viewOrder).performClick();
        CustomerActivity orders = open(nextStarted(checkout));
        // openOrder opens the first order's details, which must show its number, the Paid status
        // and the payment method.
        List<String> details = openOrder(orders, orders(orders), 0);
        assertTrue(details.toString(), details.containsAll(List.of("#" + orderId, "Status: Paid", "Pay online")));
    }
}
