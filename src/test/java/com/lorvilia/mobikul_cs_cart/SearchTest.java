/*
 * Exercises the toolbar search: suggestions while typing, and submitting a query. A submitted
 * query starts CategoryActivity, which shows a count line and the matching products. Robolectric
 * does not supply a searchable activity, so submit builds a SearchableInfo from the manifest
 * metadata of CategoryActivity through the platform's own static factory. It must run before each
 * submission. The last test keeps one results screen under a controller and delivers later
 * searches and category choices to it with newIntent. This checks that they replace its contents
 * in place.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends StoreTestBase {

    @Test
    public void typingSuggestsMatchingProductsAndATapOpensOne() {
        MainActivity main = startApp();
        // Passing false leaves the query unsubmitted, so only the suggestion lookup runs.
        main.searchView.setQuery("phone", false);
        SearchView.SearchAutoComplete box = main.searchView.findViewById(R.id.search_src_text);
        CursorAdapter suggestions = main.searchView.getSuggestionsAdapter();
        // Suggestions come back asynchronously, so the adapter is empty until the store answers.
        waitUntil("the suggestions", () -> suggestions.getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Each suggestion row is built from the adapter so that its texts can be read.
            shown.addAll(texts(suggestions.getView(i, null, main.searchView)));
        }
        assertEquals(List.of("Smartphone X", "Smartphone Mini", "Phone Case", "Headphones"), shown);

        // Position 1 is the second suggestion, Smartphone Mini; the listener is called directly
        // with null views.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1);
        ViewProductSimple product = showProduct(nextStarted(main));
        assertEquals("Smartphone Mini", product.getTitle().toString());
        assertTrue(texts(find(product, R.id.main_content)).containsAll(List.of("$299.00", "A small phone for one hand.")));
    }

    /**
     * Submits a query in the toolbar's search, and hands back the search it starts. Robolectric's
     * SearchManager answers no searchable activity, so the search is given the one that the
     * platform reads from the manifest.
     */
    private static Intent submit(BaseActivity from, String query) throws Exception {
        // GET_META_DATA is needed for the ActivityInfo to carry the searchable metadata declared
        // for CategoryActivity.
        ActivityInfo info = from.getPackageManager().getActivityInfo(new ComponentName(from, CategoryActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is a static method of SearchableInfo that cannot be called directly,
        // so it is reached by reflection and invoked with a null receiver.
        from.searchView.setSearchableInfo((SearchableInfo) SearchableInfo.class
                .getMethod("getActivityMetaData", android.content.Context.class, ActivityInfo.class, int.class).invoke(null, from, info, 0));
        // Passing true submits the query, which starts the search activity.
        from.searchView.setQuery(query, true);
        return nextStarted(from);
    }

    /** Submits a query in the toolbar's search, and follows it to the results. */
    private static CategoryActivity search(BaseActivity from, String query) throws Exception {
        CategoryActivity results = open(submit(from, query));
        // The adapter exists only once the results have arrived.
        waitUntil("the results", () -> results.myAdapter != null);
        return results;
    }

    @Test
    public void aSubmittedQueryListsTheMatchingProductsOrNone() throws Exception {
        CategoryActivity laptops = search(startApp(), "laptop");
        assertEquals("laptop", laptops.getTitle().toString());
        // The first text of notificationMessage is the count line; three items match laptop.
        assertEquals("Total 3 items found", texts(find(laptops, R.id.notificationMessage)).get(0));
        // Names, then descriptions ("Charges phones and laptops.")
        assertTrue(rows(find(laptops, R.id.my_recycler_view)).containsAll(List.of("Laptop Pro 15", "Laptop Air 13", "USB-C Charger")));

        // A search started from the results screen itself opens a new results screen.
        CategoryActivity none = search(laptops, "submarine");
        assertEquals("Total 0 items found", texts(find(none, R.id.notificationMessage)).get(0));
        assertEquals(0, none.myAdapter.getItemCount());
    }

    /** Once the results that a search or a category sends to the open results have come. */
    private static CategoryActivity sent(ActivityController<CategoryActivity> results, Intent intent) {
        // newIntent delivers the intent to the running activity through onNewIntent, instead of
        // starting another one.
        results.newIntent(intent);
        waitUntil("the new results", () -> !texts(results.get().findViewById(R.id.notificationMessage)).isEmpty());
        return results.get();
    }

    @Test
    public void aSearchOrACategorySentToTheOpenResultsTakesTheirPlace() throws Exception {
        MainActivity main = startApp();
        // The controller is kept so that later searches and categories can be sent to this same
        // screen.
        ActivityController<CategoryActivity> results = Robolectric.buildActivity(CategoryActivity.class, submit(main, "laptop")).setup();
        showList(results.get());

        // The search for phone is started from the results screen and then delivered back to it.
        CategoryActivity phones = sent(results, submit(results.get(), "phone"));
        assertEquals("phone", phones.getTitle().toString());
        assertEquals("Total 5 items found", texts(find(phones, R.id.notificationMessage)).get(0));
        assertTrue(rows(find(phones, R.id.my_recycler_view)).contains("Headphones"));

        // A category reaches the results the other way: the drawer opens Subcategory, and choosing
        // Phones starts the intent that is then sent to the open results.
        clickRow(find(main, R.id.nav_drawer_recycler_view), "Electronics");
        Subcategory subcategory = open(nextStarted(main));
        clickItem(find(subcategory, R.id.subcategory_list), "Phones");
        CategoryActivity category = sent(results, nextStarted(subcategory));
        assertEquals("Phones", category.getTitle().toString());
        assertEquals("Total 3 items found", texts(find(category, R.id.notificationMessage)).get(0));
        // The Phones category leaves out Headphones, although a search for phone includes it.
        assertFalse(rows(find(category, R.id.my_recycler_view)).contains("Headphones"));
    }
}
