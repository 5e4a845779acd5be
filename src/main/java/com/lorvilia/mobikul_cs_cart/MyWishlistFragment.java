/*
 * Shows the signed-in customer's wishlist, fetched from the store server, and lets the user open
 * or remove its items. onCreateView hides the list container and calls getWishListData, which
 * requests the list, keeps the reply in mainObject, adds one row per entry, then hides the spinner
 * and shows the container. Clicking a row's name or image finds its entry in mainObject by the
 * row's position tag and opens ViewProductSimple. The delete control carries the item id as its
 * tag, asks for confirmation, shows a progress dialog and calls deleteWishlistItem. After a
 * successful delete the container is hidden, the spinner is shown, the list is requested again and
 * the old rows are removed.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWishlistFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed checks it for null before use.
     */
    private OnFragmentInteractionListener mListener;
    private View fragmentView;
    /**
     * Captured in onCreateView and used to inflate rows, build dialogs, load images and start
     * activities.
     */
    private Activity myFragmentContext;
    /**
     * Looked up the first time a list reply is shown, then reused by deleteWishlistItem to show
     * loading again.
     */
    private ProgressBar spinner;
    private LinearLayout layout;
    /**
     * Last successful wishlist reply; the click listeners index its wishlist_data array by row
     * position, so it must match the rows on screen.
     */
    private JSONObject mainObject;
    /**
     * Created when a delete is confirmed and dismissed by the delete request's callback.
     */
    private ProgressDialog progress;

    public MyWishlistFragment() {

    }


    public static MyWishlistFragment newInstance(String param1, String param2) {
        MyWishlistFragment fragment = new MyWishlistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts empty, so a click before the first reply arrives finds no wishlist_data and is
        // caught as a JSONException.
        mainObject = new JSONObject();
        fragmentView = inflater.inflate(R.layout.fragment_wishlist, container, false);
        myFragmentContext = getActivity();

        layout = (LinearLayout) fragmentView.findViewById(R.id.mywishlistContainer);
        // Kept hidden until getWishListData has filled it and makes it visible.
        layout.setVisibility(View.GONE);
        getWishListData();
        return fragmentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails if the host activity does not implement the interface; the exception is
            // rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sends a GET with the stored customer id (an empty string if none is stored) and the item id.
     * The callback dismisses progress, so the caller must show the dialog before calling.
     */
    public void deleteWishlistItem (final String itemId) {
        String url = AppCredential.URL +"Addtowishlist/"+BaseActivity.customerDataShared.getString("customerId","")+"/?item_id=" + itemId + "&&scope=wishlist_product_delete";
        Log.d("url",""+url);
        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // A screen left meanwhile has no fragment to show the answer in.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject response;
                    Log.d("result", "" + result);
                    // Dismissed before parsing, so the dialog also closes when the reply is not
                    // valid JSON.
                    progress.dismiss();
                    response = new JSONObject(result);
                    // A reply fails if "error" is "1" or "true" in any case, or if "success" is
                    // "false"; for example {"error":"0"} counts as success and shows the delete
                    // message.
                    if(response.has("error") && (response.getString("error").equalsIgnoreCase("1") || response.getString("error").equalsIgnoreCase("true")) || response.has("success") && response.getString("success").equalsIgnoreCase("false")) {
                        Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    else {
                        Snackbar.make(fragmentView, "" + getResources().getString(R.string.successful_delete_item), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        // Hides the list and shows the spinner while the reload runs, as on first
                        // load.
                        layout = (LinearLayout) fragmentView.findViewById(R.id.mywishlistContainer);
                        layout.setVisibility(View.GONE);
                        spinner.setVisibility(View.VISIBLE);
                        getWishListData();
                        ((LinearLayout) fragmentView.findViewById(R.id.mywishlistLayout)).removeAllViews();//for resetting
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }
            }
        });
    }

    private View.OnClickListener onClickNameAndImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index that getWishListData set on the name and the image.
            int index = (Integer)v.getTag();
            String productName = "";
            String productId = "";
            try {
                // If the lookup fails, the product screen is still opened with empty id and name.
                productName = mainObject.getJSONArray("wishlist_data").getJSONObject(index).getString("product");
                productId = mainObject.getJSONArray("wishlist_data").getJSONObject(index).getString("product_id");
            } catch (JSONException e) {
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e, myFragmentContext);
            }
            Intent intent = new Intent(myFragmentContext, ViewProductSimple.class);
            intent.putExtra("idOfProduct", productId);
            intent.putExtra("nameOfProduct", productName);
            startActivity(intent);
        }
    };

    private View.OnClickListener onClickDeleteItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item_id string set in getWishListData; it is null when the entry had no item_id,
            // because the tag is set only when one is present.
            final String itemId = (String) v.getTag();
            AlertDialog.Builder alert = new AlertDialog.Builder(myFragmentContext);
            alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is indeterminate and does not close on outside touches;
                    // deleteWishlistItem's callback closes it.
                    progress = ProgressDialog.show(myFragmentContext, getResources().getString(R.string.please_wait), getResources().getString(R.string.updating_wishlist), true);
                    progress.setCanceledOnTouchOutside(false);
                    deleteWishlistItem(itemId);
                }
            });
            alert.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setMessage(MyWishlistFragment.this.getResources().getString(R.string.add_to_wishlist_ques)).show();
        }
    };

    public void getWishListData() {
        // Sent to the server as the width and used to size each product image to a third of it,
        // for example 1080 gives 360 by 360.
        final int screenWidth = BaseActivity.trackerObject.getScreenWidth(myFragmentContext);
        String url = AppCredential.URL+"Getwishlistproduct/?user_id="+BaseActivity.customerDataShared.getString("customerId","")+"&width=" + screenWidth;
        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject response;
                    Log.d("result", "" + result);
                    response = new JSONObject(result);
                    // Any "error" key counts as failure here, whatever its value, unlike the value
                    // checks in deleteWishlistItem.
                    if(response.has("error")) {
                        Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    else {
                        mainObject = response;
                        // wishlist_data is read as text and tokenized to learn its JSON type; only
                        // an array yields rows, and anything else shows the noData view.
                        Object json = new JSONTokener(mainObject.getString("wishlist_data")).nextValue();
                        if (json instanceof JSONArray) {
                            // An empty array also shows the noData view instead of rows.
                            if (mainObject.getJSONArray("wishlist_data").length() != 0) {
                                LinearLayout mywishlistLayout = (LinearLayout) fragmentView.findViewById(R.id.mywishlistLayout);
                                JSONArray mywishlistArray = mainObject.getJSONArray("wishlist_data");
                                for(int i = 0; i < mywishlistArray.length(); i++) {
                                    JSONObject each = mywishlistArray.getJSONObject(i);
                                    // Inflated with no parent, so the row's size and margins come
                                    // only from rowParams below.
                                    LinearLayout childView = (LinearLayout) myFragmentContext.getLayoutInflater().inflate(R.layout.item_my_wishlist, null);
                                    // Row tags run "my_wishlist_item0", "my_wishlist_item1" and so
                                    // on, by position in the array.
                                    childView.setTag("my_wishlist_item" + i);
                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    rowParams.setMargins(10, 10, 10, 10);//(left, top, right, bottom)
                                    mywishlistLayout.addView(childView, rowParams);

                                    TextView name = (TextView) childView.findViewById(R.id.name);//to underline
                                    name.setPaintFlags(name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    name.setText(each.getString("product"));
                                    // The position tag lets onClickNameAndImageListener find this
                                    // entry in mainObject.
                                    name.setTag(i);
                                    name.setOnClickListener(onClickNameAndImageListener);

                                    if(each.getString("format_price") != null) {
                                        ((TextView) childView.findViewById(R.id.price)).setText(MyWishlistFragment.this.getResources().getString(R.string.price) + ": " + each.getString("format_price"));
                                    }
                                    ((TextView) childView.findViewById(R.id.discounted_price)).setPaintFlags(((TextView) childView.findViewById(R.id.discounted_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    RelativeLayout deleteItem = (RelativeLayout) childView.findViewById(R.id.removeFromWishlist);
                                    // Without item_id the delete control keeps no tag but still
                                    // gets the delete listener.
                                    if(each.has("item_id")) {
                                        deleteItem.setTag(each.getString("item_id"));
                                    }
                                    deleteItem.setOnClickListener(onClickDeleteItemListener);
                                    ImageView product_image = (ImageView) childView.findViewById(R.id.product_image);
                                    // Square layout params at a third of the screen width; Picasso
                                    // then loads the image into that size.
                                    product_image.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/3));
                                    Picasso.with(myFragmentContext).load(each.getString("image_path")).into(product_image);
                                    product_image.setTag(i);
                                    product_image.setOnClickListener(onClickNameAndImageListener);
                                }
                            }  else {
                                fragmentView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
                        }
                        }
                        else {
                            fragmentView.findViewById(R.id.noData).setVisibility(View.VISIBLE);
                        }
                        // Reached on both the rows and the noData paths, so the spinner is hidden
                        // and the container shown either way; an "error" reply leaves both as they
                        // were.
                        spinner = (ProgressBar) fragmentView.findViewById(R.id.mywishlistprogress);
                        spinner.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }

            }
        });
    }



    /**
     * Must be implemented by the host activity, as onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
