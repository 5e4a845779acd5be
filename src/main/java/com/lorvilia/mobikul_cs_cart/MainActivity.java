/*
 * Runs the app's main screen. When online, onCreate sets the landing layout, wires the toolbar and
 * navigation drawer, and puts a home fragment in R.id.fragment. The drawer header and its
 * RecyclerView menu are rebuilt from the customerDataShared preferences: guests get home, vendors,
 * categories, languages and currencies from the static JSON arrays, and logged-in users can switch
 * to an account menu from the header. Logout clears the customer data and relaunches this activity
 * with a "logout" extra, which onNewIntent handles. Between onResume and onStop, configShared
 * holds "isMainCreated" as true.
 */
package com.lorvilia.mobikul_cs_cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MainActivity extends BaseActivity implements MyProfile.OnFragmentInteractionListener,
        MyOrders.OnFragmentInteractionListener, MyWishlistFragment.OnFragmentInteractionListener,
        ViewOrderDetails.OnFragmentInteractionListener, View.OnClickListener {
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "MainActivity";
    public static Dialog progress;
    /**
     * These static arrays are shared by every instance and are read when the guest menu is built.
     * A null languages or currencies array leaves its section out of the menu.
     */
    public static JSONArray languagesJSONArray;
    public static JSONArray currenciesJSONArray;
    public static JSONArray categoriesJSONArray;
    /**
     * Width of the default display in pixels. It is set in onCreate only when the device is
     * online.
     */
    protected static int screen_width;
    static int storePosition;
    public TextView productName;
    public TextView price;
    public Menu navigationMenu;
    public NavigationView navigationView;
    public int navigationMenuType = 0;
    public boolean isNavigationViewInflated = false;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected ThemedSpinnerAdapter.Helper helper;
    protected ProgressDialog progressdialog;
    Object response = null;
    private RecyclerView mNavDrawerRecyclerView;
    private CircleImageView mNavHeaderProfileImage;
    private ImageView mNavHeaderMenuSwitcher;
    private TextView usernameTV;
    private TextView emailTV;
    private TextView guestLoginTV;
    private FragmentManager fragmentManager;
    /**
     * Set to true once the guest menu has been installed and to false after the account menu
     * replaces it. onClick reads it to choose which menu to show next.
     */
    private boolean isGuestMenuVisible;
    /**
     * Starts at 0, so the first back press always shows the exit toast instead of finishing.
     */
    private long backPressedTime = 0;
    /**
     * Swapped after each rotation, so the switcher arrow turns 0→180 on one tap and 180→0 on the
     * next.
     */
    private int fromDegrees = 0;
    private int toDegrees = 180;
    private int noOfCategories;

    /**
     * Checks in order: an open drawer is closed first, then a back-stack entry is popped, and only
     * after that does the two-press exit rule apply.
     */
    @Override
    public void onBackPressed() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0 && !(f instanceof MobikulhomeFragment)) {
            fragmentManager.popBackStack();
        } else {
            long time = System.currentTimeMillis();

            // For example, with backPressedTime at 8,500 ms, a press at 10,000 ms (1,500 apart)
            // finishes the activity. A press at 13,000 ms (4,500 apart) shows the toast again and
            // records 13,000.
            if (time - backPressedTime > 2 * 1000.0) {
                backPressedTime = time;
                Toast.makeText(
                        this,
                        getResources()
                                .getString(R.string.press_back_to_exit),
                        Toast.LENGTH_SHORT).show();
            } else {
                finish();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOnline sets the inherited isInternetAvailable flag. When offline, no layout is set and
        // the drawer fields stay null, which is why onPostCreate and onResume check this flag.
        isOnline();
        if (!isInternetAvailable) {
            showDialog(MainActivity.this);
        } else {
            setContentView(R.layout.activity_mobikul_landing_page);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Pixel width as reported by Display.getSize.
            screen_width = size.x;
            setTitle(R.string.app_name);
            // Must run after setContentView because it looks up views in the layout.
            initializeConfiguration();
            setTitleColor(Color.parseColor("#FFFFFF"));

        }
    }

    /**
     * Reached when this activity is relaunched with CLEAR_TOP and SINGLE_TOP, as
     * onCLickLoginButton and home do. Only the "logout" extra leads to any action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Updates the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            if (bundle.containsKey("logout")) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
                // If home is already showing, the fragment is left as it is.
                if (!(f instanceof MobikulhomeFragment)) {
                    MobikulhomeFragment home = new MobikulhomeFragment();
                    this.fragmentManager = getSupportFragmentManager();
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment,
                                    home).commit();
                }
                super.onNewIntent(intent);
            }
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A resolvable error shows the library's
     * dialog and returns false; if the user cancels that dialog, a follow-up prompt asks whether
     * to show it again. An unresolvable error finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        SharedPreferences.Editor editor = configShared.edit();
                                        editor.putBoolean("isUserRegisteredForGCM", false);
                                        editor.commit();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage("Do you want to see previous warning message again!").setNegativeButton("Never See", dialogClickListener)
                                .setPositiveButton("Want to See", dialogClickListener).show();
                    }
                }).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Any exception is printed and reported through trackException. A failure partway through
     * leaves the later fields unset and no home fragment placed.
     */
    @SuppressLint("InflateParams")
    private void initializeConfiguration() {
        try {
            mNavHeaderProfileImage = (CircleImageView) findViewById(R.id.profile_image);

            mNavHeaderMenuSwitcher = (ImageView) findViewById(R.id.nav_menu_switcher);
            View mNavHeaderEmailnMenuSwitcher = findViewById(R.id.nav_header_email_n_menu_switcher);

            mNavHeaderEmailnMenuSwitcher.setOnClickListener(this);

            mNavDrawerRecyclerView = (RecyclerView) findViewById(R.id.nav_drawer_recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Lets the RecyclerView take the height of its items.
            layoutManager.setAutoMeasureEnabled(true);
            mNavDrawerRecyclerView.setLayoutManager(layoutManager);


            navigationView = (NavigationView) findViewById(R.id.navigation_view);
            navigationMenu = navigationView.getMenu();
            usernameTV = (TextView) findViewById(R.id.username);
            emailTV = (TextView) findViewById(R.id.email);


            // Must come after the header views and the drawer RecyclerView are found, because
            // initNavigationHeader writes to them.
            initNavigationHeader();

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            // The toolbar has to be the support action bar before getSupportActionBar can return
            // it for the up-button setup.
            setSupportActionBar(toolbar);

            actionBar = getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerShadow(R.drawable.navbar_shadow, Gravity.LEFT);
            mDrawerLayout.setScrimColor(Color.parseColor("#80000000"));

            // setupDrawerToggle uses both mDrawerLayout and toolbar, so both must already be set
            // here.
            mDrawerToggle = setupDrawerToggle();

            mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu);
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // Added without addToBackStack, so the back stack starts empty with home showing.
            MobikulhomeFragment home = new MobikulhomeFragment();
            this.fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment,
                            home).commit();
        } catch (Exception e) {
            e.printStackTrace();
            trackException(e, MainActivity.this);
        }
    }

    /**
     * INTENT_LOGIN is the request code that onActivityResult checks before refreshing the header.
     */
    public void onLoginClick(View v) {
        // The result comes back to onActivityResult, which refreshes the header after a successful
        // login.
        startActivityForResult(new Intent(this, LoginActivity.class), INTENT_LOGIN);
    }

    /**
     * Acts as a toggle: when logged in it logs out, and otherwise it opens LoginActivity for a
     * result.
     */
    @Override
    protected void onCLickLoginButton() {
        if (customerDataShared.getBoolean("isLoggedIn", false)) {
            // Clears every customer preference, including isLoggedIn, so the header rebuilt below
            // shows the guest state.
            customerDataSharedEditor.clear();
            customerDataSharedEditor.commit();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("logout", "logout");
            // CLEAR_TOP with SINGLE_TOP sends the intent to the existing instance's onNewIntent
            // instead of creating a new activity.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            FragmentManager fm = getSupportFragmentManager();
            // Starts at 1, so with n entries n−1 pops are queued. For example, 3 entries lead to 2
            // pops, leaving one.
            for (int j = 1; j < fm.getBackStackEntryCount(); j++) {
                fm.popBackStack();
            }

            initNavigationHeader();
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), INTENT_LOGIN);
        }
    }

    /**
     * Uses the drawer_open and drawer_close strings as accessibility descriptions for the
     * toolbar's drawer button.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    public void home(View v) {
        // Clears any activities above this one and delivers onNewIntent. Because there is no
        // "logout" extra, the fragment shown is not changed.
        Intent homeIntent = new Intent(MainActivity.this, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed logins leave the header as it was.
        if (requestCode == INTENT_LOGIN && resultCode == Activity.RESULT_OK) {
            initNavigationHeader();
            initNavigationHeader();
        }
    }

    /**
     * The parameter is a dp value. The added 0.5 rounds positive results to the nearest pixel: 16
     * dp at density 2.0 gives 32.5, which becomes 32, and at density 1.5 gives 24.5, which becomes
     * 24.
     */
    @Override
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Aligns the drawer icon with the restored drawer state. The check skips this offline,
        // when mDrawerToggle was never created.
        if (isInternetAvailable)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        if (itemCart != null) {
            // The cast requires the cart menu icon to be a layer-list drawable. The count defaults
            // to "0" when no cartItems value is stored.
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();

            // Update LayerDrawable's BadgeDrawable
            Utils.setBadgeCount(this, icon, customerDataShared.getString("cartItems", "0"));
        }
        // Stays true from resume until onStop writes false.
        configSharedEditor.putBoolean("isMainCreated", true);
        configSharedEditor.apply();
        // Refreshing on every resume makes a login or logout done elsewhere show in the header.
        // Offline, onCreate set no layout, so there is no header.
        if (isInternetAvailable)
            initNavigationHeader();
        super.onResume();
    }

    @Override
    public void onStop() {
        configSharedEditor.putBoolean("isMainCreated", false);
        configSharedEditor.apply();
        super.onStop();
    }

    /**
     * Required by the fragment listener interfaces; it does nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Does nothing if customerDataShared is null. The logged-in branch changes only the header and
     * leaves the drawer's adapter as it was, while the guest branch also rebuilds the guest menu.
     */
    @SuppressLint("SetTextI18n")
    private void initNavigationHeader() {
        if (customerDataShared != null) {
            if (customerDataShared.getBoolean("isLoggedIn", false)) {
                // Loads the image only for a stored, non-empty URL; otherwise the current image
                // stays.
                if (customerDataShared.contains("customerProfileImage") && !customerDataShared.getString("customerProfileImage", "").isEmpty())
                    Picasso.with(this).load(customerDataShared.getString("customerProfileImage", "")).into(mNavHeaderProfileImage);
                usernameTV.setText(customerDataShared.getString("customerName", ""));

                emailTV.setText(customerDataShared.getString("customerEmail", ""));
                mNavHeaderMenuSwitcher.setVisibility(View.VISIBLE);
                usernameTV.setVisibility(View.VISIBLE);
            } else {
                mNavHeaderMenuSwitcher.setVisibility(View.GONE);
                usernameTV.setText(customerDataShared.getString("customerName", ""));
                usernameTV.setVisibility(View.GONE);
                // For guests, the email field shows the login or register prompt.
                emailTV.setText(getResources().getString(R.string.login_or_register));
                initNavDrawerRecyclerViewGuestMenu();
            }

        }
    }

    /**
     * Builds the list in order: home, all vendors, the categories heading with active categories,
     * then languages and currency, each as a type 16 entry followed by an expandable store entry.
     * On any exception the old adapter stays and isGuestMenuVisible is left unchanged.
     */
    protected void initNavDrawerRecyclerViewGuestMenu() {
        try {
            List<NavDrawerParentListItem> navDrawerParentItemGuestList = new ArrayList<>();
            NavDrawerParentListItem navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.home), null, null, NavDrawerParentListItem.TYPE_HOME);
            navDrawerParentListItem.setImageDrawableId(R.drawable.ic_home);
            navDrawerParentItemGuestList.add(navDrawerParentListItem);
            // The vendor entry appears only when the application returns a non-null vendor list.
            if(mMobikulApplication.viewAllVendors() != null) {
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.all_vendor), null, null, NavDrawerParentListItem.TYPE_ALL_VENDOR);
                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_marketplace);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);
            }

            if(categoriesJSONArray.length() > 0) {
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.title_activity_category), null, null, NavDrawerParentListItem.TYPE_CATEGORY_HEADING);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);

                String url = "";

                noOfCategories = categoriesJSONArray.length();
                for (int i = 0; i < noOfCategories; i++) {
                    JSONObject category = categoriesJSONArray.getJSONObject(i);
                    Log.d("defaults", "" + category);
                    // Only categories whose status is "A" are listed. For example, statuses A, D
                    // and A produce two entries under the heading.
                    if (category.has("status") && category.getString("status").equals("A")) {
                        navDrawerParentListItem = new NavDrawerParentListItem(category.getString("category"), null, url, NavDrawerParentListItem.TYPE_CATEGORY);
                        navDrawerParentItemGuestList.add(navDrawerParentListItem);
                    }
                }
            }

            if (languagesJSONArray != null) {
                int noOfLanguages = languagesJSONArray.length();
                List<StoreData> storeDataList = new ArrayList<>();
                for (int storeIndex = 0; storeIndex < noOfLanguages; storeIndex++) {
                    // Each StoreData gets the display name, its index as a string ("0", "1", …),
                    // the language code, and the languages label.
                    storeDataList.add(new StoreData(languagesJSONArray.getJSONObject(storeIndex).getString("name"), "" + storeIndex, languagesJSONArray.getJSONObject(storeIndex).getString("lang_code"), getString(R.string.languages)));
                }
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.languages), null, null, 16);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.languages), storeDataList, null, NavDrawerParentListItem.TYPE_STORE);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);
                // The icon is set after the add, which still works because the list holds the same
                // object.
                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_language);
            }

            if (currenciesJSONArray != null) {
                int noOfCurrency = currenciesJSONArray.length();
                List<StoreData> storeDataList = new ArrayList<>();
                for (int storeIndex = 0; storeIndex < noOfCurrency; storeIndex++) {
                    // Same layout as the languages entries, using description and currency_code.
                    storeDataList.add(new StoreData(currenciesJSONArray.getJSONObject(storeIndex).getString("description"), "" + storeIndex, currenciesJSONArray.getJSONObject(storeIndex).getString("currency_code"), getString(R.string.currency)));
                }
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.currency), null, null, 16);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);
                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.currency), storeDataList, null, NavDrawerParentListItem.TYPE_STORE);
                navDrawerParentItemGuestList.add(navDrawerParentListItem);
                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_currency);
            }
            mNavDrawerRecyclerView.setAdapter(new NavDrawerRecyclerViewExpandableAdapter(navDrawerParentItemGuestList, this, getSupportFragmentManager()));
            // onClick reads this flag to switch to the account menu on the next tap.
            isGuestMenuVisible = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Appends a search-terms entry and an advanced-search entry, both with the admin icon, to the
     * list it is given.
     */
    protected void addAdditionalGuestDrawerMenuItem(List<NavDrawerParentListItem> navDrawerParentListItemList) {
        NavDrawerParentListItem navDrawerParentListSearchTermItem = new NavDrawerParentListItem(getString(R.string.nav_search_terms_label), null, null, NavDrawerParentListItem.TYPE_SEARCH_TERM);
        navDrawerParentListSearchTermItem.setImageDrawableId(R.drawable.ic_admin);
        navDrawerParentListItemList.add(navDrawerParentListSearchTermItem);
        NavDrawerParentListItem navDrawerParentListAdvanceSearchTermItem = new NavDrawerParentListItem(getString(R.string.nav_adv_search_label), null, null, NavDrawerParentListItem.TYPE_ADVANCED_SEARCH_TERM);
        navDrawerParentListAdvanceSearchTermItem.setImageDrawableId(R.drawable.ic_admin);
        navDrawerParentListItemList.add(navDrawerParentListAdvanceSearchTermItem);
    }

    /**
     * Taps on the header email area rotate the switcher arrow. When logged in, the drawer menu
     * switches between the guest menu and the account menu; otherwise LoginActivity opens.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nav_header_email_n_menu_switcher) {
            // Pivots at the view's centre. setFillAfter keeps the final angle after the 500 ms
            // turn.
            RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            mNavHeaderMenuSwitcher.startAnimation(rotate);
            int temp = fromDegrees;
            fromDegrees = toDegrees;
            toDegrees = temp;

            if (customerDataShared.getBoolean("isLoggedIn", false)) {
                if (isGuestMenuVisible) {

                    List<NavDrawerParentListItem> navDrawerParentUserItemList = new ArrayList<>();

                    NavDrawerParentListItem navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.home), null, null, NavDrawerParentListItem.TYPE_HOME);
                    navDrawerParentListItem.setImageDrawableId(R.drawable.ic_home);
                    navDrawerParentUserItemList.add(navDrawerParentListItem);

                    navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.mywishlist_action_title), null, null, NavDrawerParentListItem.TYPE_CUSTOMER_WISHLIST);
                    navDrawerParentListItem.setImageDrawableId(R.drawable.ic_wishlist);
                    navDrawerParentUserItemList.add(navDrawerParentListItem);

                    navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.myorder_action_title), null, null, NavDrawerParentListItem.TYPE_CUSTOMER_ORDER);
                    navDrawerParentListItem.setImageDrawableId(R.drawable.ic_order);
                    navDrawerParentUserItemList.add(navDrawerParentListItem);

                    navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.accountinfo_action_title), null, null, NavDrawerParentListItem.TYPE_CUSTOMER_ACCOUNT_INFO);
                    navDrawerParentListItem.setImageDrawableId(R.drawable.ic_acc_info);
                    navDrawerParentUserItemList.add(navDrawerParentListItem);

                    if (mMobikulApplication.viewAllVendors() != null) {
                        // Vendor entries depend on the build's client name
                        if ("sampleclient".equalsIgnoreCase("mobikul") || "sampleclient".equalsIgnoreCase("otherclient")) {
                            // The three vendor entries need the is_vendor flag in customer data.
                            if (customerDataShared.getBoolean("is_vendor", false)) {
                                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.products_text), null, null, NavDrawerParentListItem.TYPE_PRODUCT);
                                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_product);
                                navDrawerParentUserItemList.add(navDrawerParentListItem);

                                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.vendor_profile), null, null, NavDrawerParentListItem.TYPE_VENDOR_PROFILE);
                                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_vendor_profile);
                                navDrawerParentUserItemList.add(navDrawerParentListItem);

                                navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.vendor_administration), null, null, NavDrawerParentListItem.TYPE_VENDOR_ADMIN);
                                navDrawerParentListItem.setImageDrawableId(R.drawable.ic_admin);
                                navDrawerParentUserItemList.add(navDrawerParentListItem);
                            }
                        }
                        navDrawerParentListItem = new NavDrawerParentListItem(getString(R.string.all_vendor), null, null, NavDrawerParentListItem.TYPE_ALL_VENDOR);
                        navDrawerParentListItem.setImageDrawableId(R.drawable.ic_marketplace);
                        navDrawerParentUserItemList.add(navDrawerParentListItem);
                    }

                    // Replaces the whole adapter; the guest list is rebuilt from the JSON arrays
                    // when switching back.
                    mNavDrawerRecyclerView.setAdapter(new NavDrawerRecyclerViewExpandableAdapter(navDrawerParentUserItemList, this, getSupportFragmentManager()));
                    isGuestMenuVisible = false;
                } else
                    initNavDrawerRecyclerViewGuestMenu();
            } else {
                // Started without a request code, so onActivityResult is not called; the header is
                // refreshed instead by initNavigationHeader in onResume.
                startActivity(new Intent(this, LoginActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Does nothing when the drawer is closed or was never set up because the device was offline.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
