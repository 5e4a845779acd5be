/*
 * Base screen class that other activities extend. onCreate opens the two preference stores and the
 * analytics tracker in static fields, so code reading them statically gets the handles of the most
 * recently created activity, and then reports a screen view. onCreateOptionsMenu builds the
 * toolbar: search with live server suggestions, a cart badge and a notification bell badge. It
 * stores the menu and item references that onResume, onOptionsItemSelected and the local broadcast
 * receiver rely on later. onResume refreshes the badges and registers the receiver for "my-event"
 * broadcasts, and onPause unregisters it; the remaining methods are shared helpers for the
 * keyboard, snackbar, connectivity, retry dialog, screen size and exception reporting.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.lorvilia.mobikul_cs_cart.analytics.MobikulApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * onCreate fills this only while it is still null.
     */
    public static BaseActivity trackerObject;
    /**
     * Shared by every instance: onCreate fetches it from the application only while it is null, so
     * later screens and trackException reuse the first activity's tracker.
     */
    public static Tracker mTracker;
    /**
     * Static handles to the "configureView" store and its editor, reassigned on every onCreate;
     * they are null until some BaseActivity has been created.
     */
    public static SharedPreferences configShared;
    public static SharedPreferences.Editor configSharedEditor;
    /**
     * Holds the login state ("isLoggedIn", "is_vendor") and the "cartItems" count shown on the
     * cart badge; logging out clears the whole store through its editor.
     */
    public static SharedPreferences customerDataShared;
    public static SharedPreferences.Editor customerDataSharedEditor;
    public static BaseActivity snackbarObj = new BaseActivity();
    /**
     * Request codes for startActivityForResult: login comes from onCLickLoginButton, and checkout
     * from the cart item when an order or wishlist fragment is showing.
     */
    protected static final int INTENT_LOGIN = 0;
    protected static final int INTENT_CHECKOUT = 1;
    /**
     * Set only by isOnline, and false until that method finds a connection.
     */
    protected boolean isInternetAvailable;
    /**
     * 20000 ms, or 20 seconds, when used as a Snackbar duration.
     */
    public static int MY_SNACK_DURATION = 20000;

    public MobikulApplication mMobikulApplication;

    SharedPreferences notificationShared;


    /**
     * Both are null until onCreateOptionsMenu runs; onResume and the broadcast receiver check for
     * null before they refresh a badge.
     */
    protected MenuItem itemCart;
    protected MenuItem itemBell;
    /**
     * Built by the bell click listener to open the notification list.
     */
    protected Intent menuIntent;

    /**
     * Saved by onCreateOptionsMenu; onOptionsItemSelected looks up login and vendor items in it,
     * so it must be set before any item is selected.
     */
    protected Menu menu;
    public SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the resource flags a right-to-left layout, a default font is installed for
        // Calligraphy; attachBaseContext wraps the context so the font reaches inflated views.
        if (getResources().getBoolean(R.bool.is_right_to_left)) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/DroidKufi-Regular.ttf")
                    .setFontAttrId(R.attr.fontPath).build());
        }
        // Reopened on every create, which overwrites the static handles with ones tied to this
        // context.
        configShared = getSharedPreferences("configureView", MODE_PRIVATE);
        configSharedEditor = configShared.edit();
        customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
        customerDataSharedEditor = customerDataShared.edit();

        // Obtain the shared Tracker instance.
        mMobikulApplication = (MobikulApplication) getApplication();

        if(trackerObject == null) {
            trackerObject = new BaseActivity();
        }
        // Fetched once and cached statically, so later activities skip the application lookup.
        if(mTracker == null) {
            mTracker = mMobikulApplication.getDefaultTracker();
        }
        mTracker.send(new HitBuilders.ExceptionBuilder().build());

        // Reports the fully qualified class name, so each subclass shows up as its own screen.
        trackScreen();

    }

    /**
     * The screen name is set on the shared tracker before sending, and it stays on that tracker
     * until another activity sets its own.
     */
    private void trackScreen() {
        mTracker.setScreenName(getClass().getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Ignores the view passed in and hides the keyboard for whichever view holds focus; does
     * nothing when no view has focus.
     */
    public void hideSoftKeyboard(View v) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first so that the input method is shown for this view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }


    /**
     * Opens a new database handler for each call and closes it afterwards, so no handler stays
     * open between calls.
     */
    void deleteNotificationIdFromDataBase(String notificationId){
        DataBaseHandler db = new  DataBaseHandler(BaseActivity.this);
        Log.d("DEBUG", "deleteNotificationIdFromDataBase notificationId " + notificationId);
        db.deleteNotification(notificationId);
        db.close();
    }



    /**
     * Function to show all notification count
     * */
    protected void setNotificationIconBadge()
    {

        // Counts the stored notification ids and draws that count on the bell icon, e.g. three
        // stored ids give the badge text "3"; the loop only logs each id.
        DataBaseHandler db = new  DataBaseHandler(BaseActivity.this);
        Log.d("DEBUG: ", "DataBaseHandler.. BaseACtivity");
        // Reading all notification ids
        Log.d("DEBUG: ", "Reading all notificationId..");
        List<String> notificationIdList = db.getAllNotification();
        for (String notificationId : notificationIdList) {
            // Writing notification ids to log
            Log.d("DEBUG notificationId: ", notificationId);
        }
        db.close();
        // itemBell must be non-null with a LayerDrawable icon, so this only works after
        // onCreateOptionsMenu has assigned it.
        LayerDrawable icon = (LayerDrawable) itemBell.getIcon();
        Utils.setBadgeCount(this, icon, notificationIdList.size()+"");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on resume because the cart count or the notifications may change
        // while another screen is on top.
        if (itemCart != null) {
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
            // The cart count is stored as a string and defaults to "0" when absent.
            Utils.setBadgeCount(this, icon, customerDataShared.getString("cartItems", "0"));
        }
        if (itemBell != null)
        {
            setNotificationIconBadge();
        }

        // The receiver gets "my-event" broadcasts only while this screen is resumed; it is paired
        // with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my-event"));


    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        // Each press pops one fragment back-stack entry, e.g. two stacked fragments take two
        // presses; the activity finishes only when the stack is empty.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a non-fatal exception hit whose description is built from the exception and the
     * current thread's stack trace text; a null exception sends nothing.
     */
    public void trackException(Exception e, Context context) {
        if (e != null) {
            mTracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(context, null)
                                    .getDescription(Arrays.toString(Thread.currentThread().getStackTrace()), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Converts the message from HTML to plain text and replaces LENGTH_LONG with the given
     * duration. It shows the snackbar, makes its text white and multi-line, and returns the
     * snackbar that is already showing.
     */
    public Snackbar getCustomSnackBar(View view, String msg, int duration){
        Snackbar snackbar = Snackbar.
                make(view,"" + Html.fromHtml(msg),Snackbar.LENGTH_LONG
                )
                .setDuration(duration);
        snackbar.show();

        // The text view is looked up by the support library's id and may be absent, hence the null
        // check.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (tv != null) {
            tv.setTextColor(Color.WHITE);
            tv.setSingleLine(false);
        }
        return snackbar;
    }

    // Retry Button Handler
    public void retryConnection(View v) {
            Intent intent = getIntent();
            intent.putExtra("Reload", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }

    // Cancel Button Handler
    public void onCancel(View v) {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the fragment back stack is popped first; every other
        // id is checked against each branch in turn, and true is returned for every item.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            // Opening the settings overflow sets item visibility from the stored login state. A
            // logged-in user sees a logout title and account info, plus the vendor items when
            // "is_vendor" is true in the "mobikul" or "eastwind" flavors; the logged-out branch
            // hides all three vendor items.
            if (itemId == R.id.action_settings) {
                // These lookups need menu, which onCreateOptionsMenu sets from R.menu.main.
                MenuItem loginMenuItem = menu.findItem(R.id.login);
                MenuItem signupMenuItem = menu.findItem(R.id.signup);
                MenuItem profileMenuItem = menu.findItem(R.id.accountinfo);
                MenuItem product = menu.findItem(R.id.product);
                MenuItem vendorProfile = menu.findItem(R.id.vendorProfile);
                MenuItem vendorAdministration = menu.findItem(R.id.vendorAdministration);

                if (customerDataShared.getBoolean("isLoggedIn", false)) {
                    loginMenuItem.setTitle(getResources().getString(R.string.logout_title));
                    signupMenuItem.setVisible(false);
                    profileMenuItem.setVisible(true);
                    if (BuildConfig.FLAVOR.equalsIgnoreCase("mobikul") || BuildConfig.FLAVOR.equalsIgnoreCase("eastwind")) {
                        if (customerDataShared.getBoolean("is_vendor", false)) {
                            product.setVisible(true);
                            vendorProfile.setVisible(true);
                            vendorAdministration.setVisible(true);
                        }
                    }
                } else {
                    loginMenuItem.setTitle(getResources().getString(R.string.login_title));
                    signupMenuItem.setVisible(true);
                    profileMenuItem.setVisible(false);
                    product.setVisible(false);
                    vendorProfile.setVisible(false);
                    vendorAdministration.setVisible(false);
                }

            }
            // The same item logs in or out; for a logged-in user the toast appears before
            // onCLickLoginButton clears the data.
            if (itemId == R.id.login)
            {
                if (customerDataShared.getBoolean("isLoggedIn", false)) {
                    showToast(getString(R.string.logout_msg));
                }
                onCLickLoginButton();
            }
            if (itemId == R.id.accountinfo)
            {
                // CLEAR_TOP with SINGLE_TOP reuses an existing CustomerActivity in the task, which
                // receives the extra through onNewIntent; the extra's key selects the section.
                Intent i = new Intent(this, CustomerActivity.class);
                i.putExtra("accountinfo", "accountinfo");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            if (itemId == R.id.mywishlist) {
                Intent i = new Intent(this, CustomerActivity.class);
                i.putExtra("wishList", "wishList");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            if (itemId == R.id.myorders) {
                Intent i = new Intent(this, CustomerActivity.class);
                i.putExtra("myorders", "myorders");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            if (itemId == R.id.allVender) {
                // The target class comes from the application object; onCreateOptionsMenu shows
                // this item only when viewAllVendors returns non-null.
                Intent i = new Intent(this, mMobikulApplication.viewAllVendors());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (itemId == R.id.product) {
                Intent i = new Intent(this, mMobikulApplication.viewProductList());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (itemId == R.id.vendorProfile) {
                Intent i = new Intent(this, mMobikulApplication.vendorProfileEdit());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (itemId == R.id.vendorAdministration) {
                Intent i = new Intent(this, mMobikulApplication.viewVendorAdministratorList());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            if (itemId == R.id.signup) {
                // Opens LoginActivity with a "signup" extra as a plain start, with no result
                // expected.
                startActivity(new Intent(this, LoginActivity.class).putExtra("signup",""));
            }
        }
        return true;
    }

    /**
     * When logged in, this clears every key in the customerData store and returns to MainActivity
     * with a "logout" extra, finishing this screen. Otherwise it opens LoginActivity for a result
     * under INTENT_LOGIN.
     */
    protected void onCLickLoginButton() {
        if (customerDataShared.getBoolean("isLoggedIn", false)) {
            customerDataSharedEditor.clear();
            // commit writes synchronously, so the cleared store is saved before MainActivity is
            // started.
            customerDataSharedEditor.commit();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("logout", "logout");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
            Log.d("DEBUG", "DATA CLEARED");
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), INTENT_LOGIN);
        }
    }

    /**
     * Refreshes the bell badge whenever a "my-event" broadcast arrives while this screen is
     * resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bell item exists only once the options menu has been created
            if (itemBell != null) {
                setNotificationIconBadge();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Submitted searches go to CategoryActivity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, CategoryActivity.class)));
        // Maps the suggestion text column to text1; the adapter starts with no cursor and receives
        // a new one with each server reply.
        final CursorAdapter suggestionAdapter = new SimpleCursorAdapter(this,
                R.layout.suggestion_list,
                null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1},
                new int[]{android.R.id.text1},
                0);
        // Holds the id and name behind each cursor row, index for index, so a clicked position
        // maps back to a product id.
        final List<Suggestion> suggestions = new ArrayList<>();
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {

                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // The position is a row index in the current cursor, which was built from this
                // list in the same order.
                String id = suggestions.get(position).getId();
                String name = suggestions.get(position).getName();
                Intent in = new Intent(BaseActivity.this, ViewProductSimple.class);
                in.putExtra("idOfProduct", id);
                in.putExtra("nameOfProduct", name);
                startActivity(in);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false lets the SearchView run its default submit, which launches the
                // searchable activity.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // If encoding throws, the raw text goes into the URL unchanged.
                    newText = URLEncoder.encode(newText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
                String url = AppCredential.URL + "GetSearchSuggestion/?pname=" + newText;
                new GetVolleyResponse(BaseActivity.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            JSONObject response = new org.json.JSONObject(result);
                            // A reply with an "error" key shows its message in a snackbar on
                            // R.id.main_content and leaves the suggestions untouched.
                            if (response.has("error")) {
                                Snackbar.make(findViewById(R.id.main_content), "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else if (!response.equals("[]")) {
                                    // Rebuilds the list from search_data, then builds a cursor
                                    // whose _ID is the row index and whose text and intent data
                                    // are both the product name; swapping the cursor refreshes the
                                    // dropdown.
                                    suggestions.clear();
                                for (int j = 0; j < response.getJSONArray("search_data").length(); j++) {

                                        suggestions.add(new Suggestion(response.getJSONArray("search_data").getJSONObject(j).getString("product_id"),
                                                response.getJSONArray("search_data").getJSONObject(j).getString("product")));
                                    }
                                    String[] columns = new String[]{BaseColumns._ID,
                                            SearchManager.SUGGEST_COLUMN_TEXT_1,
                                            SearchManager.SUGGEST_COLUMN_INTENT_DATA
                                    };
                                    MatrixCursor cursor = new MatrixCursor(columns);

                                    for (int i = 0; i < suggestions.size(); i++) {

                                        String[] row = {Integer.toString(i), suggestions.get(i).getName(),
                                                suggestions.get(i).getName()
                                        };
                                        cursor.addRow(row);
                                    }
                                    suggestionAdapter.swapCursor(cursor);
                            }
                        } catch (Exception e) {
                            // A parsing failure, such as a missing search_data array, is logged
                            // and reported as a non-fatal exception.
                            e.printStackTrace();
                            trackException(e, BaseActivity.this);
                        }
                    }
                });

                return true;
            }
        });

        // The vendors item is shown only when the application supplies a class for it.
        if (mMobikulApplication.viewAllVendors() != null) {
            menu.findItem(R.id.allVender).setVisible(true);
        }
        itemCart = menu.findItem(R.id.action_cart);
        // Reads the same customerData store as customerDataShared to draw the initial cart count.
        SharedPreferences shared = getSharedPreferences("customerData", MODE_PRIVATE);
        LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
        Utils.setBadgeCount(this, icon, shared.getString("cartItems", "0"));

        itemCart.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent cartIntent = new Intent(BaseActivity.this, Cart.class);
                cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // When a fragment tagged "myOreder" or "myWishlist" is present, the cart opens for
                // a result under INTENT_CHECKOUT so this activity hears back; otherwise it is a
                // plain start.
                Fragment f = getSupportFragmentManager().findFragmentByTag("myOreder");
                Fragment f1 = getSupportFragmentManager().findFragmentByTag("myWishlist");
                if ((f != null && f instanceof MyOrders) || (f1 != null && f1 instanceof MyWishlistFragment))
                    startActivityForResult(cartIntent, INTENT_CHECKOUT);
                else
                    startActivity(cartIntent);
                return true;
            }
        });


        itemBell = menu.findItem(R.id.action_bell);

        // The bell must be assigned before this call, which reads its icon.
        setNotificationIconBadge();
        itemBell.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                menuIntent = new Intent(BaseActivity.this, NotificationActivity.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(menuIntent);
                // Returning false lets the click also reach onOptionsItemSelected, where no branch
                // matches the bell id.
                return false;
            }
        });
        // The bell and cart are hidden while search is expanded and restored on collapse;
        // returning true allows both the expand and the collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                itemBell.setVisible(true);
                itemCart.setVisible(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                itemBell.setVisible(false);
                itemCart.setVisible(false);
                return true;
            }

        });

        return true;
    }


    /**
     * Replaces the whole content view with the connection_not_available layout when there is no
     * active network or it is not connected or available. The method returns nothing, so the flag
     * is its only result.
     */
    public void isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Checking for Network Availability
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            isInternetAvailable = false;
            setContentView(R.layout.connection_not_available);
        } else {
            isInternetAvailable = true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Retry restarts this activity with a
     * "Reload" extra, and Cancel finishes it.
     */
    protected void showDialog(Context mContext) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which tells the button clicked
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = getIntent();
                        // Set Reload Key
                        intent.putExtra("Reload", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.intenet_unavailable)).setNegativeButton(getResources().getString(android.R.string.cancel), dialogClickListener)
                .setPositiveButton(getResources().getString(R.string.retry), dialogClickListener);
        builder.show();
    }

    /**
     * Width in pixels of the given activity's default display, as reported by getSize.
     */
    public int getScreenWidth(Activity myActivity) {
        Display display = myActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    protected int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * The argument is in dips: it is multiplied by the density and 0.5 is added before truncation
     * to round to nearest, e.g. 10 at density 2.75 gives 27.5 + 0.5 = 28.
     */
    protected int GetPixelFromDips(float pixels) {
        /// Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        /// Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Uses the application context rather than this activity; the "" prefix turns a null text into
     * the string "null".
     */
    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), "" + text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
