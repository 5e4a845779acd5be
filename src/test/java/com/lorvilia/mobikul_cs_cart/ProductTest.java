/*
 * Opens product pages from each entry point the app has: a home banner, a featured card, a
 * category row, a search of its own in nothing but a push notification. It then checks their
 * details and Reviews tab, the review dialog and its refusals, and how a page behaves when it is
 * recreated while a load is still pending. The helpers share the Reviews tab as tab 1 of the
 * page's TabLayout. They also rely on ShadowDialog.getLatestDialog returning the review dialog
 * that a tap has just opened. A posted review is read back by opening the product again, not from
 * the page it was written on.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lorvilia.mobikul_cs_cart.gcm.MyFcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ProductTest extends StoreTestBase {

    /** Taps the home page's banners until one opens a screen of the given class. */
    private static Intent banner(MainActivity main, Class<?> opens) {
        // The loop has no bound. It ends when a banner opens the given class; if none does,
        // getChildAt runs past the last page, returns null, and the test fails with an exception.
        ViewPager banners = find(main, R.id.banner_pager);
        for (int i = 0; ; i++) {
            banners.getChildAt(i).findViewById(R.id.image).performClick();
            // Each tap's intent is taken off the queue, so the next pass reads the intent of the
            // next banner.
            Intent opened = nextStarted(main);
            if (opened.getComponent().getClassName().equals(opens.getName())) {
                return opened;
            }
        }
    }

    /** Taps a product shown on the home page and waits for its page. */
    private static ViewProductSimple featured(MainActivity main, String name) {
        click(find(main, R.id.product_layout), name);
        return showProduct(nextStarted(main));
    }

    private static List<String> page(ViewProductSimple product) {
        return texts(find(product, R.id.main_content));
    }

    /** The product page with its Reviews tab chosen. */
    private static List<String> reviews(ViewProductSimple product) {
        ((TabLayout) find(product, R.id.tabs)).getTabAt(1).select();
        // Selecting a tab swaps the content through posted work, so the looper is idled before the
        // page is read.
        shadowOfLooperIdle();
        return page(product);
    }

    /** Taps a text in the Reviews tab of a product page. */
    private static void tapInReviews(ViewProductSimple product, String text) {
        reviews(product);
        // tab_content holds only the chosen tab's views, so the text is looked for there.
        click(find(product, R.id.tab_content), text);
    }

    private static Dialog review(String name, float rating, String comment) {
        // Fills the most recently shown dialog and presses apply. It returns the dialog so callers
        // can check field errors or whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText(name);
        ((RatingBar) dialog.findViewById(R.id.review_rating_bar)).setRating(rating);
        ((EditText) dialog.findViewById(R.id.cmt)).setText(comment);
        dialog.findViewById(R.id.btn_apply).performClick();
        return dialog;
    }

    private static void waitForText(View root, String text) {
        // Reads from the window's root view, so the text is found even when it is shown outside
        // the given view.
        waitUntil("\"" + text + "\"", () -> texts(root.getRootView()).contains(text));
    }

    @Test
    public void productsOpenFromABannerAFeaturedCardAndACategoryRow() {
        MainActivity main = startApp();
        // The first banner that opens a product page leads to Smartphone X.
        ViewProductSimple phone = showProduct(banner(main, ViewProductSimple.class));
        assertEquals("Smartphone X", phone.getTitle().toString());
        assertTrue(page(phone).toString(), page(phone).containsAll(List.of("Smartphone X", "$499.00", "$599.00",
                "A fast phone with a bright screen.", "Features", "Reviews", "Brand", "Nova", "Color", "Black")));
        assertTrue(reviews(phone).containsAll(List.of("Ann", "Great phone, fast and light.", "Bob", "Good value.")));

        ViewProductSimple laptop = featured(main, "Laptop Pro 15");
        assertTrue(page(laptop).toString(), page(laptop).containsAll(List.of("Laptop Pro 15", "$1,299.00", "$1,499.00",
                "A powerful laptop for work.", "Acme", "Silver")));
        assertTrue(reviews(laptop).contains("Dan"));

        CategoryActivity clothing = open(banner(main, CategoryActivity.class));
        waitUntil("the products", () -> clothing.myAdapter != null);
        click(row(find(clothing, R.id.my_recycler_view), "Oxford Shirt"), "Oxford Shirt");
        ViewProductSimple shirt = showProduct(nextStarted(clothing));
        assertTrue(page(shirt).toString(), page(shirt).containsAll(List.of("Oxford Shirt", "$45.00",
                "A classic cotton shirt.", "White")));
        assertTrue(reviews(shirt).contains("Be the first to review this product"));
        // The shirt lists one price, and the view with id price is hidden.
        assertEquals(View.GONE, find(shirt, R.id.price).getVisibility());
    }

    @Test
    public void turningTheScreenLoadsTheProductAgainAndKeepsItsReviewsMeanwhile() {
        MainActivity main = startApp();
        click(find(main, R.id.product_layout), "Laptop Pro 15");
        // Building through a controller lets the test recreate the activity the way turning the
        // screen does.
        ActivityController<ViewProductSimple> laptop = Robolectric.buildActivity(ViewProductSimple.class, nextStarted(main)).setup();
        waitUntil("the product", () -> texts(laptop.get().findViewById(R.id.tab_content)).contains("Acme"));
        // After recreation the page must fetch the product again before the brand text comes back.
        laptop.recreate();
        waitUntil("the product again", () -> texts(laptop.get().findViewById(R.id.tab_content)).contains("Acme"));

        click(find(main, R.id.product_layout), "Smartphone Mini");
        ActivityController<ViewProductSimple> mini = Robolectric.buildActivity(ViewProductSimple.class, nextStarted(main)).setup();
        waitUntil("the product", () -> !texts(mini.get().findViewById(R.id.tab_content)).isEmpty());
        // The Reviews tab is chosen before recreation, so that tab is the one the recreated page
        // shows.
        reviews(mini.get());
        // The store answers only after this block; until then the Reviews tab is the one turned.
        synchronized (store) {
            mini.recreate();
            click(find(mini.get(), R.id.tab_content), "Be the first to review this product");
        }
        // The dialog opened from the kept reviews must already be showing, before the store's
        // answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("the product again", () -> texts(mini.get().findViewById(R.id.tab_content)).contains("Nova"));
    }

    @Test
    public void aReviewWrittenIsShownWhenTheProductIsOpenedAgain() {
        MainActivity main = startApp();
        ViewProductSimple mini = featured(main, "Smartphone Mini");
        // Another product's page opened and left: the review still goes to this one.
        featured(main, "Laptop Pro 15");
        // Resuming the first page makes it current again, so the review written next belongs to
        // Smartphone Mini.
        mini.onResume();
        tapInReviews(mini, "Be the first to review this product");
        review("Zoe", 4, "Small and handy.");
        waitForText(mini.findViewById(R.id.main_content), "Thank you, your review has been posted.");

        ViewProductSimple again = featured(main, "Smartphone Mini");
        assertTrue(reviews(again).containsAll(List.of("Zoe", "Small and handy.")));
        // The new rating is read from the third child of reviewLayout; a delta of 0 demands
        // exactly 4.
        assertEquals(4, ((RatingBar) ((ViewGroup) find(again, R.id.reviewLayout)).getChildAt(2)).getRating(), 0);
    }

    @Test
    public void allReviewsListsThemAndTakesARatingOnlyReview() {
        MainActivity main = startApp();
        ViewProductSimple laptop = featured(main, "Laptop Pro 15");
        tapInReviews(laptop, "View all reviews");
        AllReviews all = open(nextStarted(laptop));
        assertTrue(texts(find(all, R.id.review_layout)).contains("Dan"));

        find(all, R.id.fab).performClick();
        // In this dialog the comment layout is gone, so a rating with an empty comment is sent.
        Dialog dialog = review("Kim", 3, "");
        assertEquals(View.GONE, dialog.findViewById(R.id.cmtLayout).getVisibility());
        waitForText(find(all, R.id.review_layout), "Thank you, your review has been posted.");

        ViewProductSimple again = featured(main, "Laptop Pro 15");
        assertTrue(reviews(again).containsAll(List.of("Dan", "Kim")));
        // Dan's name, stars and date, then Kim's: a rating without a comment.
        assertEquals(3, ((RatingBar) ((ViewGroup) find(again, R.id.reviewLayout)).getChildAt(4)).getRating(), 0);
    }

    @Test
    public void aReviewWithoutANameOrACommentOrOfAClosedProductIsRefused() {
        MainActivity main = startApp();
        ViewProductSimple phone = showProduct(banner(main, ViewProductSimple.class));
        tapInReviews(phone, "View all reviews");
        AllReviews all = open(nextStarted(phone));
        find(all, R.id.fab).performClick();
        // A blank name puts an error on the name field and sends nothing.
        Dialog dialog = review("", 5, "Nice.");
        assertNotNull(((EditText) dialog.findViewById(R.id.user_name)).getError());
        // The same dialog is filled again; a blank comment is refused and the dialog stays open.
        dialog = review("Zoe", 5, "");
        assertNotNull(((EditText) dialog.findViewById(R.id.cmt)).getError());
        assertTrue(dialog.isShowing());

        ViewProductSimple book = featured(main, "The Art of Code");
        tapInReviews(book, "Be the first to review this product");
        // The book's reviews are closed, so the store refuses even a completed review.
        review("Zoe", 0, "A clear book.");
        waitForText(find(book, R.id.main_content), "Reviews are closed for this product.");
    }

    @Test
    public void aPushedProductIsMarkedReadAndBackGoesHome() {
        MainActivity main = startApp();
        Robolectric.buildService(MyFcmListenerService.class, new Intent().putExtra("id", "7").putExtra("type", "P")
                .putExtra("type_data", "108").putExtra("title", "Headphones").putExtra("content", "On sale"))
                .create().startCommand(0, 1);
        // DataBaseHandler lists the ids of unread pushes; id 7 is there until its product page
        // opens.
        DataBaseHandler notifications = new DataBaseHandler(main);
        assertTrue(notifications.getAllNotification().contains("7"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's saved intent is opened directly, as a tap on it would.
        ViewProductSimple headphones = showProduct(shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent());
        assertTrue(page(headphones).contains("Over-ear headphones with deep bass."));
        assertFalse(notifications.getAllNotification().contains("7"));

        // A page opened from a push goes back by starting MainActivity.
        headphones.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(headphones).getComponent().getClassName());
    }
}
