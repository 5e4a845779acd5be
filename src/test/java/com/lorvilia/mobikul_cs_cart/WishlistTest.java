/*
 * Tests the wishlist end to end against the test store. A logged-in customer moves a cart line
 * into the wishlist, then opens and removes it from both CustomerActivity and the home page's
 * drawer. Leaving the wishlist screen before its answer arrives is also covered, as is the fact
 * that a guest's cart offers no move at all. The two customer tests log in with the same account
 * and password.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class WishlistTest extends StoreTestBase {

    /** The wishlist's rows once the store's answer has drawn them. */
    private static View wishlist(Activity activity) {
        // The container is looked up again on every poll, and it counts only once it is VISIBLE.
        waitUntil("the wishlist", () -> activity.findViewById(R.id.mywishlistContainer) != null
                && activity.findViewById(R.id.mywishlistContainer).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.mywishlistContainer);
    }

    @Test
    public void anItemMovesFromTheCartToTheWishlistWhichOpensItAndRemovesIt() {
        MainActivity main = startApp();
        logIn(main, "jane@example.com", "secret1");
        Cart cart = cartWith(browse(main, "Electronics", "Electronics"), "Smartphone X", "Phone Case");
        CartTest.confirm(CartTest.row(cart, "Smartphone X").findViewById(R.id.moveTOWishList), "Move this item to your wishlist?");
        waitUntil("the cart without the phone", () -> !texts(find(cart, R.id.linearLayoutMain)).contains("Smartphone X"));
        // The confirmation dialog must have closed once the line left the cart.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With one of two products moved, the cart's header count drops to Products(1).
        assertEquals("Products(1)", texts(find(cart, R.id.itemsOnTop)).get(0));
        CartTest.row(cart, "Phone Case");

        menu(main, R.id.mywishlist);
        CustomerActivity account = open(nextStarted(main));
        assertEquals(List.of("Smartphone X", "Price: $499.00", "Remove"), texts(wishlist(account)));
        click(wishlist(account), "Smartphone X");
        Intent product = nextStarted(account);
        assertEquals(ViewProductSimple.class.getName(), product.getComponent().getClassName());
        // The wishlist row opens the product page with the store's id and name of the product as
        // extras.
        assertEquals("101", product.getStringExtra("idOfProduct"));
        assertEquals("Smartphone X", product.getStringExtra("nameOfProduct"));

        find(main, R.id.nav_header_email_n_menu_switcher).performClick();
        clickRow(find(main, R.id.nav_drawer_recycler_view), "My Wishlist");
        assertEquals(List.of("Smartphone X", "Price: $499.00", "Remove"), texts(wishlist(main)));
        CartTest.confirm(find(main, R.id.removeFromWishlist), "Remove this item from your wishlist?");
        // After the store's answer, the list shrinks to its empty message.
        waitUntil("the empty wishlist", () -> texts(wishlist(main)).equals(List.of("Your wishlist is empty.")));
        assertEquals("The item was removed from your wishlist.", snackbar(main));

        // The account screen still shows the item that was just removed from the home page, so a
        // second removal is refused by the store with a snackbar.
        CartTest.confirm(find(account, R.id.removeFromWishlist), "Remove this item from your wishlist?");
        waitUntil("the refusal", () -> snackbar(account).equals("That item is not in your wishlist."));
    }

    @Test
    public void goingBackBeforeTheWishlistIsLoadedKeepsTheAppRunning() {
        MainActivity main = startApp();
        logIn(main, "jane@example.com", "secret1");
        CartTest.confirm(CartTest.row(cartWith(browse(main, "Electronics", "Electronics"), "Phone Case"),
                "Phone Case").findViewById(R.id.moveTOWishList), "Move this item to your wishlist?");
        // The move must finish (its dialog closes) before the wishlist is opened.
        waitUntil("the move", () -> !ShadowDialog.getLatestDialog().isShowing());

        menu(main, R.id.mywishlist);
        // A controller rather than open, so the activity's lifecycle can be ended by hand.
        ActivityController<CustomerActivity> account = Robolectric.buildActivity(CustomerActivity.class, nextStarted(main));
        // The store answers only after this block, once the shopper has gone back.
        synchronized (store) {
            // Going back and destroying the screen while its load is still pending is the case
            // under test.
            account.setup().get().onBackPressed();
            account.pause().stop().destroy();
        }
        menu(main, R.id.mywishlist);
        // A second visit still loads the moved Phone Case, so the abandoned load broke nothing.
        assertEquals(List.of("Phone Case", "Price: $19.99", "Remove"), texts(wishlist(open(nextStarted(main)))));
    }

    @Test
    public void aGuestsCartOffersNoMoveToTheWishlist() {
        Cart cart = cartWith(browse(startApp(), "Electronics", "Electronics"), "Phone Case");
        // A guest's row keeps the move button GONE.
        assertEquals(View.GONE, CartTest.row(cart, "Phone Case").findViewById(R.id.moveTOWishList).getVisibility());
    }
}
