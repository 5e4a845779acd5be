/*
 * Drives the cart screen through Robolectric: each test builds a cart with cartWith or openCart,
 * taps its views and reads back the texts it shows. Server replies arrive later, so every change
 * is followed by waitForSnackbar or waitUntil before anything is checked. The helpers find a
 * product's row by its texts, answer confirmation dialogs and fill the coupon dialog, so the tests
 * read as a customer's steps. The money figures are traced in comments where they are checked.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CartTest extends StoreTestBase {

    /**
     * Reads the grand total as shown, e.g. "$602.79"; callers compare strings, so the currency
     * sign and both decimals are part of each expectation.
     */
    private static String total(Cart cart) {
        return ((TextView) find(cart, R.id.cart_grand_total)).getText().toString();
    }

    /**
     * Polls until the snackbar's text equals the message exactly; a null view means no snackbar
     * yet and keeps it waiting, and the message also names what waitUntil waited for.
     */
    private static void waitForSnackbar(Cart cart, String message) {
        waitUntil(message, () -> {
            TextView text = cart.findViewById(R.id.snackbar_text);
            return text != null && text.getText().toString().equals(message);
        });
    }

    /** The row of the cart that shows the product. */
    static View row(Cart cart, String product) {
        // Scans the rows in order and returns the first whose texts hold the product as a whole
        // entry, so a name that is only part of a longer text does not match.
        LinearLayout rows = find(cart, R.id.linearLayoutMain);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(product)) {
                return rows.getChildAt(i);
            }
        }
        // The failure lists every text of the rows, so it shows what the cart held instead.
        throw new AssertionError("no row shows " + product + " in " + texts(rows));
    }

    /** Taps the button that shows the text, then answers yes to the question it asks. */
    private static void confirm(View within, String button, String question) {
        confirm(withTextIn(within, button), question);
    }

    /** Taps the view, then answers yes to the question it asks. */
    static void confirm(View button, String question) {
        button.performClick();
        // Takes the most recent alert dialog, so the click above must be what opened it; the
        // message check fails the test if a different question was asked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the coupon text that shows the given text, types the code and applies it. */
    private static void applyCode(Cart cart, String link, String code) {
        // The coupon link is found by its current text, which changes once a code is applied, as
        // the repeated-code test relies on.
        click(find(cart, R.id.scroll_view), link);
        // The latest dialog is taken as the coupon dialog, so it must be the one the click above
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.code_coupon)).setText(code);
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    @Test
    public void theCartShowsItsRowsAndTotalsAndTakesChanges() {
        // The expected figures fit $499.00 + $19.99 + $29.00 = $547.99 subtotal, free delivery,
        // and $54.80 tax (a tenth of the subtotal, rounded) for $602.79.
        Cart cart = cartWith("Smartphone X", "Phone Case", "USB-C Charger");
        assertEquals(List.of("Smartphone X", "Code: PH-X", "Price: $499.00", "-", "1", "+", "Subtotal: $499.00", "Remove"),
                texts(row(cart, "Smartphone X")));
        assertEquals(List.of("Subtotal", "$547.99", "Standard delivery", "$0.00", "Tax", "$54.80", "Total", "$602.79"),
                texts(find(cart, R.id.linearLaoyutCartTotals)));

        // The + only changes the row; nothing is sent until Update Cart, after which Phone Case
        // shows $39.98, the subtotal is $567.98, tax $56.80 and the total $624.78.
        click(row(cart, "Phone Case"), "+");
        click(find(cart, R.id.scroll_view), "Update Cart");
        waitForSnackbar(cart, "Your cart was updated.");
        assertTrue(texts(row(cart, "Phone Case")).contains("Subtotal: $39.98"));
        assertEquals("$624.78", total(cart));
        // The item count sums quantities: 1 + 2 + 1 = 4.
        assertEquals("4", cartItems(cart));

        confirm(row(cart, "USB-C Charger"), "Remove", "Are you sure you want to remove this item from the cart?");
        waitForSnackbar(cart, "USB-C Charger was removed from your cart.");
        assertFalse(texts(find(cart, R.id.linearLayoutMain)).contains("USB-C Charger"));
        // Without the $29.00 charger: $538.98 plus $53.90 tax gives $592.88, and the count drops
        // to 3.
        assertEquals("$592.88", total(cart));
        assertEquals("3", cartItems(cart));

        confirm(find(cart, R.id.scroll_view), "Empty Cart", "Are you sure you want to empty the cart?");
        waitForSnackbar(cart, "Your cart is now empty.");
        // An empty cart replaces its rows with the empty message and a way back to shopping.
        assertEquals(List.of("Your shopping cart is empty.", "Continue Shopping"), texts(find(cart, R.id.svHeader)));
        assertEquals("0", cartItems(cart));
    }

    @Test
    public void aNewGuestsCartIsEmpty() {
        Cart cart = openCart(startApp());
        assertEquals(List.of("Your shopping cart is empty.", "Continue Shopping"), texts(find(cart, R.id.svHeader)));
    }

    @Test
    public void theQuantityNeverGoesBelowOne() {
        // The quantity view is read directly, so each tap is checked without going through Update
        // Cart.
        View row = row(cartWith("Phone Case"), "Phone Case");
        TextView quantity = row.findViewById(R.id.qty);
        // A - at 1 leaves 1; from there two + and one - give 2, so the lower bound does not block
        // later changes.
        click(row, "-");
        assertEquals("1", quantity.getText().toString());
        click(row, "+");
        click(row, "+");
        click(row, "-");
        assertEquals("2", quantity.getText().toString());
    }

    @Test
    public void aGiftCodeLowersTheTotalUntilItIsRemoved() {
        Cart cart = cartWith("Smartphone X");
        // $499.00 plus $49.90 tax; the $25.00 gift is taken off after tax, giving $523.90, and
        // shows as its own line in the totals.
        assertEquals("$548.90", total(cart));
        applyCode(cart, "Apply a coupon code", "GIFT25");
        waitForSnackbar(cart, "The gift certificate GIFT25 was applied.");
        assertEquals("$523.90", total(cart));
        assertTrue(texts(find(cart, R.id.linearLaoyutCartTotals)).contains("\n-$25.00"));

        click(find(cart, R.id.scroll_view), "Remove coupon");
        // No snackbar is checked for the removal, so the test waits on the total itself, then
        // looks for the Apply a coupon code link again.
        waitUntil("the cart without the code", () -> total(cart).equals("$548.90"));
        withTextIn(find(cart, R.id.scroll_view), "Apply a coupon code");
    }

    @Test
    public void unknownEmptyAndRepeatedCodesAreRefused() {
        Cart cart = cartWith("Phone Case");
        applyCode(cart, "Apply a coupon code", "NOPE");
        waitForSnackbar(cart, "The code NOPE is not valid.");
        // A refused code leaves the $21.99 total ($19.99 plus $2.00 tax) and stores no giftCode in
        // the customerData preferences.
        assertEquals("$21.99", total(cart));
        assertEquals("", cart.getSharedPreferences("customerData", 0).getString("giftCode", ""));

        applyCode(cart, "Apply a coupon code", "");
        // An empty code is stopped before any request: the latest dialog is not a progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        applyCode(cart, "Apply a coupon code", "GIFT10");
        waitForSnackbar(cart, "The gift certificate GIFT10 was applied.");
        // Once applied, the link shows the code with its amount, so that text opens the dialog;
        // the lower-case repeat is expected to count as the same code and be refused, leaving
        // $21.99 - $10.00 = $11.99.
        applyCode(cart, "GIFT10 ($10.00)", "gift10");
        waitForSnackbar(cart, "You Apply duplicate coupan code");
        assertEquals("$11.99", total(cart));
    }
}
