/*
 * Builds a product's review screen: a product header from the intent extras, a table of overall
 * ratings, the list of existing reviews and a rating form. Each builder reads a JSON field that
 * must be filled before it is called: ratingData for createRating, reviewList for createReview,
 * and ratingFormData with ratingBoxLabels for createForm. Each builder appends views to a
 * container from the layout. The form records the chosen option value and the rating id for each
 * star bar in two parallel arrays indexed by bar position.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends BaseActivity {
    Object response = null;
    private static String URL;
    private static String NAMESPACE;
    static String soapUserName;
    static String soapPassword;
    static int websiteId = 1;
    String productId;
    Object mainResponse = null;
    protected ProgressDialog saveReviewProgress;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private ProgressBar spinner;
    String productName, productURL;
    LinearLayout ReviewsContainer;
    TableRow tableLayout;
    TableLayout productRatingContainer;
    /**
     * Index x holds the star bar for ratingData entry x, and ratingLabels[x] holds its label.
     */
    RatingBar[] ratePoints;
    TextView[] ratingLabels;
    /**
     * Rating aspect names in form order. createForm gives each star bar one of these names and
     * matches it against the "name" of ratingFormData entries.
     */
    ArrayList<String> ratingBoxLabels;
    /**
     * Option value chosen on each form star bar, or "0" when the bar is unrated; the bars'
     * listeners fill it.
     */
    String[] userReviewRating;
    /**
     * Rating id for each form bar, set only once the user has changed that bar.
     */
    String[] userReviewRatingID;
    TextView firstReview;
    JSONArray reviewList;
    LinearLayout reviewLayout;
    private JSONArray ratingFormData;
    JSONArray ratingData;
    SharedPreferences configShared;
    protected JSONObject userInputResponseJSON;
    static String check;
    public SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_review);
        configShared = this.getSharedPreferences("configureView", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.back);
        // The product id, image URL, name and price all come from the launching intent.
        productId = getIntent().getStringExtra("productId");
        productURL = getIntent().getStringExtra("productURL");
        productName = getIntent().getStringExtra("productName");
        String productPrice = getIntent().getStringExtra("productPrice");
        TextView pName = (TextView) findViewById(R.id.productName);
        pName.setText(productName);
        ImageView img = (ImageView) findViewById(R.id.imageView2);
        Picasso.with(this).load(productURL).into(img);
        firstReview = (TextView) findViewById(R.id.firstReview);
        // Both review areas start hidden.
        firstReview.setVisibility(View.GONE);
        ReviewsContainer = (LinearLayout) findViewById(R.id.allReviewsContainer);
        ReviewsContainer.setVisibility(View.GONE);
        reviewLayout = (LinearLayout) findViewById(R.id.reviewLayout);
        TextView priceView = (TextView) findViewById(R.id.productPrice);
        priceView.setText(getResources().getString(R.string.price_)+productPrice);




    }

    /**
     * Builds one table row per overall rating: the "ratingCode" label beside a small star bar set
     * from "ratingValue". The value is parsed as a float, so "3.5" shows three and a half stars.
     * ratingData must hold at least RatingLength entries. The first bad entry is logged and ends
     * the loop, and rows already added stay.
     */
    void createRating(int RatingLength) {
        ratingLabels = new TextView[RatingLength];
        ratePoints = new RatingBar[RatingLength];
        productRatingContainer = (TableLayout) findViewById(R.id.productRatingContainer);
        for (int x = 0; x < RatingLength; x++) {
            try {
                JSONObject ratingCodeAndValue = ratingData.getJSONObject(x);

                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                ratingLabels[x] = new TextView(this);
                ratePoints[x] = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
                ratingLabels[x].setText(ratingCodeAndValue.getString("ratingCode"));
                ratePoints[x].setRating(Float.parseFloat(ratingCodeAndValue.getString("ratingValue")));
                tableRow.addView(ratingLabels[x]);
                tableRow.addView(ratePoints[x]);
                LayerDrawable stars = (LayerDrawable) ratePoints[x].getProgressDrawable();
                // Tints layer 2 of the star drawable; createReview and createForm apply the same
                // tint.
                stars.getDrawable(2).setColorFilter(Color.parseColor("#FCAE24"), PorterDuff.Mode.SRC_ATOP);
                productRatingContainer.addView(tableRow);
            } catch (Exception e) {
                Log.d("ErrorRating", e.toString());
                break;
            }
        }
    }

    /**
     * Returns a full-width horizontal divider 2 pixels high.
     */
    public View line() {
        View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        v.setBackgroundColor(Color.parseColor("#9B9B9B"));
        return v;
    }

    /**
     * For each of the first reviewLength entries of reviewList, appends the title, the details, a
     * table of per-aspect star ratings, then the reviewer and the date, in that vertical order.
     * The loop stops at the first error. A review with no ratings array adds nothing, because that
     * array is read before any view is added. A bad rating value partway through leaves a partial
     * review.
     */
    public void createReview(int reviewLength) {
        TextView title, details, label;
        TextView reviewBy, reviewOn;
        JSONArray ratings;

        for (int i = 0; i < reviewLength; i++) {
            try {
                JSONObject reviewListAttributes = reviewList.getJSONObject(i);
                title = new TextView(this);
                details = new TextView(this);
                reviewBy = new TextView(this);
                reviewOn = new TextView(this);
                title.setText(reviewListAttributes.getString("title"));
                title.setTextSize(18f);
                title.setTypeface(null, Typeface.BOLD);
                title.setPadding(0, 5, 5, 5);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                details.setText(reviewListAttributes.getString("details"));
                details.setTypeface(null, Typeface.ITALIC);
                reviewBy.setText(reviewListAttributes.getString("reviewBy"));
                reviewBy.setTextSize(14f);
                reviewBy.setTypeface(null, Typeface.BOLD_ITALIC);
                reviewOn.setText(reviewListAttributes.getString("reviewOn"));
                reviewOn.setPadding(0, 3, 0, 4);
                ratings = reviewListAttributes.getJSONArray("ratings");
                reviewLayout.addView(title);
                reviewLayout.addView(details);

                TableLayout tableLayout = new TableLayout(this);
                TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tableLayout.setLayoutParams(tableParams);
                reviewLayout.addView(tableLayout);
                // Each inner rating becomes a label and a small star bar, with "value" parsed as a
                // float.
                for (int j = 0; j < ratings.length(); j++) {
                    TableRow tableRow = new TableRow(this);
                    JSONObject ratingAttributes = ratings.getJSONObject(j);
                    label = new TextView(this);
                    RatingBar ratePoints1 = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
                    label.setText(ratingAttributes.getString("label"));
                    LayerDrawable stars = (LayerDrawable) ratePoints1.getProgressDrawable();
                    stars.getDrawable(2).setColorFilter(Color.parseColor("#FCAE24"), PorterDuff.Mode.SRC_ATOP);
                    label.setPadding(0, 0, 10, 0);
                    ratePoints1.setRating(Float.parseFloat(ratingAttributes.getString("value")));
                    tableRow.addView(label);
                    tableRow.addView(ratePoints1);
                    tableLayout.addView(tableRow);
                }
                reviewLayout.addView(reviewBy);
                reviewLayout.addView(reviewOn);


            } catch (Exception e) {
                Log.d("Error1111", e.toString());
                break;
            }
        }
    }

    /**
     * Fills the form. It marks the three text field labels as required and prefills the nickname
     * from the stored "customerName", which is empty if absent. It then adds one labelled star bar
     * for each aspect in ratingBoxLabels; that list must have at least RatingLength entries.
     */
    private void createForm(int RatingLength) {
        LinearLayout formLayout = (LinearLayout) findViewById(R.id.formLayout);
        TextView review_detail = (TextView) findViewById(R.id.review_detail);
        TextView review_title = (TextView) findViewById(R.id.review_title);
        TextView review_nickname = (TextView) findViewById(R.id.review_nickname);

        // Wraps the label's current text in bold and appends a red asterisk through Html.fromHtml.
        review_detail.setText(Html.fromHtml("<B>" + review_detail.getText().toString() + "</B>" + "<font color=#FF2107>*</font>"));
        review_title.setText(Html.fromHtml("<B>" + review_title.getText().toString() + "</B>" + "<font color=#FF2107>*</font>"));
        review_nickname.setText(Html.fromHtml("<B>" + review_nickname.getText().toString() + "</B>" + "<font color=#FF2107>*</font>"));

        SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
        EditText nicknameField = (EditText) findViewById(R.id.nicknameField);
        nicknameField.setText(customerDataShared.getString("customerName", ""));

        // Both arrays are sized to RatingLength and recreated on every call. Each value starts at
        // "0", so a bar the user never touches stays "0" and its id stays null.
        userReviewRating = new String[RatingLength];
        userReviewRatingID = new String[RatingLength];
        for (int i = 0; i < RatingLength; i++) {
            try {
                userReviewRating[i] = "0";
                TextView ratingLabels = new TextView(this);
                RatingBar ratePoints = new RatingBar(this);
                // Whole-star steps keep the rating an integer, which the listener turns straight
                // into an array index.
                ratePoints.setStepSize(1);
                LayerDrawable stars = (LayerDrawable) ratePoints.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.parseColor("#FCAE24"), PorterDuff.Mode.SRC_ATOP);
                // Tags run "RatingBar0", "RatingBar1" and so on, so each bar can be found by its
                // position.
                ratePoints.setTag("RatingBar" + i);

                ratingLabels.setText(ratingBoxLabels.get(i));
                ratingLabels.setTypeface(null, Typeface.BOLD);
                ratingLabels.setTextSize(15f);
                ratePoints.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                final int position = i;
                ratePoints.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                        // map the star count to the matching option value of this rating
                        for (int x = 0; x < ratingFormData.length(); x++) {
                            try {
                                JSONObject ratingFormDataObj = ratingFormData.getJSONObject(x);
                                // Matches the form entry by name against this bar's label, so
                                // ratingBoxLabels need not follow the order of ratingFormData.
                                if (ratingFormDataObj.getString("name").equals(ratingBoxLabels.get(position))) {
                                    userReviewRatingID[position] = ratingFormDataObj.getString("id");
                                    // A count of n stars picks values[n - 1], so 4 stars stores
                                    // the fourth option value. Clearing the bar to zero stars
                                    // stores "0" again.
                                    if (rating != 0) {
                                        userReviewRating[position] = ratingFormDataObj.getJSONArray("values").getString((int) rating - 1);
                                    } else {
                                        userReviewRating[position] = "0";
                                    }
                                }

                            } catch (JSONException e) {
                                Log.d("Exception in create form onRatingChanged", e.getMessage());
                                e.printStackTrace();
                                trackException(e, ReviewActivity.this);
                            }
                        }
                    }
                });
                formLayout.addView(ratingLabels);
                formLayout.addView(ratePoints);
            } catch (Exception e) {
                // The first failure stops any further bars from being added; bars already added
                // stay.
                Log.d("Error111", e.toString());
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
