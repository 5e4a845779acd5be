/*
 * Each test gets a freshly started StoreServer, and AppCredential.URL points the app at it.
 * Screens are then driven through Robolectric as a chain: the helpers read the next started intent
 * with nextStarted, build that activity with open, and block in waitUntil until the store's answer
 * has been drawn. For example, startApp leads to browse, which leads to cartWith, which leads to
 * openCart. View lookups (texts, withText, row) see only visible views. RecyclerView rows are
 * reached by scrolling and laying out the list by hand, so no frame has to pass.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.store.StoreServer;

/**
 * Runs the app under Robolectric against a fresh stand-in store, and follows it from screen to
 * screen as a shopper would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    /**
     * Replaced by startStore before every test and stopped by stopStore after it, so it is only
     * valid while a test runs.
     */
    protected StoreServer store;

    @Before
    public void startStore() throws Exception {
        store = StoreServer.start();
        // Set before any activity is built, so every screen the test opens reads the new server's
        // url.
        AppCredential.URL = store.url();
    }

    @After
    public void stopStore() {
        // JUnit runs this even when the test fails, so a server never outlives its test.
        store.stop();
    }

    /** Runs the main looper, where the store's answers arrive, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds. The condition is checked after idling, so one that
        // already holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the main-thread work queued so far. Without it, answers posted back to
            // the main looper would never be handled and the condition could not change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after a failed check, so one last check always runs
            // before the timeout is reported.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleep gives background threads, such as the app's requests, time to
                // progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that the given one starts, and hands back its intent. */
    protected static Intent nextStarted(Activity from) {
        // A one-element array, because a lambda can only capture effectively final locals. The
        // lambda stores the intent as a side effect of its check. Robolectric's
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once.
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit. An
            // implicit intent has no component and fails here with a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, so the views exist on
            // return. Passing the intent lets its extras reach the activity.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app at its launcher, SplashScreen, and follows it into MainActivity. */
    protected MainActivity startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        MainActivity main = open(nextStarted(splash));
        // Either the featured products list exists or the drawer shows any text. This accepts a
        // home page that loaded with or without featured products.
        waitUntil("the home page", () -> main.findViewById(R.id.feature_product_rv) != null
                || !texts(main.findViewById(R.id.drawer_layout)).isEmpty());
        return main;
    }

    /** From the home page's drawer, through Subcategory, to the products of a category. */
    protected CategoryActivity browse(MainActivity main, String category, String child) {
        // The category's drawer row starts Subcategory. The child's item there starts
        // CategoryActivity, and showList then waits for its products.
        clickRow(find(main, R.id.nav_drawer_recycler_view), category);
        Subcategory subcategory = open(nextStarted(main));
        ListView list = find(subcategory, R.id.subcategory_list);
        clickItem(list, child);
        return showList(open(nextStarted(subcategory)));
    }

    /** Taps the toolbar's cart icon and waits for the cart to be drawn. */
    protected static Cart openCart(BaseActivity from) {
        ((Toolbar) find(from, R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_cart, 0);
        Cart cart = open(nextStarted(from));
        // A progress bar that is GONE is taken as the end of loading. If it never hides, the wait
        // times out after 15 seconds.
        waitUntil("the cart", () -> find(cart, R.id.main_progress_bar).getVisibility() == View.GONE);
        return cart;
    }

    /** As a new guest, adds the products from the Electronics list, then opens the cart. */
    protected Cart cartWith(String... products) {
        // Starts the app itself and never logs in, so the products go into a guest cart.
        return cartWith(browse(startApp(), "Electronics", "Electronics"), products);
    }

    /** Adds the products from a product list, then opens the cart. */
    protected static Cart cartWith(CategoryActivity products, String... names) {
        RecyclerView list = find(products, R.id.my_recycler_view);
        for (int i = 0; i < names.length; i++) {
            // The expected badge count is computed before the tap: with "cartItems" at "2", the
            // add counts as done once it reads "3". A stored value that is not a number throws
            // NumberFormatException.
            String count = String.valueOf(Integer.parseInt(cartItems(products)) + 1);
            click(row(list, names[i]), "Add to Cart");
            // Waiting after each tap keeps the adds one at a time. A refused add never changes the
            // count, so it ends in a timeout.
            waitUntil("the add of " + names[i], () -> count.equals(cartItems(products)));
        }
        return openCart(products);
    }

    /** The count that the toolbar's cart badge shows. */
    protected static String cartItems(Activity activity) {
        // Reads the stored value behind the badge, not the badge view. Mode 0 is MODE_PRIVATE, and
        // "0" is returned when nothing was stored.
        return activity.getSharedPreferences("customerData", 0).getString("cartItems", "0");
    }

    /**
     * The activity's myAdapter field being set is taken as the moment the products arrived. The
     * same activity is returned for chaining.
     */
    protected static CategoryActivity showList(CategoryActivity products) {
        waitUntil("the products", () -> products.myAdapter != null);
        return products;
    }

    /** Every text shown (visible) under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first, a parent before its children. An invisible or gone view hides its whole
     * subtree, and empty TextViews, including empty EditTexts and buttons, add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of every row of a list, whether or not it is scrolled into view. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list) {
        // Uses the adapter directly instead of the attached children, so rows outside the visible
        // window are included.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new, unattached holder is built for each position and never recycled. Only what
            // the adapter sets while binding shows up.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.addAll(texts(holder.itemView));
        }
        return texts;
    }

    /**
     * The row of a list that shows the text, scrolled into view; the last such row when several
     * show it (a heading and the row it heads).
     */
    protected static View row(RecyclerView list, String text) {
        // Every position is tried and the last match kept, so a row wins over the heading above
        // it. For example, matches at 0 and 3 give 3.
        int found = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowAt(list, i, text) != null) {
                found = i;
            }
        }
        if (found < 0) {
            throw new AssertionError("no row shows \"" + text + "\" in " + rows(list));
        }
        // rowAt runs again because later positions scrolled the list away; this brings the found
        // row back into view and returns its attached view.
        return rowAt(list, found, text);
    }

    private static View rowAt(RecyclerView list, int position, String text) {
        // scrollToPosition only requests a scroll. Measuring and laying out at the list's current
        // size applies it now, so findViewHolderForAdapterPosition sees the row without waiting
        // for a frame.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position was not laid out or its row doesn't show the text.
        return holder != null && withText(holder.itemView, text) != null ? holder.itemView : null;
    }

    /** Taps the row of a list that shows the text. */
    protected static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        // The click listener runs at once, and idling then runs whatever it posted to the main
        // looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of a list view that shows the text. */
    protected static void clickItem(ListView list, String text) {
        // Only the current children are searched, so an item scrolled out of view is not found,
        // unlike row for a RecyclerView.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (withText(item, text) != null) {
                int position = list.getPositionForView(item);
                // performItemClick calls the list's OnItemClickListener with the item's position
                // and id, as a tap would.
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no item shows \"" + text + "\" in " + texts(list));
    }

    /** Clicks the visible view under root that shows the given text. */
    protected static void click(View root, String text) {
        withTextIn(root, text).performClick();
    }

    /** The visible view under root that shows the text. */
    protected static View withTextIn(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" in " + texts(root));
        }
        return view;
    }

    protected static void shadowOfLooperIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first visible TextView in layout order whose text equals the given one exactly, with no
     * trimming or case folding. Invisible subtrees are skipped.
     */
    private static View withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the field of a form. */
    protected static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The error that a field of a form shows, or null. */
    protected static String error(View form, int id) {
        // Reads what setError put on the field. Null means no error is shown.
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The order list of MyOrders once the store's first page fills it. */
    protected static ListView orders(Activity activity) {
        // Both the view and its adapter are required, and the view is looked up again on every
        // poll.
        waitUntil("the orders", () -> activity.findViewById(R.id.myorderLayout) != null
                && ((ListView) activity.findViewById(R.id.myorderLayout)).getAdapter() != null);
        return activity.findViewById(R.id.myorderLayout);
    }

    /** Taps the order's number in the list and waits for its page. */
    protected static List<String> openOrder(Activity activity, ListView list, int position) {
        // A new row view is built from the adapter for the position (no convertView) and its order
        // id is clicked, so the order need not be on screen. This relies on getView setting that
        // click listener.
        list.getAdapter().getView(position, null, list).findViewById(R.id.myorderId).performClick();
        waitUntil("the order's page", () -> activity.findViewById(R.id.tv_order_id) != null);
        // The texts of the order page's button area, that is, the actions the page offers for this
        // order.
        return texts(find(activity, R.id.linearLaoyutBtns));
    }

    /** Opens the product page that an intent names and waits for the product. */
    protected static ViewProductSimple showProduct(Intent intent) {
        ViewProductSimple product = open(intent);
        // The product counts as loaded once the tab content shows any text.
        waitUntil("the product", () -> !texts(product.findViewById(R.id.tab_content)).isEmpty());
        return product;
    }

    /** The text of the snackbar shown in the activity, "" when none. */
    protected static String snackbar(Activity activity) {
        // Only a snackbar inside this activity's view hierarchy is found.
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Opens the overflow menu (which shows the items for the login state) and taps the item. */
    protected static void menu(BaseActivity activity, int id) {
        // Selecting the settings item first runs the app's handling that sets which items show for
        // the login state. Only after that is the visibility checked below meaningful.
        activity.onOptionsItemSelected(activity.menu.findItem(R.id.action_settings));
        MenuItem item = activity.menu.findItem(id);
        // Fails at once when the item is hidden for the current login state.
        assertTrue(item.isVisible());
        activity.onOptionsItemSelected(item);
    }

    /** Fills the login form and taps login. */
    protected static void submitLogin(LoginActivity login, String email, String password) {
        // Looked up through the decor view, so the ids are found anywhere in the window.
        type(login.getWindow().getDecorView(), R.id.username12, email);
        type(login.getWindow().getDecorView(), R.id.password, password);
        find(login, R.id.login).performClick();
    }

    /** Logs in from the home page's overflow menu; the home page gets the login's result. */
    protected static void logIn(MainActivity main, String email, String password) {
        menu(main, R.id.login);
        Intent intent = nextStarted(main);
        LoginActivity login = open(intent);
        submitLogin(login, email, password);
        // LoginActivity finishing marks the end of the login attempt. A login that never finishes
        // times out here.
        waitUntil("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric doesn't pass a result from one activity to another by itself, so it is
        // handed to MainActivity here. The same intent lets receiveResult find the request code
        // the login was started with.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * A missing id fails here, reported by its resource entry name, rather than as a
     * NullPointerException later.
     */
    protected static <T extends View> T find(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }
}
