/*
 * Shows a product's reviews, passed in the launching intent as a JSON array string, by building
 * one block of views per review inside reviewLayout, and lets the user send a new review through a
 * dialog opened by the floating button. The "type" extra decides whether each listed review shows
 * its comment, its rating or both, while the dialog reads the same kind of setting from
 * ViewProductSimple.mainObject. Submitting checks the form, shows a progress dialog and sends a
 * PUT for the current product. The reply callback then closes both dialogs and shows the server
 * message in a snackbar. The field currentRating carries the chosen stars from the dialog's
 * listener to the submit step.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllReviews extends BaseActivity {

    protected LinearLayout reviewLayout;
    /**
     * Starts empty, so when the "reviewlist" extra is missing or cannot be parsed, createReview(0)
     * adds nothing.
     */
    private JSONArray reviewList = new JSONArray();
    private String type;
    private String currentRating;
    private Bundle extras;
    private JSONObject response;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        /*Initiating Tool bar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reviewLayout = (LinearLayout) findViewById(R.id.review_layout);

        /*Get The Data from Intent*/
        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("reviewlist")) {
                try {
                    // Text that is not a valid JSON array throws here and leaves the empty array
                    // in place.
                    reviewList = new JSONArray(extras.getString("reviewlist"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (extras.containsKey("type")) {
                type = extras.getString("type");
            }
        }


        /*Initiating Fab button*/
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });


        /*Calling review Function */
        createReview(reviewList.length());
    }


    /**
     * Process Review and show on Screen
     *
     * @param reviewLength number of reviews to show
     */
    public void createReview(int reviewLength) {
        try {
            // Any failure inside the loop jumps to the catch below and ends it, so reviews already
            // added stay on screen and later ones are dropped.
            for (int count = 0; count < reviewLength; count++) {
                JSONObject reviewListAttributes = reviewList.getJSONObject(count);

                final TextView title = new TextView(this);
                final TextView details = new TextView(this);
                final TextView reviewOn = new TextView(this);
                // "name" and "timestamp" are required, because getString throws when a key is
                // absent, while "message" and "rating_value" are optional.
                title.setText(reviewListAttributes.getString("name"));
                title.setTextSize(15.0F);
                title.setTypeface(null, Typeface.BOLD_ITALIC);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                if (reviewListAttributes.has("message")) {
                    details.setText(reviewListAttributes.getString("message"));
                }
                details.setPadding(10, 3, 0, 0);
                reviewOn.setText(reviewListAttributes.getString("timestamp"));
                reviewOn.setTypeface(null, Typeface.ITALIC);
                reviewOn.setPadding(10, 3, 0, 16);

                reviewLayout.addView(title);
                RatingBar ratePoints1 = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);

                // Tints the third layer of the small rating bar's star drawable with the accent
                // colour.
                LayerDrawable stars = (LayerDrawable) ratePoints1.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ratePoints1.setLayoutParams(params);
                ratePoints1.setPadding(10, 5, 0, 5);

                if (reviewListAttributes.has("rating_value")) {
                    // An empty value is skipped so parseFloat never gets "". For example, "3.5"
                    // shows three and a half stars, while text that is not a number throws and
                    // ends the loop.
                    if (!reviewListAttributes.getString("rating_value").equalsIgnoreCase(""))
                        ratePoints1.setRating(Float.parseFloat(reviewListAttributes.getString("rating_value")));
                }
                // Case-insensitive: "C" shows only the comment, "R" only the stars, and any other
                // value shows both, comment first.
                if (type.equalsIgnoreCase("C")) {
                    reviewLayout.addView(details);
                } else if (type.equalsIgnoreCase("R")) {
                    reviewLayout.addView(ratePoints1);

                } else {
                    reviewLayout.addView(details);
                    reviewLayout.addView(ratePoints1);
                }
                reviewLayout.setPadding(2, 2, 2, 2);

                // Each review block ends with its timestamp and then a full-width grey divider 5
                // pixels high, added in that order below.
                View v = new View(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
                v.setLayoutParams(layoutParams);
                v.setBackgroundColor(Color.parseColor("#B3B3B3"));

                reviewLayout.addView(reviewOn);
                reviewLayout.addView(v);

            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Custom Dialog to get the review
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_review_dialog);
        // The dialog hides the rating section for comment type "C" and the comment section for
        // "R". It keeps both when the type is anything else or when there is no "comments" key.
        if (ViewProductSimple.mainObject.has("comments")){
            try {
                if (ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("C")){
                    dialog.findViewById(R.id.ratingLayout).setVisibility(View.GONE);
                }else if (ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("R")){
                    dialog.findViewById(R.id.cmtLayout).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.show();

        RatingBar ratePoints = (RatingBar) dialog.findViewById(R.id.review_rating_bar);
        // A step of 1 gives whole stars, so currentRating becomes text such as "4.0". It stays
        // null until the user touches the bar of this dialog.
        ratePoints.setStepSize(1);
        // Reset on every opening, so a rating chosen in an earlier dialog is not sent again.
        currentRating = null;
        ratePoints.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                currentRating = "" + v;
            }
        });

        TextView dialogButton = (TextView) dialog.findViewById(R.id.btn_cancel);
        dialog.setTitle(null);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView dialogButtonOk = (TextView) dialog.findViewById(R.id.btn_apply);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReviewSubmit(dialog);
            }
        });
    }

    /**
     * The name is always required. The comment is required only when a "comments" entry exists and
     * its type is not "R", and the rating is never checked. Failed fields get error text and the
     * dialog stays open.
     */
    public void onReviewSubmit(Dialog dialog) {
        EditText userNameET = (EditText) dialog.findViewById(R.id.user_name);
        String userName = userNameET.getText().toString();
        EditText cmtET = (EditText) dialog.findViewById(R.id.cmt);
        String cmt = cmtET.getText().toString();
        boolean isFormValidated = true;

        // matches("") is true only for an empty string, so a name of spaces passes.
        if (userName.matches("")) {
            userNameET.setError(userNameET.getHint() + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        }
        if (ViewProductSimple.mainObject.has("comments")){
            try {
                if (!ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("R")) {
                    if (cmt.matches("")){
                        cmtET.setError("Your Comment"+" "+ getResources().getString(R.string.is_require_text));
                        isFormValidated = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isFormValidated) {
            // Kept in a field so the network callback can dismiss it. A touch outside does not
            // close it.
            progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
            progress.setCanceledOnTouchOutside(false);
            submitYourReview(dialog, userName, cmt, currentRating);
        }
    }


    /**
     * Sends the body {"review_data": {name, message, rating_value, and user_id when logged in}}.
     * org.json's put removes a key given null, so rating_value is left out if the user never
     * touched the stars.
     */
    private void submitYourReview(final Dialog dialog, String username, String cmt, String rating) {

        // The address is the shared API base followed by "Extendedproducts/" and the id of the
        // product currently being viewed.
        String url = AppCredential.URL + "Extendedproducts/" + ViewProductSimple.productId;

        JSONObject mainjson = new JSONObject();
        JSONObject mainObject = new JSONObject();

        try {
            mainjson.put("name", username);
            mainjson.put("message", cmt);
            mainjson.put("rating_value",rating);
            SharedPreferences shared = getSharedPreferences("customerData", MODE_PRIVATE);
            Boolean isLoggedIn = shared.getBoolean("isLoggedIn", false);
            // The customer id is added only for a logged-in customer. If the stored id is missing,
            // an empty string is sent.
            if (isLoggedIn){
                mainjson.put("user_id",shared.getString("customerId",""));
            }
            mainObject.put("review_data",mainjson);
            Log.d("main", "" + mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new GetVolleyResponse(this).getResponse(Request.Method.PUT, url, mainObject, new GetVolleyResponse.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The dismissals come after parsing, so a reply that is not JSON leaves both
                    // dialogs open and is passed to the tracker.
                    response = new JSONObject(result);
                    dialog.dismiss();
                    progress.dismiss();
                    Log.d("res", "" + response);
                    // An error reply shows "msg" if present and "message" otherwise. A reply
                    // without an error shows "msg" when it has one and nothing otherwise.
                    if (response.has("error")) {
                        if(response.has("msg")){
                            snackbarObj.getCustomSnackBar(reviewLayout, response.getString("msg"), Snackbar.LENGTH_LONG);
                        }else{
                            snackbarObj.getCustomSnackBar(reviewLayout, response.getString("message"), Snackbar.LENGTH_LONG);
                        }
                    } else if (response.has("msg")) {
                        snackbarObj.getCustomSnackBar(reviewLayout, response.getString("msg"), Snackbar.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e,AllReviews.this);
                }
            }
        });

    }

}
