/*
 * Lists the customer's orders page by page from a web service, and opens an order's details when
 * it is tapped. onCreateView resets paging and calls callWebService, whose callback builds the
 * list adapter from the first page and attaches a scroll listener. When the list comes to rest on
 * its last loaded row and the server reports more orders, the listener fetches the next page and
 * getOrdersResponseLazyLoad appends it to the same adapter. The callbacks share totalItems,
 * pageNumber and flag, and flag keeps a second page request from starting while one is pending.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows all Orders
 *
 * @see Fragment
 */
public class MyOrders extends Fragment {
    /**
     * Bundle keys for the two factory arguments, which onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ProgressDialog progress;
    /**
     * Number of orders loaded so far. The scroll listener compares it with the last visible row
     * index and with the server's total_items.
     */
    private int totalItems = 0;
    /**
     * Page number written into the next URL. It starts at 1, goes up before each lazy request and
     * goes back down if that response cannot be parsed.
     */
    private int pageNumber = 1;
    /**
     * 1 while a lazy-load request is in flight and 0 otherwise; it starts at 0 as a Java int
     * field. The scroll listener only requests a page while it is 0.
     */
    private int flag;
    private String mParam1;
    private String mParam2;
    private View fragmentView;
    private ArrayList<MyOrderInfo> orderInfo;
    private RelativeLayout layout;
    private Context myFragmentContext;
    private OnFragmentInteractionListener mListener;
    /**
     * each holds the order object being parsed, and both parse loops share it.
     */
    JSONObject myorders, each;
    private JSONObject mainObject;
    MyOrderInfoAdapter adapter;
    private String token;
    private ListView myOrderList;
    /**
     * Kept so that later scroll events update and reshow the same toast instead of creating a new
     * one each time.
     */
    private Toast itemCountToast;

    public static MyOrders newInstance(String param1, String param2) {
        // Stores both strings in the fragment's arguments Bundle, where onCreate finds them.
        MyOrders fragment = new MyOrders();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts with a new, empty mainObject, from the first page.
        mainObject = new JSONObject();
        pageNumber = 1;
        // The count is zeroed together with the page so that it matches the new, empty list.
        totalItems = 0;
        fragmentView = inflater.inflate(R.layout.fragment_my_orders, container, false);
        myFragmentContext = getActivity();
        layout = (RelativeLayout) fragmentView.findViewById(R.id.myorderContainer);
        // The container stays hidden until the first response arrives; the success callback then
        // hides the progress bar and shows it.
        layout.setVisibility(View.GONE);
        // The request is asynchronous, so the view is returned before any order data arrives.
        callWebService();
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
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed do nothing after detach.
        mListener = null;
    }

    /**
     * Call volley api to get all orders data
     */
    public void callWebService() {
        // customerData supplies the guest order id, the login flag and the customer id to
        // ordersUrl. It is final so the scroll listener can build later page URLs from it.
        final SharedPreferences pref = myFragmentContext.getSharedPreferences("customerData", Context.MODE_PRIVATE);
        String url = ordersUrl(pref);

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("result", result + "");
                    final JSONObject response = new JSONObject(result);
                    ProgressBar progress = (ProgressBar) fragmentView.findViewById(R.id.myorderprogress);
                    progress.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    // A response with an "error" key only shows its message. An empty orders array
                    // shows the noOrders view, and neither case builds a list.
                    if (response.has("error")) {
                        Snackbar.make(fragmentView, response.getString("message") + "", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else if (response.getJSONArray("orders").length() != 0) {
                        final JSONArray myorderArray = response.getJSONArray("orders");
                        // For example, a first page of 10 orders sets totalItems to 10, so the
                        // last loaded row has index 9.
                        totalItems = totalItems + myorderArray.length();
                        orderInfo = new ArrayList<MyOrderInfo>();
                        myOrderList = (ListView) fragmentView.findViewById(R.id.myorderLayout);
                        for (int i = 0; i < myorderArray.length(); i++) {
                            each = myorderArray.getJSONObject(i);
                            orderInfo.add(new MyOrderInfo(
                                            each.getString("order_id"),
                                            each.getString("timestamp"),
                                            each.getString("firstname") + " " + each.getString("lastname"),
                                            each.getString("email"),
                                            each.getString("status"),
                                            each.getString("total")
                                    )
                            );
                        }
                        // The listener captures this first-page response, so total_items is always
                        // read from page one.
                        myOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                try {
                                    if ((scrollState == SCROLL_STATE_IDLE)) {
                                        // Loads more only when scrolling stops on the last loaded
                                        // row, fewer than total_items are loaded and no request is
                                        // pending. Example: with 10 of 25 loaded and position 9
                                        // visible, page 2 is requested; after it adds 10, the next
                                        // trigger is at position 19, and at 25 loaded nothing more
                                        // is fetched.
                                        if (view.getLastVisiblePosition() == totalItems - 1 && (totalItems < response.getJSONObject("params").getInt("total_items")) && flag == 0) {
                                            fragmentView.findViewById(R.id.myOrderRequestBar).setVisibility(View.VISIBLE);
                                            // Set before sending so that idle events arriving
                                            // while waiting do not start duplicate requests;
                                            // getOrdersResponseLazyLoad resets it.
                                            flag = 1;
                                            // Incremented before ordersUrl, because the URL reads
                                            // pageNumber.
                                            pageNumber++;
                                            String url = ordersUrl(pref);
                                            new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    getOrdersResponseLazyLoad(result);
                                                }
                                            });
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    BaseActivity.trackerObject.trackException(e, getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BaseActivity.trackerObject.trackException(e, getActivity());
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                try {
                                    if (itemCountToast != null) {
                                        // The toast text is the last visible row's 1-based
                                        // position, then the of_toast_for_no_of_item string, then
                                        // the server total. For example, with row index 9 visible
                                        // and 25 in total it starts with 10 and ends with 25.
                                        itemCountToast.setText((view.getLastVisiblePosition() + 1) + getResources().getString(R.string.of_toast_for_no_of_item) + response.getJSONObject("params").getInt("total_items"));
                                    } else {
                                        itemCountToast = Toast.makeText(myFragmentContext, (view.getLastVisiblePosition() + 1) + getResources().getString(R.string.of_toast_for_no_of_item) + response.getJSONObject("params").getInt("total_items"), Toast.LENGTH_SHORT);
                                    }
                                    itemCountToast.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    BaseActivity.trackerObject.trackException(e, getActivity());
                                }
                            }
                        });
                        // The adapter is created once, here; later pages are appended to it
                        // through addAll.
                        adapter = new MyOrderInfoAdapter(myFragmentContext, orderInfo);
                        myOrderList.setAdapter(adapter);
                    } else {
                        fragmentView.findViewById(R.id.noOrders).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }
            }
        });
    }

    /**
     * The URL of the current page of orders.
     */
    private String ordersUrl(SharedPreferences pref) {
        String url;
        // Guest case: when a guestOrders id is stored and isLoggedIn is false, the request filters
        // by that order id. Otherwise it filters by the stored customerId, which is an empty
        // string if none is stored. Example: customer 7 on page 2 gives URL +
        // "extendedorders/?user_id=7&page=2".
        if (!pref.getString("guestOrders", "").equalsIgnoreCase("") && !pref.getBoolean("isLoggedIn", false)) {
            url = AppCredential.URL + "extendedorders/?page=" + pageNumber + "&order_id=" + pref.getString("guestOrders", "");
        } else {
            url = AppCredential.URL + "extendedorders/?user_id=" + pref.getString("customerId", "") + "&page=" + pageNumber;
        }
        return url;
    }

    /**
     * Get Data when lazyLoading is applied
     */
    public void getOrdersResponseLazyLoad(String backresult) {
        try {
            JSONObject responseObject = new JSONObject(backresult);
            // Hides the request bar that the scroll listener showed before sending.
            fragmentView.findViewById(R.id.myOrderRequestBar).setVisibility(View.GONE);
            orderInfo = new ArrayList<>();
            // The count grows by this page's size, which moves the scroll trigger to the new last
            // row.
            totalItems += responseObject.getJSONArray("orders").length();
            for (int i = 0; i < responseObject.getJSONArray("orders").length(); i++) {
                each = responseObject.getJSONArray("orders").getJSONObject(i);
                orderInfo.add(new MyOrderInfo(
                                each.getString("order_id"),
                                each.getString("timestamp"),
                                each.getString("firstname") + " " + each.getString("lastname"),
                                each.getString("email"),
                                each.getString("status"),
                                each.getString("total")
                        )
                );
            }
            // Appends the rows to the adapter made in callWebService, which refreshes the list.
            // orderInfo is a fresh list here, so it holds only this page.
            adapter.addAll(orderInfo);
            // Cleared so the scroll listener may request the next page.
            flag = 0;
        } catch (JSONException e) {
            // The page is asked for again at the next idle scroll at the bottom.
            pageNumber--;
            flag = 0;
            Log.d("onPostConnectionLazyLoad", e + "");
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e, getActivity());
        }

    }

    /**
     * Adapter for listView
     */
    class MyOrderInfoAdapter extends ArrayAdapter<MyOrderInfo> {
        /**
         * White background applied to each text view in a row.
         */
        int color = Color.parseColor("#FFFFFF");

        public MyOrderInfoAdapter(Context context, List<MyOrderInfo> myList) {
            // The adapter uses the fragment's context field rather than the context argument.
            super(myFragmentContext, R.layout.item_my_order, myList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                final MyOrderInfo orderData = getItem(position);
                // A new row view is inflated for every position, and the passed-in convertView is
                // not reused.
                convertView = new LinearLayout(getContext());
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView != null) {
                    convertView = vi.inflate(R.layout.item_my_order, parent, false);
                }
                // 10dp converted to pixels. For example, density 2.0 gives 20px, so each side gets
                // 10px, which is 5dp.
                int margin = (int) (10 * getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
                CardView Container = (CardView) convertView.findViewById(R.id.my_order_card_view);
                Container.setLayoutParams(layoutParams);
                TextView orderView = (TextView) convertView.findViewById(R.id.myorderId);
                orderView.setText("#" + orderData.order_id);
                orderView.setTypeface(null, Typeface.BOLD);
                orderView.setTextSize(18);
                orderView.setBackgroundColor(color);
                // The order id is stored as the tag, so the click handler reads the id from the
                // tapped view itself.
                orderView.setTag(orderData.order_id);
                orderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String idOfChild = (String) v.getTag();
                        Fragment newFragment = new ViewOrderDetails();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        args.putString("orderId", idOfChild);
                        newFragment.setArguments(args);
                        // Replaces this fragment's container with the details fragment and adds it
                        // to the back stack, so Back returns to the list.
                        transaction.replace(MyOrders.this.getId(), newFragment).addToBackStack(null).commit();
                    }
                });
                TextView dateView = (TextView) convertView.findViewById(R.id.myorderdate);
                dateView.setText(orderData.date);
                dateView.setTypeface(null, Typeface.BOLD);
                dateView.setBackgroundColor(color);
                TextView customerName = (TextView) convertView.findViewById(R.id.myorderCustomerName);
                customerName.setText(orderData.customer);
                customerName.setTypeface(null, Typeface.BOLD);
                customerName.setBackgroundColor(color);
                TextView customerEmail = (TextView) convertView.findViewById(R.id.myorderCustomerEmail);
                customerEmail.setText(orderData.email);
                customerEmail.setTypeface(null, Typeface.BOLD);
                customerEmail.setBackgroundColor(color);
                TextView ordertotalView = (TextView) convertView.findViewById(R.id.myorderordertotal);
                ordertotalView.setText(orderData.order_total);
                ordertotalView.setTypeface(null, Typeface.BOLD);
                ordertotalView.setBackgroundColor(color);

                TextView statusView = (TextView) convertView.findViewById(R.id.myorderstatus);
                statusView.setText(orderData.status);
                statusView.setTypeface(null, Typeface.BOLD);
                statusView.setBackgroundColor(color);

                // The icon opens the same details fragment as tapping the order id.
                ImageView viewOrder = (ImageView) convertView.findViewById(R.id.floatingvieworder);
                viewOrder.setTag(orderData.order_id);
                viewOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String idOfChild = (String) v.getTag();
                        Fragment newFragment = new ViewOrderDetails();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        Bundle args = new Bundle();
                        args.putString("orderId", idOfChild);
                        newFragment.setArguments(args);
                        transaction.replace(MyOrders.this.getId(), newFragment).addToBackStack(null).commit();
                    }
                });
            } catch (Exception e) {
                // Any failure is only logged, and the partly filled row is still returned.
                Log.d("Exception in getView", e.getMessage());
            }

            return convertView;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
