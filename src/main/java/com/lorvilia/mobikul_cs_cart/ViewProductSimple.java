/*
 * onCreate reads the product id, removes the notification record if the page was opened from one,
 * and asks the store for the product. The reply is stored in productObject and in the static
 * mainObject before showProduct fills the views and builds the two tab fragments. The statics are
 * shared by every open product page, so onResume puts this page's id and product back into them.
 * Pressing back on a page opened from a notification also starts MainActivity, reusing it if it is
 * already in the task.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product page: loads the product idOfProduct from the store and shows its image, name,
 * prices and description, with its features (FeaturedTab) and reviews (ReviewsTab) as tabs.
 * ReviewsTab and AllReviews read the product and its id from the two static fields.
 */
public class ViewProductSimple extends BaseActivity {
    /**
     * Shared with ReviewsTab and AllReviews; it holds the product of whichever page was last
     * loaded or resumed.
     */
    public static JSONObject mainObject;
    public static String productId;
    /**
     * Kept so that onResume and onBackPressed can read the extras again.
     */
    private Bundle extras;
    /**
     * This page's own product, null until the store answers; unlike mainObject, other pages never
     * overwrite it.
     */
    private JSONObject productObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product_simple);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        extras = getIntent().getExtras();
        // Must be set before callProductDataConnection, which builds the URL from it.
        productId = extras.getString("idOfProduct");
        setTitle(extras.getString("nameOfProduct"));
        // notificationId is passed to deleteNotificationIdFromDataBase once, when the page is
        // created.
        if (extras.containsKey("isNotification")) {
            deleteNotificationIdFromDataBase(extras.getString("notificationId"));
        }
        callProductDataConnection();
    }

    /**
     * A product page opened since has set the two static fields to its own product; the review
     * dialogs read them, so this page takes them back. A page made again (the screen turned) has
     * no product until it is loaded again, and keeps mainObject as it was meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        productId = extras.getString("idOfProduct");
        if (productObject != null) {
            mainObject = productObject;
        }
    }

    /**
     * A screen opened from a notification returns to MainActivity.
     */
    @Override
    public void onBackPressed() {
        // super finishes this screen first; the extra startActivity then brings MainActivity
        // forward and clears any screens above it.
        super.onBackPressed();
        if (extras.containsKey("isNotification")) {
            Intent i = new Intent(ViewProductSimple.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    private void callProductDataConnection() {
        // The id goes into the path exactly as it came in the extra.
        String url = AppCredential.URL + "Extendedproducts/" + productId;
        new GetVolleyResponse(this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // The store reports failures inside a successful reply through an error key;
                    // the views and tabs are then left unfilled.
                    if (response.has("error")) {
                        snackbarObj.getCustomSnackBar(findViewById(R.id.main_content), response.getString("message"), MY_SNACK_DURATION);
                    } else {
                        // Both are set before showProduct, which reads mainObject.
                        productObject = response;
                        mainObject = response;
                        showProduct();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackException(e, ViewProductSimple.this);
                }
            }
        });
    }

    /**
     * Any missing key makes a getString or getJSONArray call throw, and the caller's catch tracks
     * it. Views filled before the throw keep their values.
     */
    private void showProduct() throws JSONException {
        Log.d("product", "" + mainObject);
        ((TextView) findViewById(R.id.productName)).setText(Html.fromHtml(mainObject.getString("product")));
        ((TextView) findViewById(R.id.newPrice)).setText(mainObject.getString("formatprice"));
        // A list_price of "0" means there is no original price to strike through.
        if (!mainObject.getString("list_price").equalsIgnoreCase("0")) {
            TextView listPrice = (TextView) findViewById(R.id.price);
            listPrice.setText(mainObject.getString("formatlist_price"));
            // OR-ing in the flag keeps the view's other paint flags.
            listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            listPrice.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(mainObject.getString("full_description")));
        // Only the first image is shown; an empty images array throws JSONException here.
        Picasso.with(this)
                .load(mainObject.getJSONArray("images").getString(0))
                .placeholder(R.drawable.placeholder)
                .into((ImageView) findViewById(R.id.productImage));

        // No product_features gives FeaturedTab a null array, which shows no_featured_list.
        JSONArray reviews = mainObject.getJSONArray("reviews");
        // Each fragment is made once and reused by index: position 0 is features and 1 is reviews,
        // matching the order in which the tabs are added below. ReviewsTab receives the reviews
        // both as text and as an array, plus the comments type.
        final Fragment[] tabs = {new FeaturedTab(mainObject.optJSONArray("product_features")),
                new ReviewsTab(reviews.toString(), mainObject, reviews, mainObject.getJSONObject("comments").getString("type"))};
        // The first tab added is selected, which shows it. The product may arrive after the
        // screen has stopped, hence commitAllowingStateLoss.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is registered before addTab so that it catches the automatic selection of
        // the first tab. If it were added afterwards, tab_content would stay empty until a tap.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // replace swaps out whichever tab fragment is currently in tab_content.
                getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, tabs[tab.getPosition()]).commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.product_features));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.product_reviews));
    }
}
