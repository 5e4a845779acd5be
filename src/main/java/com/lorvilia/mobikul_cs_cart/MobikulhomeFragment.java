/*
 * Renders a shop's home page inside a support-library Fragment from one JSON response: a banner
 * pager that rotates on a timer with dot indicators, one horizontal product carousel per
 * "products" section, and a newsletter sign-up form. The JSON comes from the launching Intent's
 * "homePageResponse" extra when present, otherwise from a GET to the homepage endpoint. Either way
 * it is stored in landingPageResponseObject, and loadMainUI then builds banners and products from
 * it. A java.util.Timer posts RemindTask to the UI thread, which reads the page listener's current
 * page and advances the pager; it shares firstTime, imageUrls and dotList with loadBannerImages.
 * Static fields on MainActivity and BaseActivity carry categories, languages, currencies, login
 * state, cart count and quote id between this fragment and its activity.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobikulhomeFragment extends Fragment implements View.OnClickListener{
    private static final int MAX_HEIGHT = 500;
    private static final int MAX_WIDTH = 750;

    /**
     * Set in onActivityCreated to the hosting MainActivity. Because it is static, it refers to the
     * most recently attached activity, and the adapters, the timer task and the request callbacks
     * all reach the activity through it.
     */
    private static MainActivity mContext;
    /**
     * Root view inflated in onCreateView. Every findViewById in this class except
     * loadFeaturedProduct's product_layout lookup goes through it, so it must be set before init
     * runs.
     */
    private static View mobikulLandingPageView ;
    /**
     * Spinner shown by onClick just before onSubscribe. It is dismissed in onSubscribe's callback
     * and in the newsletter and wishlist branches of onTaskCompleted.
     */
    private static ProgressDialog progress;
    /**
     * Parallel banner arrays: loadBannerImages fills imageUrls, bannerType, nameOfBanner and
     * bannerId index by index, so index i in each describes banner i, and the pager position
     * doubles as that index.
     */
    String[] imageUrls;
    String[] bannerType;
    String[] bannerProductType;
    String[] bannerId;
    String[] nameOfBanner;
    private ProgressBar mainProgressBar;
    private LinearLayout featuredProductLayout;
    /**
     * The whole homepage payload. "categories", "banner" and "products" are read with
     * getJSONArray, so a missing key throws; "active_languages", "active_currencies" and
     * "newsletter_show" are read only when present.
     */
    private JSONObject landingPageResponseObject;
    private LayoutInflater inflater;
    /**
     * Created by pageSwitcher and cancelled in onDestroyView.
     */
    Timer timer;
    RemindTask swipeAtInterval;
    private ViewPager pager;
    DetailOnPageChangeListener listener;
    /**
     * Set to true each time banners load. scheduleAtFixedRate fires the first tick at once, and
     * this flag makes that tick keep the current page instead of skipping ahead.
     */
    private boolean firstTime;
    /**
     * One indicator ImageView per banner, indexed like imageUrls, so onPageSelected can highlight
     * dotList[position].
     */
    private ImageView[] dotList;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that pager pages, product sections and product cards, which are inflated later,
        // use the same inflater.
        this.inflater = inflater;
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        mobikulLandingPageView = inflater.inflate(R.layout.activity_main, container, false);
        return  mobikulLandingPageView;
    }

    @Override
    public void onDestroyView() {
        // The banner timer belongs to this view; the next view's init starts its own.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here, before init.
        mContext =(MainActivity) getActivity();
        Log.d("",""+MainActivity.screen_width);
        // init runs here rather than in onCreateView because loadMainUI touches mContext's
        // navigation menu and mDrawerLayout, which need the attached activity.
        init();

    }

    /**
     * Shows the progress bar, which only loadMainUI hides again, and wires the subscribe button to
     * this fragment's onClick. It then clears old indicators and loads the data.
     */
    private void init() {
        mainProgressBar = (ProgressBar) mobikulLandingPageView.findViewById(R.id.main_progress_bar);
        mainProgressBar.setVisibility(View.VISIBLE);
        mobikulLandingPageView.findViewById(R.id.subscribe).setOnClickListener(this);
        // Clearing runs before loading so that any dot indicators already in dot_group are gone
        // before new ones are added.
        resetData();
        getDataFromExtras();

    }

    /**
     * Reads the "banner" array into the parallel arrays, installs an ImagePagerAdapter sized to
     * the screen, builds one dot per banner and starts the five-second rotation. An empty array
     * hides pagerLayout instead. Any exception, such as a banner entry without "image_path", skips
     * the remaining setup and is only reported to the tracker.
     */
    private void loadBannerImages(){
        try {

            // getJSONArray throws when "banner" is absent or is not an array; the catch below
            // absorbs it, and pagerLayout then stays visible but unfilled.
            if(landingPageResponseObject.getJSONArray("banner").length() !=0){
                Log.d("BANNER DATA",landingPageResponseObject.getString("banner"));

                // Parsing the string form produces a separate JSONArray from the one held inside
                // landingPageResponseObject.
                JSONArray bannerImagesArr = new JSONArray(landingPageResponseObject.getString("banner"));
                imageUrls=new String[bannerImagesArr.length()];
                bannerType=new String[bannerImagesArr.length()];
                bannerProductType=new String[bannerImagesArr.length()];
                nameOfBanner = new String[bannerImagesArr.length()];
                bannerId = new String[bannerImagesArr.length()];

                for(int bannerIndex=0;bannerIndex<bannerImagesArr.length();bannerIndex++){

                    imageUrls[bannerIndex]=bannerImagesArr.getJSONObject(bannerIndex).getString("image_path");
                    bannerType[bannerIndex]=bannerImagesArr.getJSONObject(bannerIndex).getString("type");
                    nameOfBanner[bannerIndex]=bannerImagesArr.getJSONObject(bannerIndex).getString("name");
                    bannerId[bannerIndex]=bannerImagesArr.getJSONObject(bannerIndex).getString("id");
                }

                pager = (ViewPager) mobikulLandingPageView.findViewById(R.id.banner_pager);
                pager.setAdapter(new ImagePagerAdapter(imageUrls));

                // The pager is as wide as the screen and half as tall. For example, a screen_width
                // of 1080 gives a 1080 by 540 pager.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainActivity.screen_width, MainActivity.screen_width /2);
                pager.setLayoutParams(layoutParams);

                listener=new DetailOnPageChangeListener();
                pager.setOnPageChangeListener(listener);

                // Removes any dots from an earlier load, such as a reload through onTaskCompleted,
                // so indicators are not added twice.
                ViewGroup group = (ViewGroup) mobikulLandingPageView.findViewById(R.id.dot_group);
                if(group.getChildCount()>0){
                    group.removeAllViews();
                }
                dotList=new ImageView[imageUrls.length];

                // Must be set before pageSwitcher, because the timer's zero delay means the first
                // tick can run immediately.
                firstTime=true;
                pageSwitcher(5,bannerImagesArr.length());


                for(int i=0;i<imageUrls.length;i++){

                    ImageView dotImage = new ImageView(mContext);
                    dotList[i]=dotImage;

                    // The first dot starts focused to match the pager's initial page 0;
                    // onPageSelected repaints the dots from then on.
                    if(i==0){
                        dotList[i].setBackgroundResource(R.drawable.dot_icon_focused);
                    }else{
                        dotList[i].setBackgroundResource(R.drawable.dot_icon_unfocused);
                    }


                    // Each dot is 10 by 10 px with 10 px margins on both sides, so it takes 30 px
                    // of row width. Three banners therefore give a row 90 px wide.
                    LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(10, 10);
                    params.setMargins(10, 0, 10, 0);
                    group.addView(dotImage, params);
                }
            }else{
                mobikulLandingPageView.findViewById(R.id.pagerLayout).setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,mContext);
        }
    }



    /**
     * Converts seconds to milliseconds for the period. For example, 5 gives a tick every 5000 ms
     * with no initial delay. Each tick runs on the Timer's thread, and RemindTask moves the work
     * to the UI thread. The length becomes RemindTask's banner count.
     */
    public void pageSwitcher(int seconds, int length) {
        swipeAtInterval = new RemindTask(length);
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(swipeAtInterval, 0, seconds * 1000); // delay in milliseconds
    }


    /**
     * Copies categories, languages and currencies into MainActivity's statics, builds the guest
     * drawer menu once, shows the customer group for logged-in users, and hides the newsletter
     * when told to. It then builds banners, categories and featured products. The statements after
     * the catch run even when parsing fails, so the progress bar is hidden and the drawer shown in
     * every case.
     */
    protected void loadMainUI() {
        try {
            // "categories" is required. If it is missing, getJSONArray throws, and the banners and
            // products after it are skipped as well.
            MainActivity.categoriesJSONArray = landingPageResponseObject.getJSONArray("categories");
            if(landingPageResponseObject.has("active_languages")) {
                MainActivity.languagesJSONArray = landingPageResponseObject.getJSONArray("active_languages");
            }
            if(landingPageResponseObject.has("active_currencies")) {
                MainActivity.currenciesJSONArray = landingPageResponseObject.getJSONArray("active_currencies");
            }

            Log.d("DEBUG", MainActivity.categoriesJSONArray.toString());
            // The guard makes repeated calls to loadMainUI reuse the drawer menu already built
            // instead of building it again.
            if (!mContext.isNavigationViewInflated) {
                mContext.initNavDrawerRecyclerViewGuestMenu();
            }

            // A missing "isLoggedIn" preference defaults to false, which counts as a guest, so the
            // customer_menu group stays as it was.
            if(BaseActivity.customerDataShared.getBoolean("isLoggedIn",false)){
                mContext.navigationMenu.setGroupVisible(R.id.customer_menu,true);
                mContext.navigationMenuType = 1;
            }
            Log.d("Jordan", "newsletter_show= " + landingPageResponseObject.has("newsletter_show"));
            // The newsletter view stays visible when the key is missing; only an explicit 0 hides
            // it.
            if (landingPageResponseObject.has("newsletter_show")){
                if (landingPageResponseObject.getInt("newsletter_show") == 0) {
                    mobikulLandingPageView.findViewById(R.id.newsletter_parent_view).setVisibility(View.GONE);
                }
            }

            // Order matters: loadBannerImages reads the banner arrays and starts the timer before
            // the product sections are added.
            loadBannerImages();
            shopByCategory();
            loadFeaturedProduct();

        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,mContext);
        }
        // isMainCreated is persisted as true after every attempt, whether or not the try block
        // succeeded; commit writes it synchronously.
        BaseActivity.customerDataSharedEditor.putBoolean("isMainCreated",true);
        BaseActivity.customerDataSharedEditor.commit();
        mainProgressBar.setVisibility(View.GONE);
        mContext.mDrawerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Any exception thrown while setting up the request is reported to the tracker rather than
     * propagated to init.
     */
    private void getCatalogDataFromApi() {

        try {
            getHomepageData();

        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,mContext);
        }
    }
    /**
     * Requests the homepage with the screen width as a query parameter; for example, a width of
     * 1080 produces a URL ending in "homepage/?width=1080". On success, a response holding an
     * "error" key produces a snackbar with a Retry action, and any other response becomes
     * landingPageResponseObject and drives loadMainUI.
     */
    public void getHomepageData(){
        String url = AppCredential.URL+"homepage/?width="+MainActivity.screen_width;
        new GetVolleyResponse(mContext).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    if(response.has("error")){
                        View parentLayout = mobikulLandingPageView.findViewById(R.id.content_frame);
                        Snackbar sb =  BaseActivity.snackbarObj.getCustomSnackBar(parentLayout,response.getString("message"),BaseActivity.MY_SNACK_DURATION);
                        sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Retry calls this method again, which re-issues the same GET with
                                // a new callback.
                                getHomepageData();
                            }
                        });
                    }else{
                        // The toString round trip stores a separately parsed JSONObject rather
                        // than the response object itself.
                        landingPageResponseObject = new JSONObject(response.toString());
                        loadMainUI();
                    }
                    // This runs after either branch and undoes the GONE that getDataFromExtras set
                    // before the request. A JSONException thrown earlier skips it.
                    mobikulLandingPageView.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e,getActivity());

                }
            }
        });

    }

    /**
     * Handles the results of four named requests, each parsed from backResult as JSON; any other
     * methodName is ignored. Each branch catches its own exceptions and reports them, so this
     * method does not throw a JSONException.
     */
    public void onTaskCompleted(String backResult, String methodName) {
        Log.d("DEBUG", "onTaskCompleted");
        // For the newsletter, the string errorCode "0", compared without case, selects the success
        // title; the server's message becomes the dialog text. Pressing OK also clears the email
        // field.
        if (methodName.equals("mobikulExtrasSubscribetoNewsletter")) {
            try {
                // The spinner is dismissed before parsing, so it closes even when the JSON is
                // malformed. If progress was never shown and is still null, the
                // NullPointerException lands in the generic catch.
                progress.dismiss();
                JSONObject mobikulExtrasSubscribetoNewsletterResponseJSON = new JSONObject(backResult);
                String error = mobikulExtrasSubscribetoNewsletterResponseJSON.getString("errorCode");
                String message = mobikulExtrasSubscribetoNewsletterResponseJSON.getString("message");
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                if (error.equalsIgnoreCase("0")) {
                    alert.setTitle(getResources().getString(R.string.Success));
                } else {
                    alert.setTitle(getResources().getString(R.string.Error));
                }
                alert.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((EditText) mobikulLandingPageView.findViewById(R.id.news_letter_field)).setText("");
                    }
                });
                alert.setMessage(message).show();
            } catch (JSONException e) {
                Log.d("DEBUG", "JSONException");
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());

            } catch (Exception e) {
                Log.d("DEBUG", "Exception");
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }
        } else if (methodName.equals("mobikulCatalogAddtoWishlist")) {
            try {
                progress.dismiss();
                JSONObject responseObject = new JSONObject(backResult);
                String status = responseObject.getString("status");
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                if (status.equalsIgnoreCase("1")) {
                    alert.setTitle(getResources().getString(R.string.Success));
                } else {
                    alert.setTitle(getResources().getString(R.string.Error));
                }
                alert.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setMessage(getResources().getString(R.string.added_to_wishlist)).show();

            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }
        } else if (methodName.equals("mobikulCheckoutAddtoCart")) {
            try {
                Log.d("DEBUG", backResult);
                JSONObject mobikulCheckoutAddtoCartJSONResponse = new JSONObject(backResult);
                if (mobikulCheckoutAddtoCartJSONResponse.has("cartCount")) {
                    BaseActivity.customerDataSharedEditor.putString("cartItems", mobikulCheckoutAddtoCartJSONResponse.getString("cartCount"));
                    BaseActivity.customerDataSharedEditor.commit();
                    // itemCart is null until the activity's menu exists. The badge is then
                    // skipped, but the count is still stored for later.
                    if (mContext.itemCart != null) {
                        LayerDrawable icon = (LayerDrawable) mContext.itemCart.getIcon();
                        Utils.setBadgeCount(mContext, icon, BaseActivity.customerDataShared.getString("cartItems", "0"));
                    }
                }
                if (mobikulCheckoutAddtoCartJSONResponse.getInt("error") == 0 && mobikulCheckoutAddtoCartJSONResponse.has("quoteId")) {
                    BaseActivity.customerDataSharedEditor.putString("quoteId", mobikulCheckoutAddtoCartJSONResponse.getString("quoteId"));
                    BaseActivity.customerDataSharedEditor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }
        } else if (methodName.equals("mobikulCatalogGetcategoryList")) {
            try {
                landingPageResponseObject = new JSONObject(backResult);
                loadMainUI();
            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }

        }
    }

    /**
     * Builds the wishlist request body with storeId (default "1"), the given productId and
     * customerId (default empty). For example, productId "42" with no stored preferences gives
     * storeId "1", productId "42" and customerId "". Returns null if building the JSON throws.
     */
    private String createMobikulCatalogAddtoWishlistJSONData(String productId) {
        JSONObject jo = new JSONObject();
        String s = null;
        try {
            jo.put("storeId", BaseActivity.configShared.getString("storeId", "1"));
            jo.put("productId", productId);
            jo.put("customerId", BaseActivity.customerDataShared.getString("customerId", ""));
            s = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,getActivity());
        }
        return s;
    }

    /**
     * Each entry of "products" is a section with a "title" and a "product_list". Each section is
     * inflated and given a horizontal RecyclerView of cards. A section with an empty list hides
     * both its title and its list, but its view is still added. product_layout is found through
     * the activity rather than the fragment view.
     */
    private void loadFeaturedProduct() {

        Log.d("DEBUG", "loadFeaturedProduct");
        try {
            JSONArray featuredProductsArr = landingPageResponseObject.getJSONArray("products");
            LinearLayout productsLayout = (LinearLayout) getActivity().findViewById(R.id.product_layout);
            Log.d("DEBUG", "featuredProductsArr:" + featuredProductsArr);



            for(int index=0; index<featuredProductsArr.length(); index++) {

                JSONObject productListObject = featuredProductsArr.getJSONObject(index);
                JSONArray productArray = productListObject.getJSONArray("product_list");
                // The view is inflated against productsLayout but not attached, so it gets that
                // parent's layout params and is added explicitly below.
                View childProduct=  inflater.inflate(R.layout.home_page_products_layout_inf, productsLayout, false);
                ((TextView)childProduct.findViewById(R.id.featured_product_name)).setText(productListObject.getString("title"));
                // The section index is passed as tagIndex, so every card records which section it
                // came from.
                if(productArray.length() != 0) {
                    LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    ((RecyclerView) childProduct.findViewById(R.id.feature_product_rv)).setLayoutManager(horizontalLayoutManagaer);
                    ((RecyclerView) childProduct.findViewById(R.id.feature_product_rv)).setAdapter(new MyHorizontalAdapter(mContext, productArray, index));
                }
                else{
                    childProduct.findViewById(R.id.feature_product_rv).setVisibility(View.GONE);
                    childProduct.findViewById(R.id.featured_product_name).setVisibility(View.GONE);
                }

                productsLayout.addView(childProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,getActivity());
        }
    }

    /**
     * Builds a category-list request body. customerId is included only when the user is logged in,
     * storeId and websiteId default to "1", and width is stored as a number. Any exception is
     * swallowed and null is returned.
     */
    private String createMobikulCatalogGetcategoryListJSONData() {
        JSONObject jo = new JSONObject();
        String s = null;
        try {
            // A missing "isLoggedIn" preference counts as a guest, so the body carries no
            // customerId.
            if (BaseActivity.customerDataShared.getBoolean("isLoggedIn", false)) {
                jo.put("customerId", BaseActivity.customerDataShared.getString("customerId", ""));
            }
            jo.put("storeId", BaseActivity.configShared.getString("storeId", "1"));
            jo.put("websiteId", BaseActivity.configShared.getString("websiteId", "1"));
            jo.put("width", MainActivity.screen_width);
            s = jo.toString();
        } catch (Exception e) {
        }
        return s;
    }

    private void shopByCategory() {

    }



    /**
     * Only the subscribe button is registered with this listener, so v is not inspected. The
     * trimmed email must be non-empty and match MainActivity.EMAIL_PATTERN. A failure sets an
     * error on the field; success shows a spinner and submits.
     */
    @Override
    public void onClick(View v) {
            EditText emailField = (EditText) mobikulLandingPageView.findViewById(R.id.news_letter_field);
            String email = emailField.getText().toString().trim();
            Boolean isFormValidated = true;
            // matches("") is true only for the empty string. Because the input is trimmed first,
            // input made only of spaces, such as "   ", also counts as empty.
            if (email.matches("")) {
                emailField.setError(emailField.getHint() + " " + mContext.getResources().getString(R.string.is_require_text));
                isFormValidated = false;
            } else if (!MainActivity.EMAIL_PATTERN.matcher(email).matches()) {
                emailField.setError(mContext.getResources().getString(R.string.enter_valid_email));
                isFormValidated = false;
            }
            if (isFormValidated) {
                // The spinner is indeterminate and cannot be closed by touching outside it, so it
                // stays until a response callback dismisses it.
                progress = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.please_wait), mContext.getResources().getString(R.string.processing_request_response), true);
                progress.setCanceledOnTouchOutside(false);
                onSubscribe(email);
            }

    }

    /**
     * POSTs {"subscribe_email": email} to the subscribe endpoint. The callback dismisses the
     * spinner and hides the keyboard. An "error" key shows a snackbar whose Retry action resubmits
     * the same email; otherwise a confirmation snackbar is built and the field is cleared and
     * unfocused. If building the JSON fails, the error is only printed and the request is still
     * sent.
     */
    void onSubscribe(final String email)
    {
        String url = AppCredential.URL+"subscribe/";
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("subscribe_email",""+email);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new GetVolleyResponse(mContext).getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    //-------- Response Handle  ------------
                    View parentLayout = mobikulLandingPageView.findViewById(R.id.content_frame);
                    // The spinner is dismissed first, so it closes whichever branch follows.
                    progress.dismiss();
                    hideSoftKeyboard(parentLayout);

                    if(response.has("error")){
                        Snackbar sb =  BaseActivity.snackbarObj.getCustomSnackBar(parentLayout,response.getString("message"),BaseActivity.MY_SNACK_DURATION);
                        sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                onSubscribe(email);
                            }
                        });
                    }else{
                        BaseActivity.snackbarObj.getCustomSnackBar(parentLayout,"Congratulations! Your e-mail has been successfully added to our free e-mail updates list ",Snackbar.LENGTH_LONG);
                        ((EditText) mobikulLandingPageView.findViewById(R.id.news_letter_field)).setText(null);
                        mobikulLandingPageView.findViewById(R.id.news_letter_field).clearFocus();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e,getActivity());
                }
            }
        });
    }

    /**
     * Uses the window token of whatever view in the activity has focus. With no focused view, the
     * keyboard is left alone.
     */
    public void hideSoftKeyboard(View v) {
        if (getActivity().getCurrentFocus() != null) {
            // Only hide when a view has focus
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Prefers a response handed over in the launching Intent under "homePageResponse": the key is
     * removed from this Bundle and the UI is built at once. Otherwise content_frame is hidden and
     * the homepage is fetched; getHomepageData's callback shows it again.
     */
    private void getDataFromExtras() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null && extras.containsKey("homePageResponse")) {
            String mainResponseAsString = extras.getString("homePageResponse");
            Log.e("DEBUG", "mainResponseAsString" + mainResponseAsString);
            Log.e("DEBUG", "getDataFromExtras");
            try {
                // A parse failure here is only reported. loadMainUI never runs, so the progress
                // bar from init stays visible.
                landingPageResponseObject = new JSONObject(mainResponseAsString);
                extras.remove("homePageResponse");
                loadMainUI();
            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }
        } else {
            mobikulLandingPageView.findViewById(R.id.content_frame).setVisibility(View.GONE);
            getCatalogDataFromApi();
        }
    }

    /**
     * Empties the featured-product container when that field is set and always clears dot_group.
     * Any exception is reported to the tracker instead of stopping init.
     */
    private void resetData() {
        try {
            if(featuredProductLayout!=null){
                featuredProductLayout.removeAllViews();
            }
            ((ViewGroup) mobikulLandingPageView.findViewById(R.id.dot_group)).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e,getActivity());
        }
    }

    /**
     * Records the selected page for RemindTask and repaints the dots so that only the selected one
     * is focused. For example, with three banners, selecting page 1 focuses dot 1 and unfocuses
     * dots 0 and 2.
     */
    public class DetailOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPage;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage=position;
            for(int i=0;i<imageUrls.length;i++){
                if(i==position){
                    dotList[i].setBackgroundResource(R.drawable.dot_icon_focused);
                }else{
                    dotList[i].setBackgroundResource(R.drawable.dot_icon_unfocused);
                }
            }
        }

        /**
         * Returns 0 until the first selection, since the int field starts at zero.
         */
        public int getCurrentPage(){
            return currentPage;
        }
    }

    /**
     * Supplies one banner page per URL. A tap on a page is routed through the parallel banner
     * arrays using the page position. saveState returns null, so the pager keeps no adapter state
     * across recreation.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;

        ImagePagerAdapter(String[] images) {
            this.images = images;
        }

        /**
         * object is the layout returned by instantiateItem, so removing it takes exactly that page
         * off the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public int getCount() {
            return images.length;
        }

        /**
         * Inflates a banner page with no parent and adds it to the pager at child index 0. The
         * returned view is the page key that isViewFromObject and destroyItem use.
         */
        @Override
        public Object instantiateItem(View view, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_view_pager_banner, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Type "P" opens a product and type "C" opens a category. An id of "0", or any
                    // other type, makes the banner not clickable.
                    if(bannerType[position].equals("P")){
                        intent =new Intent(mContext,ViewProductSimple.class);
                        intent.putExtra("idOfProduct",bannerId[position]);
                        intent.putExtra("nameOfProduct",nameOfBanner[position]);
                    }
                    if(bannerType[position].equals("C")){
                        intent =new Intent(mContext,CategoryActivity.class);
                        intent.putExtra("ID",bannerId[position]);
                        intent.putExtra("CATEGORY_NAME",nameOfBanner[position]);

                    }
                    if(intent != null && !bannerId[position].equals("0")){
                        startActivity(intent);
                    }

                }
            });
            // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of it, so
            // each time a page is created its image is loaded again. The placeholder shows until
            // it arrives.
            Picasso.with(mContext)
                    .load(images[position])
                              .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.placeholder)
                    .into(imageView);

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * The page's key object is its own view, so identity with the child view is the test.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    /**
     * Binds one card per product in a section's product_list. tagIndex is the section index, set
     * as the tag of each card's root view. A tap on the image or the name opens ViewProductSimple
     * with that product's "product_id" and "product" name.
     */
    public class MyHorizontalAdapter extends RecyclerView.Adapter<MyHorizontalAdapter.MyViewHolder> {

        private final JSONArray productArray;
        private final Context context;
        private final int tagIndex;

        public MyHorizontalAdapter(Context context, JSONArray productArray, int tagIndex) {
            this.context=context;
            this.productArray = productArray;
            this.tagIndex = tagIndex;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.gridhome, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                // The card root carries the section index, while the image and name carry the
                // position within the section.
                holder.child.setTag(this.tagIndex);
                RelativeLayout.LayoutParams productImageLayoutparams = (RelativeLayout.LayoutParams) holder.productImageLayout.getLayoutParams();
                // The image area is a square with a side of screen_width / 2.5. For example, 1080
                // gives 432 px, so about two and a half cards fit across the screen.
                productImageLayoutparams.width = (int)(MainActivity.screen_width / 2.5);
                productImageLayoutparams.height = (int)(MainActivity.screen_width / 2.5);
                holder.productImageLayout.setLayoutParams(productImageLayoutparams);
                // Converts 12 dp to pixels; at a density of 3.0 this gives 36 px of side and
                // bottom padding.
                int padding = (int) (12 * getResources().getDisplayMetrics().density);
                holder.productInfoLayout.setPadding(padding,0,padding,padding);
                JSONObject eachProduct = productArray.getJSONObject(position);
                // The tag has the form "position/0". The click handlers split it on "/" and use
                // the first part as the product index, so position 4 becomes "4/0" and then
                // product 4.
                String tagString = position + "/" + 0;
                holder.productImage.setTag(tagString);
                holder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the tag or the product JSON cannot be read, the error is reported and
                        // ViewProductSimple still starts, without the product extras.
                        String[] indexFlagPair = ((String) v.getTag()).split("/");
                        Intent intent = new Intent(mContext, ViewProductSimple.class);
                        try {
                            intent.putExtra("idOfProduct", productArray.getJSONObject(Integer.parseInt(indexFlagPair[0])).getString("product_id"));
                            intent.putExtra("nameOfProduct", productArray.getJSONObject(Integer.parseInt(indexFlagPair[0])).getString("product"));
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            BaseActivity.trackerObject.trackException(e,getActivity());
                        }
                        startActivity(intent);
                    }
                });
                holder.productName.setTag(tagString);
                holder.productName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] indexFlagPair = ((String) v.getTag()).split("/");
                        Intent intent = new Intent(context, ViewProductSimple.class);
                        try {
                            intent.putExtra("idOfProduct", productArray.getJSONObject(Integer.parseInt(indexFlagPair[0])).getString("product_id"));
                            intent.putExtra("nameOfProduct", productArray.getJSONObject(Integer.parseInt(indexFlagPair[0])).getString("product"));
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            BaseActivity.trackerObject.trackException(e,getActivity());
                        }
                        startActivity(intent);
                    }
                });
                holder.price.setVisibility(View.GONE);
                // The third layer of the rating bar's progress drawable is tinted with the accent
                // colour using SRC_ATOP.
                LayerDrawable layerDrawable = (LayerDrawable) holder.ratingBar.getProgressDrawable();
                Drawable typeDrawable = layerDrawable.getDrawable(2);
                int color = getResources().getColor(R.color.accent_color);
                typeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                holder.newPrice.setSingleLine(false);
                holder.productName.setText(Html.fromHtml(eachProduct.getString("product")));
                // A list_price of "0", compared without case, means there is no original price:
                // only the current price shows, with a trailing newline that adds an extra line of
                // text. Any other value shows the formatted list price struck through next to it.
                if (!eachProduct.getString("list_price").equalsIgnoreCase("0")) {
                    holder.newPrice.setText(eachProduct.getString("formatprice"));
                    holder.price.setText(eachProduct.getString("formatlist_price"));
                    // The strike-through flag is added to newPrice's paint flags, and the result
                    // is applied to the price view.
                    holder.price.setPaintFlags(holder.newPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.price.setVisibility(View.VISIBLE);
                } else {
                    holder.newPrice.setText(eachProduct.getString("formatprice") + "\n");
                }
                // An empty first image URL skips loading. A missing "images" array throws a
                // JSONException, which is only printed, and the rest of that card's binding is
                // skipped.
                if (!eachProduct.getJSONArray("images").getString(0).equalsIgnoreCase("")) {
                    Picasso.with(mContext)
                            .load(eachProduct.getJSONArray("images").getString(0))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.drawable.placeholder)
                            .into(holder.productImage);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return productArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout productImageLayout;
            RelativeLayout productInfoLayout;
            public TextView productName,newPrice,price;
            public ImageView productImage;
            public RatingBar ratingBar;
            public View child;

            public MyViewHolder(View v) {
                super(v);
                productName = (TextView) v.findViewById(R.id.productName);
                newPrice = (TextView) v.findViewById(R.id.newPrice);
                price = (TextView) v.findViewById(R.id.price);
                productImage = (ImageView) v.findViewById(R.id.productImage);
                ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
                child = v;
                productImageLayout = (RelativeLayout) v.findViewById(R.id.productImageLayout);
                productInfoLayout = (RelativeLayout) v.findViewById(R.id.relative);
            }
        }
    }



    /**
     * Each timer tick moves to the UI thread and advances the banner pager by one from the
     * listener's current page, wrapping from the last banner to the first. Because it reads the
     * listener rather than its own counter, a manual swipe changes where the next automatic step
     * starts. With three banners, page 0 goes to 1, then to 2, then back to 0.
     */
    class RemindTask extends TimerTask {

        private int page;
        int nextPage = 0;
        int noOfBanners;

        RemindTask(int noOfBanners){
            this.noOfBanners=noOfBanners;
        }
        @Override
        public void run() {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // page comes from the listener, so it is always the page the user last saw,
                    // whether it was reached by a swipe or by a tick.
                    page=listener.getCurrentPage();
                    nextPage=page+1;
                    // On the first tick nextPage stays equal to page, usually 0, so the pager
                    // remains on its first banner for a full period before moving.
                    if(firstTime){
                        nextPage = page;
                        firstTime=false;
                    }

                    // When page is the last index of imageUrls, the pager returns to page 0;
                    // otherwise it moves to nextPage. For example, with three banners, page 2
                    // leads to page 0.
                    if(page>noOfBanners){
                        timer.cancel();
                    }
                    else if(page == imageUrls.length-1)
                        pager.setCurrentItem(0);
                    else
                        pager.setCurrentItem(nextPage);
                }
            });
        }
    }
}
