/*
 * Walks the catalogue screens: the drawer and banners open categories, whose product lists add to
 * the cart, load more pages on scroll, and are sorted and filtered through screens they start for
 * a result. Robolectric does not run started activities, so each test takes the next started
 * intent from the current activity, opens it with open, and for sort and filter hands the result
 * back with receiveResult. Lists fill asynchronously and are checked only after waitUntil sees the
 * expected change, mostly a new adapter or item count.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CategoryTest extends StoreTestBase {

    private static String badge(BaseActivity activity) {
        // Reads the count from the badge layer of the cart menu icon; it is a string, so tests
        // compare it with "1", "2" and so on.
        return ((Utils.BadgeDrawable) ((LayerDrawable) activity.itemCart.getIcon()).findDrawableByLayerId(R.id.ic_badge)).count;
    }

    @Test
    public void aCategoryFromTheDrawerListsItsProducts() {
        MainActivity main = startApp();
        // The drawer's Clothing row opens a subcategory screen whose list starts with Clothing
        // itself, then its children.
        clickRow(find(main, R.id.nav_drawer_recycler_view), "Clothing");
        Subcategory subcategory = open(nextStarted(main));
        assertEquals("Clothing", subcategory.getTitle().toString());
        List<String> children = texts(find(subcategory, R.id.subcategory_list));
        assertEquals(List.of("Clothing", "Shirts", "Shoes"), children);

        clickItem(find(subcategory, R.id.subcategory_list), "Shirts");
        CategoryActivity shirts = showList(open(nextStarted(subcategory)));
        assertEquals("Shirts", shirts.getTitle().toString());
        assertEquals("Total 2 items found", texts(find(shirts, R.id.notificationMessage)).get(0));
        List<String> rows = rows(find(shirts, R.id.my_recycler_view));
        // containsAll ignores order and extra texts, so $65.00 is expected among the shown prices
        // without tying it to a product.
        assertTrue(rows.toString(), rows.containsAll(List.of("Oxford Shirt", "$45.00", "Linen Shirt", "$55.00", "$65.00")));

        // The switcher flips the adapter to the grid view type; the same products must still be
        // listed.
        find(shirts, R.id.viewSwitcherView).performClick();
        assertEquals(CategoryActivity.LAYOUT_ITEM_GRID, shirts.myAdapter.getViewType());
        assertTrue(rows(find(shirts, R.id.my_recycler_view)).contains("Linen Shirt"));
    }

    @Test
    public void aCategoryBannerOpensItsProducts() {
        MainActivity main = startApp();
        ViewPager banners = find(main, R.id.banner_pager);
        Intent intent = null;
        // Every banner image is tapped in turn and each start is taken off the queue, so the last
        // banner that opens a products screen decides which intent is checked.
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).findViewById(R.id.image).performClick();
            Intent opened = nextStarted(main);
            if (opened.getComponent().getClassName().equals(CategoryActivity.class.getName())) {
                intent = opened;
            }
        }
        // The category travels to the products screen as the string ID extra.
        assertEquals("4", intent.getStringExtra("ID"));
        CategoryActivity clothing = showList(open(intent));
        assertTrue(rows(find(clothing, R.id.my_recycler_view)).contains("Running Shoes"));
    }

    @Test
    public void aGuestsAddsGoToOneCartAndTheBadgeCountsThem() {
        CategoryActivity phones = browse(startApp(), "Electronics", "Phones");
        RecyclerView list = find(phones, R.id.my_recycler_view);
        click(row(list, "Smartphone X"), "Add to Cart");
        // Each add is asynchronous; the badge counting 1 and then 2 shows both reached one cart.
        waitUntil("the first add", () -> badge(phones).equals("1"));
        // The first add creates a guest id in customerData; the second add must reuse it instead
        // of making a new cart.
        String guest = phones.getSharedPreferences("customerData", 0).getString("customerId", "");
        assertFalse(guest.isEmpty());

        click(row(list, "Phone Case"), "Add to Cart");
        waitUntil("the second add", () -> badge(phones).equals("2"));
        assertEquals(guest, phones.getSharedPreferences("customerData", 0).getString("customerId", ""));

        // In the list view an out-of-stock product can't be added.
        assertFalse(withTextIn(row(list, "Smartphone Mini"), "Out of Stock").hasOnClickListeners());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        CategoryActivity electronics = browse(startApp(), "Electronics", "Electronics");
        RecyclerView list = find(electronics, R.id.my_recycler_view);
        // The first page holds six products; scrolling far past the end asks for the next page,
        // which brings the list to all eight.
        assertEquals(6, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 8);
        // The toast's text must end with " of 8", the total count; the toast text is also the
        // assertion's message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" of 8"));
        // A further scroll at the end must not load again or duplicate rows: the count stays 8.
        list.scrollBy(0, 100000);
        assertEquals(8, list.getAdapter().getItemCount());

        // A row reused for a product without a list price strikes none.
        CategoryActivity.MyAdapter.ViewHolder reused = electronics.myAdapter.createViewHolder(list, electronics.myAdapter.getItemViewType(0));
        // Binding Smartphone X and then USB-C Charger into one holder checks that a view shown for
        // one product is hidden for the next.
        electronics.myAdapter.bindViewHolder(reused, names(electronics).indexOf("Smartphone X"));
        electronics.myAdapter.bindViewHolder(reused, names(electronics).indexOf("USB-C Charger"));
        assertEquals(View.GONE, reused.price.getVisibility());
    }

    /** The names of the products listed, in their order. */
    private static List<String> names(CategoryActivity products) {
        // Each position gets a fresh holder bound off screen, so products scrolled out of view are
        // named too, whatever rows the RecyclerView has laid out.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.myAdapter.getItemCount(); i++) {
            CategoryActivity.MyAdapter.ViewHolder holder = products.myAdapter.createViewHolder(
                    find(products, R.id.my_recycler_view), products.myAdapter.getItemViewType(i));
            products.myAdapter.bindViewHolder(holder, i);
            names.add(holder.productName.getText().toString());
        }
        return names;
    }

    /**
     * Taps a button of the list's bar, chooses on the screen it opens, hands that screen's result
     * back to the list and, once the list has reloaded, the names it shows.
     */
    private static List<String> fromBar(CategoryActivity products, String button, Consumer<Activity> choose) {
        // The current adapter is kept so the wait below can tell the reload apart: the list counts
        // as reloaded only when a new adapter replaces it.
        CategoryActivity.MyAdapter before = products.myAdapter;
        click(find(products, R.id.category_toolBar), button);
        Intent started = nextStarted(products);
        Activity screen = open(started);
        choose.accept(screen);
        // choose must end the screen, as a choice does; the result code and intent it set are then
        // passed back as if the system returned them.
        assertTrue(screen.isFinishing());
        shadowOf(products).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitUntil("the list again", () -> products.myAdapter != null && products.myAdapter != before);
        return names(products);
    }

    private static Consumer<Activity> sortBy(String choice) {
        // Picks the sort option by its text in the sort screen's list.
        return sorter -> clickItem(find(sorter, R.id.sort_list), choice);
    }

    @Test
    public void sortingByPriceOrdersTheListOneWayThenTheOther() {
        CategoryActivity electronics = browse(startApp(), "Electronics", "Electronics");
        // Only the first page of six is named after a reload, so low to high lists the six
        // cheapest and high to low the six dearest of the eight.
        assertEquals(List.of("Phone Case", "Wireless Mouse", "USB-C Charger", "Headphones", "Smartphone Mini", "Smartphone X"),
                fromBar(electronics, "Sort", sortBy("Price: low to high")));
        assertEquals(List.of("Laptop Pro 15", "Laptop Air 13", "Smartphone X", "Smartphone Mini", "Headphones", "USB-C Charger"),
                fromBar(electronics, "Sort", sortBy("Price: high to low")));
    }

    /** Opens a filter of the filter screen, and hands back where its options show. */
    private static ViewGroup filter(Activity filters, String name) {
        clickItem(find(filters, R.id.item_list), name);
        // The looper is drained so the chosen filter's options are shown before their container is
        // returned.
        shadowOfLooperIdle();
        return find(filters, R.id.item_detail_container);
    }

    @Test
    public void filteringByAVariantThenAPriceRangeShowsOnlyMatchingProductsUntilCleared() {
        CategoryActivity electronics = browse(startApp(), "Electronics", "Electronics");
        assertEquals(List.of("Laptop Pro 15", "Laptop Air 13"), fromBar(electronics, "Filter", filters -> {
            // Choosing Silver and applying leaves only the two laptops.
            click(filter(filters, "Color"), "Silver");
            click(find(filters, R.id.main_content), "Apply");
        }));

        assertEquals(List.of("Laptop Pro 15"), fromBar(electronics, "Filter", filters -> {
            // Silver stays chosen, and the price range narrows it.
            ViewGroup price = filter(filters, "Price");
            assertEquals(List.of("19", "1299"), texts(price));
            // A finger takes the low end of the range, from the left, up to the high end.
            RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) price.findViewById(R.id.price_container)).getChildAt(0);
            // The loop stops at the first x that presses a thumb, or at the bar's width if none
            // does; lifting at the full width then moves the pressed low end to 1299.
            for (int x = 0; x < bar.getWidth() && !bar.isPressed(); x++) {
                bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            }
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
            assertEquals(List.of("1299", "1299"), texts(price));
            click(find(filters, R.id.main_content), "Apply");
        }));

        // Clear drops every filter, so the list is back to the first six of all eight products.
        assertEquals(6, fromBar(electronics, "Filter", filters -> click(find(filters, R.id.main_content), "Clear")).size());
        assertEquals("Total 8 items found", texts(find(electronics, R.id.notificationMessage)).get(0));
    }

    @Test
    public void aCategoryWithoutFiltersSaysSo() {
        CategoryActivity books = browse(startApp(), "Books", "Books");
        click(find(books, R.id.category_toolBar), "Filter");
        // With no filter options the bar shows a snackbar instead of starting the filter screen,
        // so nothing is queued to start.
        waitUntil("the message", () -> books.findViewById(R.id.snackbar_text) != null);
        assertEquals(books.getString(R.string.no_filter_option_available), ((TextView) books.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(books).getNextStartedActivity());
    }
}
