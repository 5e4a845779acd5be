/*
 * Shows a paged product list in a RecyclerView for one of three sources: a search query, a
 * vendor's store, or a category. initialize reads the launching intent, resets the shared state
 * and calls callMainCategoryDataConnection. That call fetches page 1, builds a fresh MyAdapter and
 * installs a scroll listener that fetches later pages through getResponseLazyLoad. The filter and
 * sort screens send their results back through onActivityResult, which resets paging and reloads
 * page 1. The grid or list choice is stored in the "categoryView" preferences and read by the
 * switcher, the adapter and the scroll listener, so all three stay in step.
 */
package com.lorvilia.mobikul_cs_cart;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from BaseActivity (itemCart, configShared, customerDataShared,
 * snackbarObj, trackException, getScreenWidth and others). Static fields here are shared by every
 * instance and are reset in initialize.
 */
public class CategoryActivity extends BaseActivity {

    /**
     * Only reset to 0 in this class; other screens may read or set it.
     */
    static int isFilterClick = 0;
    /**
     * Static and reset to an empty array in initialize; createCategoryActivityData puts it into
     * its JSON for a category request.
     */
    static JSONArray filterData;
    /**
     * Filter key to value map that getFeaturesHash joins into the features_hash URL parameter. It
     * is emptied in initialize, so filters never carry over to a new intent.
     */
    static HashMap<String, String> filterDataHashMap;
    /**
     * Sort selection put into the JSON built by createCategoryActivityData; reset to an empty
     * array in initialize.
     */
    static JSONArray selectedSortData;
    /**
     * Request codes that onActivityResult uses to tell the filter screen's result from the sort
     * screen's.
     */
    static final int INTENT_LAYERED_NAVIGATION_REQUEST = 1;
    static final int INTENT_SORT_BY_REQUEST = 2;
    public static String currencyCode;
    /**
     * Filter list handed to the filter screen when non-null. initialize sets it to null, and
     * shopBy then loads the filters itself.
     */
    public static JSONArray layernavigation;
    /**
     * These two values are the adapter's view types and pick the item layout in
     * onCreateViewHolder.
     */
    public static int LAYOUT_ITEM_GRID = 0;
    public static int LAYOUT_ITEM_LIST = 1;
    /**
     * Number of products loaded so far across all pages. The scroll listener compares it with
     * params.total_items to decide whether another page exists, so callers reset it to 0 before
     * reloading page 1.
     */
    public int totalItems;
    protected Toast mToast;
    /**
     * Page requested from the server; bumped by the scroll listener and reset to 1 on a new
     * intent, filter or sort.
     */
    protected int pageNumber = 1;
    public MyAdapter myAdapter;
    public JSONObject mainObject;
    /**
     * Value of the features_hash URL parameter; null until a filter result arrives, and set again
     * by getFeaturesHash.
     */
    String featuresHash;
    /**
     * RecyclerView set by onCreateViewHolder for grid items; SlideToAbove1 and SlideToDown1 search
     * it for the tagged item view.
     */
    ViewGroup parent;
    private String searchQuery = "";
    private String companyId;
    private String categoryId;
    private String url;
    private String queryStringJSON;
    private Bundle extras;
    private RecyclerView recyclerView;
    /**
     * True while a next-page request is running, so further scroll events don't request the same
     * page again.
     */
    private boolean loading = false;
    private ProgressDialog mCategoryActivityConnectionProgressBar;

    private SharedPreferences categoryViewShared;
    private int screen_width;
    /**
     * Switches between a two-column grid and a single list. It swaps the layout manager, the
     * adapter's view type and the icon, which always shows the mode a tap will switch to. It saves
     * the choice as isGridView so a new adapter and the scroll listener use the same mode.
     */
    View.OnClickListener viewSwitcherListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                SharedPreferences.Editor editor = categoryViewShared.edit();
                // The adapter's current type decides the direction of the switch; if no page has
                // loaded yet, myAdapter is null, and the exception is caught and printed.
                if (myAdapter.getViewType() == LAYOUT_ITEM_GRID) {
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CategoryActivity.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    myAdapter.setType(LAYOUT_ITEM_LIST);
                    viewSwticherImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid, null));
                    editor.putBoolean("isGridView", false);
                } else {
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(CategoryActivity.this, 2);
                    recyclerView.setLayoutManager(mLayoutManager);
                    myAdapter.setType(LAYOUT_ITEM_GRID);
                    viewSwticherImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_list, null));
                    editor.putBoolean("isGridView", true);
                }
                // commit writes the preference synchronously, so the value is stored before the
                // scroll listener next reads isGridView.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Toolbar toolbar;
    private View view;
    private RelativeLayout rl_footer;
    private Fragment newFragment;
    /**
     * One flag for the whole activity, not one per item. It decides whether the next tap on any
     * grid item's button slides a footer up or down.
     */
    private boolean isBottom = true;
    private ImageView viewSwticherImageView;
    private String sortType = "";
    private String sortOrder = "";
    private LinearLayout categoryToolBar;
    /**
     * Cleared by initialize and never set to true here, so onNewIntent always takes the branch
     * that calls initialize.
     */
    private boolean isOnCreateCall = false;

    @Override
    protected void onResume() {

        // Refreshes the cart badge from the saved cartItems count each time the screen returns, so
        // adds made on other screens show up. It does nothing before the cart menu item exists.
        if (itemCart != null) {
            SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
            Utils.setBadgeCount(this, icon, customerDataShared.getString("cartItems", "0"));
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // initialize clears isOnCreateCall, so every onNewIntent re-runs initialize with the new
        // intent.
        if (!isOnCreateCall) {
            initialize();
        } else {
            isOnCreateCall = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling. When the screen was opened from a notification it
        // also starts MainActivity, clearing the activities above it and reusing it if it is
        // already on top.
        if (extras != null && extras.containsKey("isNotification")) {
            Intent i = new Intent(CategoryActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    private void callMainCategoryDataConnection() {

        // Spaces become '+' so the search words form a valid query-string value; the rest of the
        // text is encoded where the URL is built.
        searchQuery = searchQuery.replace(" ", "+");
        // The search query takes precedence over a vendor, and a vendor over a category. The same
        // three URL forms are rebuilt in the scroll listener for later pages, so a change to one
        // must be copied to the other.
        if (!searchQuery.isEmpty()) {
            url = AppCredential.URL + "Extendedproducts/?subcats=Y&pcode_from_q=Y&pshort=Y&pfull=Y&pname=Y&pkeywords=Y&search_performed=Y&q=" + Uri.encode(searchQuery, "+") + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder;
        } else if (extras.containsKey("company_id")) {
            url = AppCredential.URL + "VendorStores/" + companyId + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder + "&features_hash=" + featuresHash;
        } else {
            url = AppCredential.URL + "Extendedproducts/?cid=" + categoryId + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder + "&features_hash=" + featuresHash;
        }
        // Fetches one page. The success callback replaces the adapter, so this is the path for
        // page 1 after initialize, a filter or a sort, while later pages are appended by
        // getResponseLazyLoad.
        new GetVolleyResponse(this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // A response with an "error" key is treated as a failure, and its "message"
                    // text goes into a snackbar with a retry action that reopens the progress
                    // dialog and calls this method again.
                    if (response.has("error")) {
                        Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.main_content), response.getString("message"), MY_SNACK_DURATION);
                        sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCategoryActivityConnectionProgressBar = ProgressDialog.show(CategoryActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
                                mCategoryActivityConnectionProgressBar.setCanceledOnTouchOutside(false);
                                callMainCategoryDataConnection();
                            }
                        });
                    } else {
                        try {
                            // mainObject keeps the whole page-1 response; the scroll listener,
                            // shopBy, sortBy and the grid binding all read params.total_items,
                            // filters or sorting from it later.
                            mainObject = new JSONObject(result);
                            TextView categoryTitle = (TextView) findViewById(R.id.notificationMessage);
                            // Cleared first so that, if parsing fails below, setAdapter receives
                            // null instead of the previous adapter's products.
                            myAdapter = null;
                            try {
                                // Only vendor pages fill the vendor header with the company logo
                                // and name from company_data.
                                if (extras.containsKey("company_id")) {

                                    Picasso.with(CategoryActivity.this).load(mainObject.getJSONObject("company_data").getJSONObject("logos").getString("image_path")).into((ImageView) findViewById(R.id.vendorLogo));
                                    ((TextView) findViewById(R.id.vendorTitle)).setText(mainObject.getJSONObject("company_data").getString("company"));
                                }
                                // total_items arrives as a string and is parsed to an int; a
                                // non-numeric value throws NumberFormatException, which only the
                                // outer catch (Exception) handles, so the list is then not shown.
                                categoryTitle.setText(getResources().getString(R.string.total) + " " + Integer.parseInt(mainObject.getJSONObject("params").getString("total_items")) + " " + getResources().getString(R.string.items_found));

                                if (searchQuery.isEmpty() && queryStringJSON == null) {
                                    myAdapter = new MyAdapter(CategoryActivity.this, items(mainObject.getJSONArray("products")));
                                    // totalItems adds to the reset count; for example, a first
                                    // page of 20 products with totalItems at 0 leaves it at 20.
                                    totalItems = totalItems + mainObject.getJSONArray("products").length();

                                } else {
                                    myAdapter = new MyAdapter(CategoryActivity.this, items(mainObject.getJSONArray("products")));
                                    totalItems = totalItems + mainObject.getJSONArray("products").length();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                trackException(e, CategoryActivity.this);
                            }
                            // A new adapter starts at position 0, which is why pageNumber and
                            // totalItems must already be reset to match page 1.
                            recyclerView.setAdapter(myAdapter);
                            // Removes the listener from any previous load before adding a new one,
                            // so repeated reloads don't stack listeners that would each request
                            // pages.
                            recyclerView.clearOnScrollListeners();
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    int lastVisibleItemPosition;
                                    // The saved mode picks the cast to try first, and the catch
                                    // tries the other one. GridLayoutManager extends
                                    // LinearLayoutManager, so the list-branch cast succeeds for
                                    // either manager; in the grid branch, a list manager throws
                                    // ClassCastException and the fallback handles it.
                                    if (!categoryViewShared.getBoolean("isGridView", false)) {
                                        try {
                                            lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                        } catch (Exception e) {
                                            lastVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                        }
                                    } else {
                                        try {
                                            lastVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();


                                        } catch (Exception e) {
                                            lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                        }
                                    }

                                    try {
                                        if (mToast != null) {
                                            // One Toast is reused and its text updated, so fast
                                            // scrolling doesn't queue many toasts. The text is the
                                            // 1-based position of the last visible item, the
                                            // of_toast_for_no_of_item string, then total_items.
                                            mToast.setText((lastVisibleItemPosition + 1) + getResources().getString(R.string.of_toast_for_no_of_item) + mainObject.getJSONObject("params").getString("total_items"));
                                        } else {
                                            mToast = Toast.makeText(CategoryActivity.this, (lastVisibleItemPosition + 1) + getResources().getString(R.string.of_toast_for_no_of_item) + mainObject.getJSONObject("params").getString("total_items"), Toast.LENGTH_LONG);
                                        }
                                        // Only a downward scroll of more than 5 pixels shows the
                                        // position toast.
                                        if (dy > 5) {
                                            mToast.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        trackException(e, CategoryActivity.this);
                                    }
                                    // A fast scroll of more than 80 pixels either way hides the
                                    // total-items header; onActivityResult shows it again before a
                                    // reload.
                                    if (dy < -80 || dy > 80) {
                                        findViewById(R.id.notificationMessage).setVisibility(View.GONE);
                                    }
                                    // Request the next page once the last loaded item becomes visible
                                    try {
                                        // Worked example with total_items 45 and pages of 20: at
                                        // totalItems 20, reaching position 19 requests page 2, and
                                        // totalItems becomes 40. Reaching position 39 requests
                                        // page 3, and totalItems becomes 45. After that 45 < 45 is
                                        // false, so no more requests are made.
                                        if (lastVisibleItemPosition == (totalItems - 1) && (totalItems < Integer.parseInt(mainObject.getJSONObject("params").getString("total_items"))) && !loading) {

                                            findViewById(R.id.listcategoryRequestBar).setVisibility(View.VISIBLE);

                                            loading = true;

                                            // The page is bumped before the request; the error
                                            // branch below undoes it so the same page is asked for
                                            // again.
                                            pageNumber++;
                                            if (!searchQuery.isEmpty()) {
                                                url = AppCredential.URL + "Extendedproducts/?subcats=Y&pcode_from_q=Y&pshort=Y&pfull=Y&pname=Y&pkeywords=Y&search_performed=Y&q=" + Uri.encode(searchQuery, "+") + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder;
                                            } else if (extras.containsKey("company_id")) {
                                                url = AppCredential.URL + "VendorStores/" + companyId + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder + "&features_hash=" + featuresHash;
                                            } else {
                                                url = AppCredential.URL + "Extendedproducts/?cid=" + categoryId + "&width=" + screen_width + "&page=" + pageNumber + "&sort_by=" + sortType + "&sort_order=" + sortOrder + "&features_hash=" + featuresHash;
                                            }

                                            Log.d("url--->", "" + url);
                                            new GetVolleyResponse(CategoryActivity.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    try {
                                                        JSONObject response = new JSONObject(result);
                                                        if (response.has("error")) {
                                                            Snackbar.make(findViewById(R.id.main_content), "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                                                    .setAction("Action", null).show();
                                                            // The page did not load: the next scroll to the end asks for it again.
                                                            findViewById(R.id.listcategoryRequestBar).setVisibility(View.GONE);
                                                            pageNumber--;
                                                            loading = false;
                                                        } else {
                                                            getResponseLazyLoad(result);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        trackException(e,CategoryActivity.this);
                                                    }
                                                }
                                            });

                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        trackException(e,CategoryActivity.this);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        trackException(e,CategoryActivity.this);
                                    }
                                }

                            });
                            findViewById(R.id.listCategoryContainer).setVisibility(View.VISIBLE);
                            findViewById(R.id.category_toolBar).setVisibility(View.VISIBLE);
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            trackException(e,CategoryActivity.this);
                        }
                    }
                    if (mCategoryActivityConnectionProgressBar != null) {
                        mCategoryActivityConnectionProgressBar.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackException(e, CategoryActivity.this);
                }
            }
        });
    }

    /**
     * Appends a page fetched by the scroll listener. It hides the footer progress bar, adds the
     * page size to totalItems and appends the products to the current adapter. Clearing loading
     * last allows the next page request.
     */
    public void getResponseLazyLoad(String backresult) {
        try {
            JSONObject responseObject = new JSONObject(backresult);
            findViewById(R.id.listcategoryRequestBar).setVisibility(View.GONE);
            // Both branches of the condition read the same "products" array.
            JSONArray json_array = (searchQuery.isEmpty() && queryStringJSON == null) ? responseObject.getJSONArray("products") : responseObject.getJSONArray("products");
            totalItems = totalItems + json_array.length();
            // addAll changes the adapter's list in place and notifyDataSetChanged redraws it; both
            // act on the adapter created by callMainCategoryDataConnection.
            myAdapter.addAll(items(json_array));
            myAdapter.notifyDataSetChanged();
            loading = false;
        } catch (JSONException e) {
            e.printStackTrace();
            trackException(e, CategoryActivity.this);
        }
    }

    /**
     * Builds a JSON description of the current request: exactly one of the search query,
     * queryStringJSON, or the category id with filterData. Store id (default "1"), sort data,
     * width and page are then added. Returns its string form, or null if any put throws.
     */
    private String createCategoryActivityData() {
        JSONObject jo = new JSONObject();

        try {
            // The precedence matches the URL choice in callMainCategoryDataConnection: search
            // first, then the query string, then the category.
            if (!searchQuery.isEmpty()) {
                jo.put("searchQuery", searchQuery);
            } else if (queryStringJSON != null) {
                jo.put("queryString", queryStringJSON);
            } else {
                jo.put("categoryId", categoryId);
                jo.put("filterData", filterData);
            }
            // configShared is set in initialize, so this must run after initialize.
            jo.put("storeId", configShared.getString("storeId", "1"));
            jo.put("sortData", selectedSortData);

            jo.put("width", screen_width);
            jo.put("pageNumber", pageNumber);

            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            trackException(e,CategoryActivity.this);
        }
        return null;
    }

    /**
     * Runs on create and on a new intent. It reloads the layout, so all view references are looked
     * up again. It resets the static filter and sort state shared by every instance, and the
     * query, page, item count, sort and filter of the previous intent.
     */
    private void initialize() {
        // setContentView replaces the whole view tree, so each view reference below must be looked
        // up again after it.
        isOnCreateCall = false;
        setContentView(R.layout.activity_category);
        // The "categoryView" preferences must be loaded before any page is fetched, because the
        // adapter and scroll listener read isGridView from them.
        categoryViewShared = getSharedPreferences("categoryView", MODE_PRIVATE);
        screen_width = getScreenWidth(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        isFilterClick = 0;
        filterData = new JSONArray();
        selectedSortData = new JSONArray();
        CategoryActivity.layernavigation = null;
        filterDataHashMap = new HashMap<>();
        searchQuery = "";
        pageNumber = 1;
        totalItems = 0;
        sortType = "";
        sortOrder = "";
        featuresHash = null;
        // With no extras nothing is fetched, and only the toolbar, switcher and layout manager are
        // set up.
        extras = getIntent().getExtras();
        findViewById(R.id.category_toolBar).setVisibility(View.GONE);
        if (extras != null) {
            extras = getIntent().getExtras();
            if (extras.containsKey("isNotification")) {
                deleteNotificationIdFromDataBase(extras.getString("notificationId"));
            }
            // Source choice in order: a system search intent's query, then a searchTerm extra,
            // then a company_id (vendor store), then a category ID with its CATEGORY_NAME as
            // title. Search pages hide the shop-by buttons.
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                String query = getIntent().getStringExtra(SearchManager.QUERY);
                searchQuery = query;
                findViewById(R.id.shop_by_button_layout).setVisibility(View.GONE);
                setTitle(query);
            } else if (extras.containsKey("searchTerm")) {
                searchQuery = extras.getString("searchTerm");
                setTitle(searchQuery);
                findViewById(R.id.shop_by_button_layout).setVisibility(View.GONE);
            } else if (extras.containsKey("company_id")) {

                String vendorName = extras.getString("vendor_name");
                setTitle(vendorName);
                companyId = extras.getString("company_id");
                findViewById(R.id.vendorLayout).setVisibility(View.VISIBLE);
            } else {
                categoryId = extras.getString("ID");
                setTitle(extras.getString("CATEGORY_NAME"));
            }

            // The page-1 load starts before the toolbar and layout manager below are set up;
            // RecyclerView can take the layout manager after the load has been started.
            try {
                callMainCategoryDataConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("Morgan", "initilize");
        configShared = getSharedPreferences("configureView", MODE_PRIVATE);
        screen_width = getScreenWidth(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewSwticherImageView = (ImageView) findViewById(R.id.viewSwitcher);
        viewSwticherImageView.setOnClickListener(viewSwitcherListener);
        findViewById(R.id.viewSwitcherView).setOnClickListener(viewSwitcherListener);
        findViewById(R.id.viewSwitcherView1).setOnClickListener(viewSwitcherListener);

        RecyclerView.LayoutManager mLayoutManager;
        // The stored mode sets the starting layout manager. The icon shows the opposite mode,
        // matching what viewSwitcherListener sets on each toggle.
        if (!categoryViewShared.getBoolean("isGridView", false)) {
            mLayoutManager = new LinearLayoutManager(this);
            viewSwticherImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_grid, null));
        } else {
            mLayoutManager = new GridLayoutManager(this, 2);
            viewSwticherImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_list, null));
        }
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void hideViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Slides the toolbar up by its own height to hide it; showViews below slides it back
            // to 0. Both only animate on API 14 and above.
            toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
        }

    }

    private void showViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }

    /**
     * Opens the vendor profile fragment that mMobikulApplication.vendorProfile returns, passing
     * companyId as its "company_id" argument. It is added over main_content and put on the back
     * stack, so Back removes it. Any exception while building or committing is printed and nothing
     * is shown.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void vendorProfile(View v) {
        try {
            Class fragmentClass = null;
            try {
                fragmentClass = mMobikulApplication.vendorProfile();
                Log.d("fragmentClass---->", "" + fragmentClass);
                newFragment = (Fragment) fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
            Bundle args = new Bundle();
            args.putString("company_id", companyId);
            Log.d("Company_id", "" + companyId);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Add the vendor profile fragment and put the transaction on the back stack
            newFragment.setArguments(args);
            transaction.add(R.id.main_content, newFragment, "VendorProfile");
            transaction.addToBackStack("VendorProfile");

            // Commit the transaction
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a JSON array of products into Product objects. avg_rating stays empty unless a
     * "comments" object exists and its type is not "D". The whole loop sits in one try, so the
     * first product that fails (for example one with an empty images array) ends the loop. The
     * products parsed before it are returned.
     */
    private List<Product> items(JSONArray categoryData) {

        List<Product> products = new ArrayList<>();
        try {

            for (int i = 0; i < categoryData.length(); i++) {
                JSONObject eachProduct = categoryData.getJSONObject(i);
                Log.d("eachProduct", "" + eachProduct);
                String avg_rating = "";
                if (eachProduct.has("comments") && !eachProduct.getJSONObject("comments").getString("type").equalsIgnoreCase("D")) {
                    avg_rating = eachProduct.getJSONObject("comments").getString("avg_rating");
                }
                // Only the first entry of "images" is used as the image URL. Every field read with
                // getString must exist, or the loop stops as above.
                products.add(new Product(
                        eachProduct.getString("product"),
                        eachProduct.getJSONArray("images").getString(0),
                        eachProduct.getString("formatprice"),
                        eachProduct.getString("product"),
                        avg_rating, "ADD TO CART", "Add to Wishlist", "Add to Compare", "", "", "3", eachProduct.getString("list_price"), "", eachProduct.getString("formatlist_price"), eachProduct.getString("product_id"), "", eachProduct.getString("amount"),eachProduct.getString("product_code"),""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            trackException(e,CategoryActivity.this);
        }
        return products;
    }

    /**
     * An empty hook; items never calls it.
     */
    protected void addSellerData(JSONObject eachProduct, List<Product> products, int i) {
    }

    public void shopBy(View v) {
        // With layernavigation null, the filters come from the server. A vendor page reuses the
        // filters already in mainObject, while a category page fetches Filters for its cid. Either
        // way, an empty filter list gets a "no filter option" snackbar instead of opening the
        // filter screen.
        if (layernavigation == null) {

            if (extras.containsKey("company_id")) {
                try {
                    if (mainObject.getJSONArray("filters").length() == 0) {
                        Snackbar.make(findViewById(R.id.main_content), getResources().getString(R.string.no_filter_option_available), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        return;
                    }

                    Intent filterIntent = new Intent(getApplicationContext(), FilterNavigation.class);

                    try {

                        filterIntent.putExtra("filters", mainObject.getJSONArray("filters").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        trackException(e,CategoryActivity.this);
                    }
                    startActivityForResult(filterIntent, INTENT_LAYERED_NAVIGATION_REQUEST);
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackException(e,CategoryActivity.this);
                }

                return;
            } else {
                // The dialog is dismissed once the Filters response has been parsed as JSON. If
                // parsing fails, the catch below leaves it open.
                mCategoryActivityConnectionProgressBar = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
                String url = AppCredential.URL + "Filters?scope=category_product_filter&cid=" + categoryId;
                new GetVolleyResponse(this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject response = new JSONObject(result);
                            Log.d("Data ---->", "" + result);
                            mCategoryActivityConnectionProgressBar.dismiss();
                            if (response.has("error")) {
                                Snackbar.make(findViewById(R.id.main_content), "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            } else {
                                if (response.getJSONArray("filters").length() == 0) {
                                    Snackbar.make(findViewById(R.id.main_content), getResources().getString(R.string.no_filter_option_available), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    return;
                                }

                                Intent filterIntent = new Intent(getApplicationContext(), FilterNavigation.class);
                                // The category Filters response also supplies the currency code,
                                // kept in the static currencyCode.
                                currencyCode = response.getString("currency");

                                try {

                                    filterIntent.putExtra("filters", response.getJSONArray("filters").toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    trackException(e,CategoryActivity.this);
                                }
                                startActivityForResult(filterIntent, INTENT_LAYERED_NAVIGATION_REQUEST);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            trackException(e,CategoryActivity.this);
                        }
                    }
                });
            }
        } else if (layernavigation.length() == 0) {
            // A filter list that is set but empty gets the same "no filter option" message as an
            // empty server list.
            Snackbar.make(findViewById(R.id.main_content), getResources().getString(R.string.no_filter_option_available), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        } else {
            // A non-empty layernavigation is passed straight to the filter screen as a JSON string
            // without a network request.
            Intent filterIntent = new Intent(getApplicationContext(), FilterNavigation.class);
            filterIntent.putExtra("filters", layernavigation.toString());
            startActivityForResult(filterIntent, INTENT_LAYERED_NAVIGATION_REQUEST);
        }
    }

    public void sortBy(View v) {

        // Passes the "sorting" labels from the page-1 response to the sort screen; if they are
        // missing, the screen still opens without them. The result arrives in onActivityResult as
        // INTENT_SORT_BY_REQUEST.
        Intent sortIntent = new Intent(getApplicationContext(), Sorter.class);
        try {
            sortIntent.putExtra("sortingLabels", mainObject.getJSONArray("sorting").toString());
        } catch (JSONException e) {
            e.printStackTrace();
            trackException(e,CategoryActivity.this);
        }
        startActivityForResult(sortIntent, INTENT_SORT_BY_REQUEST);
    }

    public void home(View v) {

        Intent homeIntent = new Intent(this, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so backing out of the filter or sort screen
        // keeps the current list.
        if (requestCode == INTENT_LAYERED_NAVIGATION_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Paging restarts at page 1 with a zero count, because
                // callMainCategoryDataConnection builds a new adapter and adds this page's size to
                // totalItems.
                pageNumber = 1;
                totalItems = 0;

                mCategoryActivityConnectionProgressBar = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
                findViewById(R.id.notificationMessage).setVisibility(View.VISIBLE);
                // Rebuilt from filterDataHashMap each time; it is null when no filter is selected.
                featuresHash = getFeaturesHash();
                callMainCategoryDataConnection();
            }
        }
        if (requestCode == INTENT_SORT_BY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                pageNumber = 1;
                totalItems = 0;
                mCategoryActivityConnectionProgressBar = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
                findViewById(R.id.notificationMessage).setVisibility(View.VISIBLE);

                // The sort screen returns a two-element array: index 0 becomes sort_by and index 1
                // becomes sort_order. A shorter array would throw here.
                String[] sortData = data.getExtras().getStringArray("sortData");
                sortType = sortData[0];
                sortOrder = sortData[1];
                callMainCategoryDataConnection();
            }
        }
    }

    // Joins the selected filter values with "."; null when nothing is selected
    private String getFeaturesHash() {
        String featureHash = null;
        // HashMap iteration order is not defined, so the order of joined values can vary; for
        // values "12" and "7" the result is "12.7" or "7.12".
        if (!filterDataHashMap.isEmpty()) {
            // Also writes each partial join into the featuresHash field as it goes; the caller
            // then assigns the returned value to that field anyway.
            Object[] keys = filterDataHashMap.keySet().toArray();
            featuresHash = new String();
            for (int i = 0; i < keys.length; i++) {
                if (i == 0) {
                    featuresHash = filterDataHashMap.get(keys[i]);
                } else {
                    featuresHash = featuresHash.concat("." + filterDataHashMap.get(keys[i]));
                }
            }
            featureHash = featuresHash;
        }
        return featureHash;
    }

    /**
     * Holds the product list for the current query and binds it to grid or list item layouts. One
     * viewType applies to every row at once and is changed through setType. The scroll listener
     * appends pages to mDataset through addAll.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        int screen_width;
        private List<Product> mDataset;
        private Context mContext;
        private int viewType;
        /**
         * Limits passed to BitmapTransform for loaded product images, before Picasso resizes them
         * to half the screen width.
         */
        private static final int MAX_WIDTH = 1024;
        private static final int MAX_HEIGHT = 768;

        /**
         * The list passed in is kept and changed in place by addAll, not copied. The starting view
         * type comes from the same isGridView preference that viewSwitcherListener writes.
         */
        public MyAdapter(Context context, List<Product> list) {
            this.mDataset = list;
            this.mContext = context;
            screen_width = getScreenWidth();

            configShared = mContext.getSharedPreferences("configureView", Context.MODE_PRIVATE);
            SharedPreferences categoryViewShared = mContext.getSharedPreferences("categoryView", Context.MODE_PRIVATE);
            if (!categoryViewShared.getBoolean("isGridView", false)) {
                viewType = LAYOUT_ITEM_LIST;
            } else {
                viewType = LAYOUT_ITEM_GRID;
            }
        }

        public int getViewType() {

            return viewType;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, as getResponseLazyLoad does.
         */
        public void addAll(List<Product> items) {
            mDataset.addAll(items);
        }

        public void setType(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Every position returns the adapter-wide type, so after setType new view holders are
         * inflated with the other layout.
         */
        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        /**
         * The Context passed to the constructor must be an Activity for this cast to work.
         */
        private int getScreenWidth() {
            final Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size); // version >= 13
            return size.x;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Writes the activity's view field, which ViewHolder later reads for rl_footer. Only
            // the two layout types exist, so one of the two inflates always runs.
            view = null;
            // create a new view
            if (viewType == LAYOUT_ITEM_GRID) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_grid_view, parent, false);
                // Only the grid path records the RecyclerView, so the slide methods, used only by
                // grid buttons, have a container to search.
                CategoryActivity.this.parent = parent;
            }
            if (viewType == LAYOUT_ITEM_LIST) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list_view, parent, false);
            }

            return new MyAdapter.ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final Product perProduct = mDataset.get(position);

            // Grid items get the tag "position/2" on the item, its footer and its button, so
            // SlideToAbove1 and SlideToDown1 can find the item through parent.findViewWithTag
            // using the button's tag.
            if (viewType == LAYOUT_ITEM_GRID) {
                String tagString = position + "/2";
                View footer = holder.itemView.findViewById(R.id.trans);
                if (footer != null)
                    footer.setTag(tagString);
                holder.itemView.setTag(tagString);
                try {
                    // When the bound item is the last product overall (position + 1 equals
                    // total_items), the RecyclerView gets the same "n/2" form of tag.
                    if ((position + 1) == Integer.parseInt(mainObject.getJSONObject("params").getString("total_items"))) {
                        parent.setTag((position + 1) + "/2");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    trackException(e,CategoryActivity.this);
                }

                // The button toggles its item's sliding footer, and the activity-wide isBottom
                // flag decides the direction.
                View btnLayout = holder.itemView.findViewById(R.id.btnLayout);
                if (btnLayout != null) {
                    btnLayout.setTag(tagString);
                    btnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isBottom is shared, so after one item's footer slides up, the next
                            // tap on any item's button slides down.
                            if (isBottom) {

                                CategoryActivity.this.SlideToAbove1(view);
                                isBottom = false;
                            } else {

                                CategoryActivity.this.SlideToDown1(view);
                                isBottom = true;
                            }
                        }
                    });
                }
            }

            // The "position/0" tag on the image and name lets onClickProduct find the product by
            // index.
            String tagString = position + "/0";
            holder.productImage.setTag(tagString);
            holder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAdapter.this.onClickProduct(v);
                }
            });

            Log.d("img_url-->", "" + mDataset.get(position).img_url);
            if (!mDataset.get(position).img_url.isEmpty()) {
                // Products with an image URL are shown within a square of half the screen width
                // (540 by 540 pixels on a 1080-pixel screen); an empty URL shows the placeholder
                // drawable.
                Picasso.with(mContext)
                        .load(mDataset.get(position).img_url)
                        .transform(new BitmapTransform(MAX_WIDTH, MAX_HEIGHT))
                        .resize(screen_width / 2, screen_width / 2)
                        .centerInside()
                        .placeholder(R.drawable.placeholder)
                        .into(holder.productImage);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.placeholder)
                        .into(holder.productImage);
            }
            holder.productName.setClickable(true);

            tagString = position + "/0";
            holder.productName.setTag(tagString);
            holder.productName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAdapter.this.onClickProduct(v);
                }
            });
            holder.productName.setText(perProduct.productName);


            // An empty priceInProduct hides the points row; otherwise it shows a bold label
            // followed by the value.
            if (!perProduct.priceInProduct.equalsIgnoreCase("")) {
                holder.priceInPoints.setText(Html.fromHtml("<b>" + getResources().getString(R.string.price_in_points_label) + "</b> " + perProduct.priceInProduct));
                holder.priceInPoints.setVisibility(View.VISIBLE);
            } else {
                holder.priceInPoints.setVisibility(View.GONE);
            }
            holder.productCode.setText(Html.fromHtml("<b>" + getResources().getString(R.string.code) + "</b> " + perProduct.code));
            holder.newPrice.setSingleLine(false);
            // With range "1", newPrice shows formatedSpecialPrice and price shows the normal price
            // struck through at a smaller size; otherwise only price is shown, in newPrice.
            if ("1".equalsIgnoreCase(perProduct.range)) {
                holder.newPrice.setText(perProduct.formatedSpecialPrice);
                holder.price.setText(perProduct.price);
                holder.price.setPaintFlags(holder.newPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price.setTextSize(11.5f);
                holder.price.setVisibility(View.VISIBLE);
            } else {
                holder.newPrice.setText(perProduct.price);
                holder.price.setVisibility(View.GONE);
            }

            // Tag suffix "/0" opens the product, "/1" adds it to the cart directly
            if ("grouped".equalsIgnoreCase(perProduct.getTypeId()) || "bundle".equalsIgnoreCase(perProduct.getTypeId()) || "configurable".equalsIgnoreCase(perProduct.getTypeId())) {
                tagString = position + "/0";
                if (viewType == LAYOUT_ITEM_GRID)
                    ((Button) holder.addToCart).setText(R.string.view);
                holder.addToCart.setTag(tagString);
            } else if ("downloadable".equalsIgnoreCase(perProduct.getTypeId())) {
                // For downloadable products, links sold separately give the "/0" tag; otherwise
                // they get "/1" like a simple product.
                if ("1".equalsIgnoreCase(perProduct.linksPurchasedSeparately)) {
                    tagString = position + "/0";
                    if (viewType == LAYOUT_ITEM_GRID)
                        ((Button) holder.addToCart).setText(R.string.view);
                    holder.addToCart.setTag(tagString);
                } else {
                    tagString = position + "/1";
                    holder.addToCart.setTag(tagString);
                    if (viewType == LAYOUT_ITEM_GRID)
                        ((Button) holder.addToCart).setText(R.string.add_to_cart);
                }
            } else if ("1".equalsIgnoreCase(perProduct.hasOptions) && "1".equalsIgnoreCase(perProduct.requiredOptions)) {
                tagString = position + "/0";
                if (viewType == LAYOUT_ITEM_GRID)
                    ((Button) holder.addToCart).setText(R.string.view);
                holder.addToCart.setTag(tagString);
            } else {
                tagString = position + "/1";
                holder.addToCart.setTag(tagString);
                if (viewType == LAYOUT_ITEM_GRID)
                    ((Button) holder.addToCart).setText(R.string.add_to_cart);
            }

            // Always false, so the button stays visible
            if ("alex".equalsIgnoreCase("jordan")) {
                holder.addToCart.setVisibility(View.GONE);
            } else {
                holder.addToCart.setVisibility(View.VISIBLE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAdapter.this.onClickAddToCart(v);
                }
            };

            // Only list items check stock. A quantity of "0" shows the out-of-stock text in red
            // with no click listener, and any other quantity restores the normal button and
            // listener. Grid items always get the add-to-cart listener.
            if (viewType == LAYOUT_ITEM_LIST) {
                // A recycled list view keeps earlier styling, so both branches set text, color,
                // background and listener each time.
                if (perProduct.qty.equalsIgnoreCase("0")) {
                    ((Button) holder.addToCart).setText(R.string.out_of_stock);
                    ((Button) holder.addToCart).setTextColor(getResources().getColor(R.color.color_light_red));
                    ((Button) holder.addToCart).setBackgroundColor(Color.TRANSPARENT);
                    holder.addToCart.setOnClickListener(null);

                } else {
                    ((Button) holder.addToCart).setText(R.string.add_to_cart);
                    ((Button) holder.addToCart).setTextColor(Color.WHITE);
                    ((Button) holder.addToCart).setBackground(getResources().getDrawable(R.drawable.mybutton));
                    holder.addToCart.setOnClickListener(listener);
                }
            } else {
                holder.addToCart.setOnClickListener(listener);
            }

            // An empty rating or the string "false" hides the bar; any other value is parsed as a
            // float, and non-numeric text throws NumberFormatException.
            if (!perProduct.rating.equalsIgnoreCase("") && !perProduct.rating.equalsIgnoreCase("false")) {
                holder.ratingBar.setRating(Float.parseFloat(perProduct.rating));
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        // Holds the views of one product item
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView productName;
            public ImageView productImage;
            public TextView newPrice;
            public TextView price;
            public View addToCart;
            public RatingBar ratingBar;
            public TextView sellerStringTV;

            public ImageView addToCartPop;
            public RelativeLayout productImageLayout;
            public TextView priceInPoints;
            public TextView productCode;

            /**
             * The image box is sized from the adapter's screen_width. On a 1080-pixel screen it is
             * 432 pixels wide, with height 540 in grid mode or 432 in list mode. viewType here is
             * the adapter's field, read when the holder is created.
             */
            public ViewHolder(View convertView) {
                super(convertView);
                productName = (TextView) convertView.findViewById(R.id.productName);
                productImage = (ImageView) convertView.findViewById(R.id.productImage);
                productImageLayout = (RelativeLayout) convertView.findViewById(R.id.productImageLayout);
                RelativeLayout.LayoutParams productImageLayoutparams = (RelativeLayout.LayoutParams) productImageLayout.getLayoutParams();
                productImageLayoutparams.width = (int) (screen_width / 2.5);
                if (viewType == LAYOUT_ITEM_GRID) {
                    productImageLayoutparams.height = screen_width / 2;
                } else {
                    productImageLayoutparams.height = (int) (screen_width / 2.5);
                }
                productImageLayout.setLayoutParams(productImageLayoutparams);
                newPrice = (TextView) convertView.findViewById(R.id.newPrice);
                price = (TextView) convertView.findViewById(R.id.price);
                price.setVisibility(View.GONE);

                // Tints layer 2 of the rating bar's progress drawable with the accent color; the
                // cast needs the drawable to be a LayerDrawable with at least three layers.
                ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2).setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                ratingBar.setVisibility(View.VISIBLE);
                sellerStringTV = (TextView) convertView.findViewById(R.id.sellerStringTV);
                addToCart = convertView.findViewById(R.id.addToCart);
                addToCartPop = (ImageView) convertView.findViewById(R.id.addToCartPop);
                // Reads the footer from the activity's view field, which onCreateViewHolder set to
                // this item just before building the holder.
                rl_footer = (RelativeLayout) view.findViewById(R.id.trans);

                priceInPoints = (TextView) convertView.findViewById(R.id.price_in_points);
                productCode = (TextView) convertView.findViewById(R.id.product_code);

            }
        }

        /**
         * The part of the tag before "/" is the product's index in mDataset; the product's id and
         * name are passed to ViewProductSimple.
         */
        protected void onClickProduct(View v) {
            String[] indexFlagPair = ((String) v.getTag()).split("/");
            Intent intent = new Intent(mContext, ViewProductSimple.class);
            intent.putExtra("idOfProduct", mDataset.get(Integer.parseInt(indexFlagPair[0])).getProductId());
            intent.putExtra("nameOfProduct", mDataset.get(Integer.parseInt(indexFlagPair[0])).getProductName());
            mContext.startActivity(intent);
        }


        /**
         * Only the index part of the tag is used, so every tap that reaches this method sends a
         * request that adds one unit of that product, with empty options and extras.
         */
        protected void onClickAddToCart(View v) {
            String[] indexFlagPair = ((String) v.getTag()).split("/");
            mCategoryActivityConnectionProgressBar = ProgressDialog.show(CategoryActivity.this, null, getResources().getString(R.string.loading), true);
            // The customer id is appended to the path and may be empty for a guest; the same empty
            // check below picks POST or PUT.
            url = AppCredential.URL + "Addtocart/" + customerDataShared.getString("customerId", "");
            JSONObject requestBody = new JSONObject();
            try {
                JSONObject jo = new JSONObject();
                jo.put("amount", "1");
                jo.put("product_options", new JSONArray());
                jo.put("extra", new JSONArray());
                // The product id is taken from mDataset at the tag's index, so the tag must match
                // the item's current position.
                jo.put("product_id", mDataset.get(Integer.parseInt(indexFlagPair[0])).getProductId());
                requestBody.put("product_data", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("main---->", "" + requestBody);
            // Guests create a new cart, known customers update theirs
            int method = customerDataShared.getString("customerId", "").equalsIgnoreCase("") ? Request.Method.POST : Request.Method.PUT;
            // The progress dialog shown above is dismissed only once the response parses as JSON.
            new GetVolleyResponse(CategoryActivity.this).getResponse(method, url, requestBody, new GetVolleyResponse.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        Log.d("response".getClass().getSimpleName(), "" + response);
                        mCategoryActivityConnectionProgressBar.dismiss();
                        if (response.has("error")) {
                            String msg = response.has("msg") ? response.getString("msg") : response.getString("message");
                            Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.main_content), msg, MY_SNACK_DURATION);
                            sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        } else {
                            snackbarObj.getCustomSnackBar(findViewById(R.id.main_content), response.getString("msg"), Snackbar.LENGTH_LONG);
                            SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
                            // The server's product_total becomes the saved cart count that
                            // onResume and the badge update below both read.
                            editor.putString("cartItems", response.getString("product_total"));
                            // A returned g_id is saved as customerId, so the next add sends a PUT
                            // to that cart instead of a POST.
                            if (response.has("g_id"))
                                editor.putString("customerId", response.getString("g_id"));
                            editor.commit();

                            SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
                            LayerDrawable icon = (LayerDrawable) CategoryActivity.this.itemCart.getIcon();
                            Log.d("customerDataShared", "" + customerDataShared.getString("cartItems", "0"));
                            Utils.setBadgeCount(CategoryActivity.this, icon, customerDataShared.getString("cartItems", "0"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        trackerObject.trackException(e, CategoryActivity.this);
                    }
                }
            });
        }

    }

    /**
     * Reveals the footer of the grid item whose tag matches v's tag. The footer slides up from 5.2
     * times its own height below its place to its final position over 600 ms, then stays visible.
     */
    public void SlideToAbove1(View v) {
        final View clickedView = v;
        // parent is the RecyclerView saved in onCreateViewHolder; the tagged item must still be
        // attached to it, or findViewWithTag returns null.
        parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).setVisibility(View.VISIBLE);
        // The start Y of 5.2 times the footer's height puts it below the item, so it slides upward
        // into view.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                5.2f, Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(600);
        slide.setFillEnabled(true);
        // Fill-after keeps the end position until onAnimationEnd clears the animation and sets the
        // final visibility.
        slide.setFillAfter(true);
        parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Clearing the animation and then setting VISIBLE leaves the footer in place without
            // the animation's transform.
            @Override
            public void onAnimationEnd(Animation animation) {

                parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).clearAnimation();
                parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Moves the tagged item's footer from its place down by 5.2 times its height over 600 ms, then
     * hides it, undoing SlideToAbove1.
     */
    public void SlideToDown1(View v) {
        final View clickedView = v;
        parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).setVisibility(View.VISIBLE);
        // Y moves from 0 to 5.2 times the footer's own height, the reverse of the slide in
        // SlideToAbove1.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 5.2f);
        slide.setDuration(600);  // animation duration
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Setting GONE only after the slide ends lets the footer be seen moving out before it
            // disappears.
            @Override
            public void onAnimationEnd(Animation animation) {
                parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).clearAnimation();
                parent.findViewWithTag(clickedView.getTag()).findViewById(R.id.trans).setVisibility(View.GONE);

            }
        });

    }


}
