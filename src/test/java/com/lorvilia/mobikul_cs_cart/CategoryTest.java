package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CategoryTest extends StoreTestBase {

    private static String badge(BaseActivity activity) {
        return ((Utils.BadgeDrawable) ((LayerDrawable) activity.itemCart.getIcon()).findDrawableByLayerId(R.id.ic_badge)).count;
    }

    @Test
    public void aCategoryFromTheDrawerListsItsProducts() {
        MainActivity main = startApp();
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
        assertTrue(rows.toString(), rows.containsAll(List.of("Oxford Shirt", "$45.00", "Linen Shirt", "$55.00", "$65.00")));

        find(shirts, R.id.viewSwitcherView).performClick();
        assertEquals(CategoryActivity.LAYOUT_ITEM_GRID, shirts.myAdapter.getViewType());
        assertTrue(rows(find(shirts, R.id.my_recycler_view)).contains("Linen Shirt"));
    }

    @Test
    public void aCategoryBannerOpensItsProducts() {
        MainActivity main = startApp();
        ViewPager banners = find(main, R.id.banner_pager);
        Intent intent = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).findViewById(R.id.image).performClick();
            Intent opened = nextStarted(main);
            if (opened.getComponent().getClassName().equals(CategoryActivity.class.getName())) {
                intent = opened;
            }
        }
        assertEquals("4", intent.getStringExtra("ID"));
        CategoryActivity clothing = showList(open(intent));
        assertTrue(rows(find(clothing, R.id.my_recycler_view)).contains("Running Shoes"));
    }

    @Test
    public void aGuestsAddsGoToOneCartAndTheBadgeCountsThem() {
        CategoryActivity phones = browse(startApp(), "Electronics", "Phones");
        RecyclerView list = find(phones, R.id.my_recycler_view);
        click(row(list, "Smartphone X"), "Add to Cart");
        waitUntil("the first add", () -> badge(phones).equals("1"));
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
        assertEquals(6, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 8);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" of 8"));
        list.scrollBy(0, 100000);
        assertEquals(8, list.getAdapter().getItemCount());
    }
}
