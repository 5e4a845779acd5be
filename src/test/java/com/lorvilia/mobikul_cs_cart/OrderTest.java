/*
 * Walks the order history reached from the menu or from the drawer, covering its paging and an
 * order's detail page. The detail page shows payment, totals, the address and shipment tracking.
 * The list shows six orders at first and fetches the seventh only when scrolled to its last row
 * and left at rest, and a toast tells how many are shown of the total. A tracking number starts an
 * ACTION_VIEW intent, and a product in a shipment opens ViewProductSimple. A guest's list comes
 * from order ids kept, separated by commas, under guestOrders in the customerData preferences.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class OrderTest extends StoreTestBase {

    private static List<String> order(ListView list, int position) {
        // Builds a fresh row view from the adapter for that position, so rows that are off screen
        // can be read as well.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row fires no scroll-state change on its own. The list is therefore
        // measured and laid out at its current size, and the idle state is handed to its scroll
        // listener directly. That idle state is what makes the next page load.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theOrdersAreListedFromTheMenuAPageAtATimeAndOneShipmentIsTracked() {
        MainActivity main = startApp();
        logIn(main, "jane@example.com", "secret1");
        menu(main, R.id.myorders);
        CustomerActivity orders = open(nextStarted(main));
        ListView list = orders(orders);
        assertEquals(6, list.getCount());
        assertEquals("[#1007, 2026-12-05 12:00, Jane Doe, jane@example.com, $97.90, Open]", order(list, 0).toString());
        scrollToEnd(list);
        // The toast gives shown count, then total: 6 rows loaded of 7 orders.
        assertEquals("6 of 7", ShadowToast.getTextOfLatestToast());
        waitUntil("the next page", () -> list.getCount() == 7);
        // Orders run newest first, #1007 down to #1001, so the row added by paging is the oldest.
        assertEquals("[#1001, 2026-11-05 11:30, Jane Doe, jane@example.com, $607.88, Complete]", order(list, 6).toString());

        // The expected texts run from the header through items, payment and shipping to the
        // totals: subtotal, shipping, tax name, tax and grand total.
        List<String> page = openOrder(orders, list, 6);
        assertTrue(page.toString(), page.containsAll(Arrays.asList("#1001", "(2026-11-05, 11:30)", "Status: Complete",
                "Smartphone X", "$499.00", "Phone Case", "$39.98", "Cash on delivery", "Express delivery\n", "1Z999",
                "$538.98", "$15.00", "VAT", "$53.90", "$607.88")));
        // The address is a single text, one part per line, each line ending in a newline.
        assertTrue(page.contains("Jane Doe\n555-0100\n1 Main Street\nSpringfield\nUnited States\nCalifornia\n90001\n"));
        // Tracking buttons sit in linearLaoyutBtns and are labelled with their tracking numbers.
        click(find(orders, R.id.linearLaoyutBtns), "1Z999");
        Intent tracking = nextStarted(orders);
        assertEquals(Intent.ACTION_VIEW, tracking.getAction());
        assertEquals("https://track.example.com/ups/1Z999", tracking.getDataString());

        // Back shows the list from its first page again, and the rest still loads.
        orders.onBackPressed();
        // The list is looked up again because back rebuilds it from the first page.
        ListView again = orders(orders);
        assertEquals(6, again.getCount());
        scrollToEnd(again);
        waitUntil("the next page again", () -> again.getCount() == 7);
    }

    @Test
    public void anOrderWithSeveralShipmentsOpensFromTheDrawerAndTheirProductsOpen() {
        MainActivity main = startApp();
        logIn(main, "jane@example.com", "secret1");
        // The header toggle switches the drawer to the account menu, where My Orders is listed.
        find(main, R.id.nav_header_email_n_menu_switcher).performClick();
        clickRow(find(main, R.id.nav_drawer_recycler_view), "My Orders");
        // Position 5 is the sixth and last row of the first page, order #1002.
        List<String> page = openOrder(main, orders(main), 5);
        assertTrue(page.toString(), page.containsAll(Arrays.asList("#1002", "Laptop Pro 15", "Oxford Shirt", "$90.00",
                "Bank transfer", "$1,389.00", "$0.00", "$138.90", " Gift certificate:\n GIFT10($10.00)", "$1,517.90")));
        // This order has two shipments, so its page offers a button to the shipment list.
        click(find(main, R.id.linearLaoyutBtns), "View shipments");
        ShipmentActivity shipments = open(nextStarted(main));
        assertEquals(Arrays.asList("Shipment# 2", "Carrier : DHL", "Tracking Number", "JD0142", "Products", "Laptop Pro 15",
                        "Quantity", "1", "Comments : First parcel.", "Shipment# 3", "Carrier : USPS", "Tracking Number", "9400111",
                        "Products", "Oxford Shirt", "Quantity", "2", "Comments : Second parcel."),
                texts(find(shipments, R.id.shipment_layout)));
        // A product name in a shipment opens that product; here the shirt's id is 109.
        click(find(shipments, R.id.shipment_layout), "Oxford Shirt");
        Intent product = nextStarted(shipments);
        assertEquals(ViewProductSimple.class.getName(), product.getComponent().getClassName());
        assertEquals("109", product.getStringExtra("idOfProduct"));
        click(find(shipments, R.id.shipment_layout), "9400111");
        assertEquals("https://track.example.com/usps/9400111", nextStarted(shipments).getDataString());
    }

    @Test
    public void aGuestSeesTheOrdersOfTheStoredIdsAPageAtATime() {
        MainActivity main = startApp();
        menu(main, R.id.myorders);
        CustomerActivity none = open(nextStarted(main));
        // With no stored ids a guest gets the noOrders view.
        waitUntil("the empty list", () -> find(none, R.id.noOrders).getVisibility() == View.VISIBLE);

        // commit writes at once, so the next screen already reads the ids. Seven ids make a first
        // page of six plus one more.
        main.getSharedPreferences("customerData", 0).edit().putString("guestOrders", "1008,1009,1010,1011,1012,1013,1014").commit();
        menu(main, R.id.myorders);
        CustomerActivity guest = open(nextStarted(main));
        ListView list = orders(guest);
        // The highest id, #1014, is listed first, matching the newest-first order used for
        // accounts.
        assertEquals("[#1014, 2026-12-12 08:00, Sam Lee, sam@example.net, $49.50, Open]", order(list, 0).toString());
        scrollToEnd(list);
        waitUntil("the next page", () -> list.getCount() == 7);
        assertEquals("[#1008, 2026-12-06 08:00, Sam Lee, sam@example.net, $60.50, Open]", order(list, 6).toString());
        // A guest's address block also carries the email, on the line after the name.
        assertTrue(openOrder(guest, list, 6).contains("Sam Lee\nsam@example.net\n555-0199\n9 Elm Road\nToronto\nCanada\nOntario\nM5V 2T6\n"));
    }
}
