/*
 * Shows a product's reviews in a fragment, built from a JSON array string, and lets the user post
 * a new review through a dialog. onCreateView parses the string into reviewList. Any string other
 * than exactly "[]" inflates the review layout, and createReview appends views for each entry.
 * Exactly "[]" shows a single prompt whose click calls showDialog. The dialog's apply button runs
 * onReviewSubmit, which validates the form and shows a progress dialog before submitYourReview
 * sends a PUT request. The dialog and the request read the comment type and product id from static
 * fields of ViewProductSimple, not from this fragment's type.
 */
package com.lorvilia.mobikul_cs_cart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The argument constructor sets review, mainObject, reviewArray and type, and keeps review and type
 * as the fragment's arguments. An instance that the system makes again with the no-argument
 * constructor takes those two back from its arguments; its mainObject and reviewArray stay null.
 */
@SuppressLint("ValidFragment")
public class ReviewsTab extends Fragment {
    /**
     * Text form of the star value picked in the dialog, passed unchanged to submitYourReview as
     * "rating_value".
     */
    private String currentRating = "0";
    /**
     * Root view returned by onCreateView; it also anchors the snackbars shown after a submit.
     */
    private View convertView;
    private JSONObject response;
    /**
     * Container that createReview appends to; it is only looked up when review is not "[]".
     */
    protected LinearLayout reviewLayout;
    String review;
    JSONObject mainObject;
    JSONArray reviewArray;
    /**
     * Parsed form of review. If parsing fails it is not assigned, and the length call below then
     * throws into the outer catch.
     */
    private JSONArray reviewList;
    /**
     * Assigned in onReviewSubmit before the request starts, because the response callback
     * dismisses it.
     */
    private ProgressDialog progress;
    /**
     * "C" shows only comments for each entry, "R" only ratings, and any other value both; the
     * comparison ignores case.
     */
    private String type;

    public ReviewsTab() {
    }

    @SuppressLint("ValidFragment")
    public ReviewsTab(String review, JSONObject mainObject, JSONArray reviewArray, String type) {
        this.review = review;
        this.mainObject = mainObject;
        this.reviewArray = reviewArray;
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("review", review);
        arguments.putString("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared first so that an exception thrown before either inflate makes this method return
        // null, not a view from an earlier call.
        convertView = null;
        // Arguments take priority over constructor values, and they are the only source for an
        // instance rebuilt with the no-argument constructor.
        if (getArguments() != null) {
            review = getArguments().getString("review");
            type = getArguments().getString("type");
        }
        try {

            try {
                // A malformed string is logged and reported to the tracker, and the method carries
                // on.
                reviewList = new JSONArray(review);
                Log.d("reviews--->", reviewList + "");

            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e, getActivity());
            }
            // The test is on the raw text, so "[ ]" or "[\n]" takes this branch, parses to zero
            // entries, and ends in the else below. A null review throws here into the outer catch.
            if (!review.equals("[]")) {
                convertView = inflater.inflate(R.layout.activity_reviews_tab, null);
                convertView.setTag("review_in_product_desc_elv");


                reviewLayout = (LinearLayout) convertView.findViewById(R.id.reviewLayout);

                // Passes the unparsed review string and the type on to AllReviews.
                convertView.findViewById(R.id.tv_review).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), AllReviews.class);
                        i.putExtra("reviewlist", review);
                        i.putExtra("type", type);
                        startActivity(i);
                    }
                });

                TextView mFirstReviewTv = (TextView) convertView.findViewById(R.id.firstReview);
                // createReview is handed the full length, so every entry is rendered in order
                // until one fails.
                if (reviewList.length() != 0) {
                    createReview(reviewList.length());
                } else {
                    // A parsed but empty array hides the list and the total, and shows the
                    // firstReview text instead.
                    reviewLayout.setVisibility(View.GONE);

                    mFirstReviewTv.setVisibility(View.VISIBLE);
                    TextView totalReviews = (TextView) convertView.findViewById(R.id.totalReviews);
                    totalReviews.setVisibility(View.GONE);
                    TextView reviewText = (TextView) convertView.findViewById(R.id.ownReview);
                    reviewText.setTextSize(13);
                    mFirstReviewTv.setTextColor(Color.parseColor("#3399cc"));
                }
            } else {
                // The "[]" case reuses a one-text-view list item layout as a clickable prompt.
                convertView = inflater.inflate(R.layout.item_category_drawer_list, null);
                final TextView txtListChild = (TextView) convertView
                        .findViewById(R.id.category_item_list);
                txtListChild.setTag("first_review");
                txtListChild.setGravity(Gravity.NO_GRAVITY);

                txtListChild.setText(R.string.be_the_first_to_review_this_product);
                txtListChild.setClickable(true);

                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog();

                    }
                });

                txtListChild.setTextColor(Color.parseColor("#3399cc"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e, getActivity());
        }
        return convertView;
    }


    /**
     * For each entry, appends the reviewer name, then a comment and/or a rating bar depending on
     * type, then the timestamp. reviewLayout must already be inflated. A missing "name" or
     * "timestamp", or a rating that is not numeric, throws into the catch.
     */
    public void createReview(int reviewLength) {
        for (int i = 0; i < reviewLength; i++) {
            try {
                JSONObject reviewObject = reviewList.getJSONObject(i);


                TextView user_text = new TextView(getActivity());
                TextView tv = new TextView(getActivity());
                TextView dateTV = new TextView(getActivity());

                user_text.setText(reviewObject.getString("name"));
                user_text.setTextSize(15);
                user_text.setTypeface(null, Typeface.BOLD_ITALIC);
                // ORs the underline flag onto the current flags so the existing paint flags are
                // kept.
                user_text.setPaintFlags(user_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


                // Without "message" the view stays empty, but it is still added when the type is
                // "C" or neither letter.
                if (reviewObject.has("message")) {
                    tv.setText(reviewObject.getString("message"));
                }

                dateTV.setText(reviewObject.getString("timestamp"));
                dateTV.setTypeface(null, Typeface.ITALIC);
                dateTV.setPadding(0, 3, 0, 4);

                reviewLayout.addView(user_text);
                RatingBar ratePoints1 = new RatingBar(getActivity(), null, android.R.attr.ratingBarStyleSmall);
                LayerDrawable stars = (LayerDrawable) ratePoints1.getProgressDrawable();
                // Tints layer 2 of the bar's layered drawable with the accent colour. SRC_ATOP
                // keeps the star shapes and replaces their colour.
                stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.accent_color), PorterDuff.Mode.SRC_ATOP);
                RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ratePoints1.setLayoutParams(ratingParams);
                ratePoints1.setPadding(0, 5, 0, 5);
                // An absent or empty rating leaves the bar at zero stars. For example, "4" parses
                // to 4.0, which fills four stars.
                if (reviewObject.has("rating_value") && !reviewObject.getString("rating_value").equalsIgnoreCase("")) {
                    ratePoints1.setRating(Float.parseFloat(reviewObject.getString("rating_value")));
                }
                if (type.equalsIgnoreCase("C"))
                    reviewLayout.addView(tv);
                else if (type.equalsIgnoreCase("R")) {
                    reviewLayout.addView(ratePoints1);
                } else {
                    reviewLayout.addView(tv);
                    reviewLayout.addView(ratePoints1);
                }
                reviewLayout.setPadding(2, 2, 2, 2);
                reviewLayout.addView(dateTV);
            } catch (Exception e) {
                Log.d("Error", e.toString());
                e.printStackTrace();
                // stop adding reviews after the first broken entry
                break;
            }
        }
    }

    public void showDialog() {
        {
            // A fresh dialog is built on every call; the only state shared with earlier calls is
            // currentRating, which is reset below.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_review_dialog);

            // A "C" comment type hides the rating section and "R" hides the comment section. Any
            // other value, a missing "comments" key, or a JSON error leaves both visible.
            if (ViewProductSimple.mainObject.has("comments")) {
                try {
                    if (ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("C"))
                        dialog.findViewById(R.id.ratingLayout).setVisibility(View.GONE);

                    else if (ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("R")) {
                        dialog.findViewById(R.id.cmtLayout).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            dialog.show();
            final RatingBar ratePoints = (RatingBar) dialog.findViewById(R.id.review_rating_bar);
            // Whole stars only. currentRating holds the float as text, e.g. "4.0", and stays "0"
            // if the bar of this dialog is never touched.
            ratePoints.setStepSize(1);
            currentRating = "0";
            // For example, picking three stars stores "3.0".
            ratePoints.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    currentRating = rating + "";
                }
            });

            TextView dialogButton = (TextView) dialog.findViewById(R.id.btn_cancel);
            dialog.setTitle(null);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is passed on so onReviewSubmit can read its fields and the response
            // callback can dismiss it.
            TextView applyBtn = (TextView) dialog.findViewById(R.id.btn_apply);
            applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReviewSubmit(dialog);
                }
            });
        }
    }

    /**
     * The name is always required. The comment is required unless the product's comment type is
     * "R"; with no "comments" key it is never required. The rating is not checked, so "0" can be
     * sent.
     */
    public void onReviewSubmit(Dialog dialog) {
        EditText userNameET = (EditText) dialog.findViewById(R.id.user_name);
        String userName = userNameET.getText().toString();
        EditText cmtET = (EditText) dialog.findViewById(R.id.cmt);
        String cmt = cmtET.getText().toString();
        Boolean isFormValidated = true;

        // matches("") is true only for an empty string, so a name of "  " passes.
        if (userName.matches("")) {
            // The error text is the field's hint followed by the "is required" string.
            userNameET.setError(userNameET.getHint()
                    + this.getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        }
        if (ViewProductSimple.mainObject.has("comments")) {
            try {
                // A JSON error here is only logged and leaves the comment check skipped.
                if (!ViewProductSimple.mainObject.getJSONObject("comments").getString("type").equalsIgnoreCase("R")) {
                    if (cmt.matches("")) {
                        cmtET.setError("Your Comment" + " "
                                + this.getResources().getString(R.string.is_require_text));
                        isFormValidated = false;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isFormValidated) {
            // Created before the request so that progress is non-null when the callback dismisses
            // it. Touches outside it are ignored.
            progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
            progress.setCanceledOnTouchOutside(false);
            submitYourReview(dialog, userName, cmt, currentRating);
        }

    }

    /**
     * Request body shape: {"review_data": {"name", "message", "rating_value", optional
     * "user_id"}}. With product id 12 the URL ends in "Extendedproducts/12".
     */
    private void submitYourReview(final Dialog dialog, String username, String cmt, String rating) {
        // The product id comes from the static field of ViewProductSimple, not from this fragment.
        String url = AppCredential.URL + "Extendedproducts/" + ViewProductSimple.productId;
        JSONObject reviewData = new JSONObject();
        JSONObject requestBody = new JSONObject();

        try {
            reviewData.put("name", username);
            reviewData.put("message", cmt);
            reviewData.put("rating_value", rating);
            // "user_id" is added only when the "customerData" preferences say the user is logged
            // in; the id falls back to "" if it is absent.
            SharedPreferences shared = getActivity().getSharedPreferences("customerData", Context.MODE_PRIVATE);
            Boolean isLoggedIn = shared.getBoolean("isLoggedIn", false);
            if (isLoggedIn) {
                reviewData.put("user_id", shared.getString("customerId", ""));
            }
            requestBody.put("review_data", reviewData);
            Log.d("main", requestBody + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the success callback is handled here.
        new GetVolleyResponse(this.getActivity()).getResponse(Request.Method.PUT, url, requestBody, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // If result is not a JSON object, this throws before either dismiss, so both
                    // dialogs stay open.
                    response = new JSONObject(result);
                    dialog.dismiss();
                    progress.dismiss();
                    Log.d("res", String.valueOf(response));
                    // With "error", "msg" is preferred and "message" is the fallback. Without
                    // "error", a snackbar appears only if "msg" is present.
                    if (response.has("error")) {
                        if (response.has("msg")) {
                            BaseActivity.snackbarObj.getCustomSnackBar(convertView, response.getString("msg"), Snackbar.LENGTH_LONG);
                        } else {
                            BaseActivity.snackbarObj.getCustomSnackBar(convertView, response.getString("message"), Snackbar.LENGTH_LONG);
                        }
                    } else if (response.has("msg")) {
                        BaseActivity.snackbarObj.getCustomSnackBar(convertView, response.getString("msg"), Snackbar.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }
            }
        });
    }

}
