/*
 * Displays the full details of one order inside a fragment. The order id arrives in the arguments
 * bundle; each time the view is created, the fragment sends a GET request for "extendedorders/"
 * plus that id. The success callback parses the JSON reply and fills an inflated order page, in
 * this order: header, addresses, products, payment and shipping, summary, promotions and gift
 * certificate. Only after every step succeeds does it hide the spinner and attach the page to the
 * container. Taps on products and shipments open other screens, and the host activity must
 * implement the nested listener interface.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewOrderDetails extends Fragment {
    /**
     * Key under which newInstance stores the order id; onCreate and onCreateView read it back from
     * the arguments.
     */
    private static final String ARG_PARAM1 = "orderId";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Reused as scratch space: reset to an empty object in onCreateView, then replaced by the
     * shipping address object and later by the billing address object.
     */
    private JSONObject mainObject;
    /**
     * The host activity captured in onCreateView; the response callback uses it to inflate layouts
     * and to create views.
     */
    private Activity myFragmentContext;
    private View orderedProductView;
    View fragmentView;
    private ProgressBar spinner;
    /**
     * The inflated order page; it is built completely before being added to Container as the last
     * step of a successful response.
     */
    private View child;

    private String orderId;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so any input must
     * travel in the arguments bundle set by newInstance rather than through a constructor.
     */
    public ViewOrderDetails() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewOrderDetails.
     */
    public static ViewOrderDetails newInstance(String param1, String param2) {
        // param1 is the order id, stored under "orderId", and param2 is stored under "param2";
        // setArguments keeps both so they survive the fragment being recreated.
        ViewOrderDetails fragment = new ViewOrderDetails();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    private LinearLayout Container;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, orderId stays null, and the request URL would then end in the text
        // "null".
        if (getArguments() != null) {
            orderId = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getArguments() != null) {
            orderId = getArguments().getString(ARG_PARAM1);
        }
        // Starts from an empty object so the field is never null before an address is parsed.
        mainObject= new JSONObject();
        fragmentView = inflater.inflate(R.layout.fragment_view_order_details, container, false);

        myFragmentContext = getActivity();
        // The outer layout that the finished order page is added to; it is made visible only once
        // the page is complete.
        Container = (LinearLayout) fragmentView.findViewById(R.id.linearLaoyutBtns);
        // The request is sent on every view creation, so recreating the view fetches the order
        // again and builds a fresh page.
        callWebService();

        return fragmentView;
    }

    /**
     * Forwards the uri to the host activity, or does nothing when the fragment is not attached
     * (mListener is null).
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed cannot reach an activity the fragment has left.
        mListener = null;
    }

    /**
     * Callback that the host activity provides; onButtonPressed is the only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void callWebService() {

        // For an orderId of "57", this appends "extendedorders/57" to AppCredential.URL.
        final String url = AppCredential.URL + "extendedorders/"+ orderId;

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {

            @Override
            public void onSuccess(String result) {

                try {
                    // Parsing happens in the outer try, so a reply that is not valid JSON goes
                    // straight to the outer JSONException handler, and no page or snackbar is
                    // shown.
                    Log.d("details", result + "");
                    final JSONObject response = new JSONObject(result);
                    // A reply that has an "error" key is treated as a failure; its "message" is
                    // shown and no page is built. If "message" is missing, getString throws into
                    // the outer catch.
                    if (response.has("error")) {
                        Snackbar.make(fragmentView, response.getString("message") + "", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        try {
                            // Container is passed only to supply layout parameters; attachToRoot
                            // is false because the page is added later, after every field has been
                            // filled.
                            child = myFragmentContext.getLayoutInflater().inflate(R.layout.custom_order_view_page, Container, false);
                            TextView myOrderHeading = ((TextView) child.findViewById(R.id.tv_order_id));
                            // The char plus String concatenation yields text, so an id of "57" is
                            // shown as "#57".
                            myOrderHeading.setText('#' + orderId);
                            TextView viewDate = ((TextView) child.findViewById(R.id.tv_order_date));
                            // Each space becomes a comma and a space, and the result is wrapped in
                            // parentheses: "x y" becomes "(x, y)".
                            viewDate.setText("(" + response.getString("timestamp").replace(" ", ", ") + ")");


                            TextView viewStatus = ((TextView) child.findViewById(R.id.tv_order_status));
                            viewStatus.setText(getResources().getString(R.string.status) + " " + response.getString("status"));

                            // Case-insensitive "true" together with a "shipments" array shows a
                            // button that opens a separate screen. The "false" case further down
                            // lists tracking numbers inline instead. Any other value, or a missing
                            // key, shows neither.
                            if (response.has("multiple_shipment")
                                    && response.getString("multiple_shipment").equalsIgnoreCase("true")&&
                                    response.has("shipments")) {
                                child.findViewById(R.id.shipment_info).setVisibility(View.VISIBLE);
                                child.findViewById(R.id.shipment_info).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getContext(), ShipmentActivity.class);
                                        try {
                                            // The whole shipments array is handed over as a JSON
                                            // string under the extra "shipments"; the receiving
                                            // activity must parse it back.
                                            intent.putExtra("shipments",response.getJSONArray("shipments").toString());
                                            startActivity(intent);
                                        }catch (JSONException ex){
                                            ex.printStackTrace();
                                        }

                                    }
                                });

                            }

                            if (response.has("shipping_address")) {

                                // The address fields are appended to whatever text the layout
                                // already holds in this view, with each field followed by a
                                // newline. Any missing field throws and abandons the whole page.
                                mainObject = response.getJSONObject("shipping_address");
                                TextView shippingAddressDetails = (TextView) child.findViewById(R.id.tv_order_shippingaddress);
                                shippingAddressDetails.setText(shippingAddressDetails.getText()
                                        + mainObject.getString("name") + "\n"
                                        + mainObject.getString("phone") + "\n"
                                        + mainObject.getString("address") + "\n"
                                        + mainObject.getString("city") + "\n"
                                        + mainObject.getString("country") + "\n"
                                        + mainObject.getString("state") + "\n"
                                        + mainObject.getString("zipcode") + "\n"
                                );
                            }

                            if (response.has("billing_address")) {

                                mainObject = response.getJSONObject("billing_address");
                                TextView billingAddressDetails = (TextView) child.findViewById(R.id.tv_order_billingaddress);
                                // The email comes from the top-level response rather than from the
                                // address object, and it is placed right after the name.
                                billingAddressDetails.setText(billingAddressDetails.getText()
                                        + mainObject.getString("name") + "\n"
                                        + response.getString("email") + "\n"
                                        + mainObject.getString("phone") + "\n"
                                        + mainObject.getString("address") + "\n"
                                        + mainObject.getString("city") + "\n"
                                        + mainObject.getString("country") + "\n"
                                        + mainObject.getString("state") + "\n"
                                        + mainObject.getString("zipcode") + "\n"
                                );
                            }


                            /* Adding Products*/
                            for (int i = 0; i < response.getJSONArray("products").length(); i++) {
                                // Each product row is inflated without a parent and then added to
                                // productLayout; a 1-pixel divider from line() follows every row,
                                // the last one included.
                                orderedProductView = myFragmentContext.getLayoutInflater().inflate(R.layout.ordered_products_inf, null, false);
                                ((LinearLayout) child.findViewById(R.id.productLayout)).addView(orderedProductView);
                                TextView productName = (TextView) orderedProductView.findViewById(R.id.tv_order_payment_name);
                                productName.setText(response.getJSONArray("products").getJSONObject(i).getString("product"));
                                // The tag stores the product's position so that the shared click
                                // handler can look up the matching entry in "products" when
                                // tapped.
                                productName.setTag(i);
                                productName.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            int index = (int)v.getTag();
                                            Intent intent = new Intent(getActivity(),ViewProductSimple.class);
                                            // The captured response is read again at click time,
                                            // and ViewProductSimple receives both the product id
                                            // and the product name.
                                            intent.putExtra("idOfProduct",response.getJSONArray("products").getJSONObject(index).getString("product_id"));
                                            intent.putExtra("nameOfProduct",response.getJSONArray("products").getJSONObject(index).getString("product"));
                                            startActivity(intent);
                                        }catch (JSONException ex){
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                                TextView productCode = (TextView) orderedProductView.findViewById(R.id.code);
                                // An empty product_code hides the code line entirely, rather than
                                // showing "Code: " with nothing after it.
                                if(!response.getJSONArray("products").getJSONObject(i).getString("product_code").equalsIgnoreCase("")) {
                                    productCode.setText("Code: " + response.getJSONArray("products").getJSONObject(i).getString("product_code"));
                                }else{
                                    productCode.setVisibility(View.GONE);
                                }
                                // The points line stays at its layout default unless the product
                                // carries "price_in_points", in which case it is filled and made
                                // visible.
                                if(response.getJSONArray("products").getJSONObject(i).has("price_in_points")){
                                    TextView productPoint = (TextView) orderedProductView.findViewById(R.id.points);
                                    productPoint.setText("Price in points: " + response.getJSONArray("products").getJSONObject(i).getString("price_in_points"));
                                    productPoint.setVisibility(View.VISIBLE);
                                }

                                TextView productPrice = (TextView) orderedProductView.findViewById(R.id.tv_order_product_price);
                                productPrice.setText(response.getJSONArray("products").getJSONObject(i).getString("formatprice"));
                                TextView productQty = (TextView) orderedProductView.findViewById(R.id.tv_order_product_qty);
                                productQty.setText(response.getJSONArray("products").getJSONObject(i).getString("amount"));
                                TextView productSubTotal = (TextView) orderedProductView.findViewById(R.id.tv_order_product_subtotal);
                                productSubTotal.setText(response.getJSONArray("products").getJSONObject(i).getString("subtotal"));
                                ((LinearLayout) child.findViewById(R.id.productLayout)).addView(line());
                            }

                            TextView paymentMethod = (TextView) child.findViewById(R.id.tv_order_paymentmethod);
                            // A payment method of exactly "()", compared without regard to case,
                            // is shown as "none".
                            if(response.getString("payment_method").equalsIgnoreCase("()")){
                                paymentMethod.setText("none");
                            }else {
                                paymentMethod.setText(response.getString("payment_method")); /*Getting payment method*/
                            }


                            /* Adding the shipment method */
                            String shippingText = "";
                            TextView shippingMethod = (TextView) child.findViewById(R.id.tv_order_shippingmethod);
                            // Each entry is followed by a newline, so ["A","B"] becomes "A\nB\n".
                            // An empty array leaves the view blank.
                            for (int i = 0; i < response.getJSONArray("shipping_method").length(); i++) {
                                shippingText = shippingText + response.getJSONArray("shipping_method").getString(i) + "\n";
                            }
                            shippingMethod.setText(shippingText);


                            if (response.has("multiple_shipment")
                                    && response.getString("multiple_shipment").equalsIgnoreCase("false") &&
                                    response.has("shipments")) {
                                ((TableRow) child.findViewById(R.id.shipment_row)).setVisibility(View.VISIBLE);
                                // Sized to the number of shipments and filled at the same index as
                                // each tag, so a click handler can look up its URL by position.
                                String [] trackingUrls = new String[response.getJSONArray("shipments").length()];
                                for (int i = 0; i < response.getJSONArray("shipments").length(); i++) {
                                    // The tracking views are created in code, each with the accent
                                    // color and text size 16, and appended to
                                    // ll_order_shipmentmethod in array order.
                                    TextView trackingNumberTV = new TextView(getContext());
                                    trackingNumberTV.setText(response.getJSONArray("shipments").getJSONObject(i).getString("tracking_number"));
                                    trackingNumberTV.setTag(i);
                                    trackingNumberTV.setTextColor(getResources().getColor(R.color.accent_color));
                                    trackingUrls[i] = response.getJSONArray("shipments").getJSONObject(i).getString("tracking_url");
                                    ((LinearLayout) child.findViewById(R.id.ll_order_shipmentmethod)).addView(trackingNumberTV);
                                    trackingNumberTV.setTextSize(16);
                                    trackingNumberTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The tag is the index into trackingUrls,
                                            // which was filled in the same order as the views, so
                                            // each number opens its own tracking_url.
                                            Uri uri = Uri.parse(trackingUrls[(int)view.getTag()]);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    });

                                }
                            }

                            /*Filling Order Summary*/
                            TextView subTotal = (TextView) child.findViewById(R.id.tv_order_subtotal); /*Getting Order Summary*/
                            // The "summary" object is required: if it is missing, getJSONObject
                            // throws here and the page is never shown.
                            subTotal.setText(response.getJSONObject("summary").getString("formatsubtotal"));

                            /*Checking whether the Shipping Cost is present or not*/
                            if (response.getJSONObject("summary").has("formatshipping_cost")) {
                                // The shipping cost is shown when present; otherwise the whole
                                // shipping table is hidden rather than left empty.
                                TextView shippingCost = (TextView) child.findViewById(R.id.tv_order_shipping_cost);
                                shippingCost.setText(response.getJSONObject("summary").getString("formatshipping_cost"));
                            } else {
                                (child.findViewById(R.id.shippingTable)).setVisibility(View.GONE);
                            }

                            // The discount and coupon rows appear only when "discount" exists and
                            // getInt does not return 0. Inside this branch "applied_coupons" must
                            // also exist, or the page is abandoned.
                            if (response.getJSONObject("summary").has("discount") && response.getJSONObject("summary").getInt("discount") != 0) {

                                child.findViewById(R.id.order_discount_row).setVisibility(View.VISIBLE);
                                TextView discountView = (TextView) child.findViewById(R.id.discount); /*Discount value*/
                                discountView.setSingleLine(false);
                                // The formatted discount is prefixed with a minus sign, so "5.00"
                                // is shown as "-5.00".
                                discountView.setText("-" + response.getJSONObject("summary").getString("formatdiscount"));
                                 /*Coupon */
                                child.findViewById(R.id.coupon_row).setVisibility(View.VISIBLE);
                                // Each applied coupon becomes its own multi-line TextView stacked
                                // in the coupon layout.
                                for (int i = 0; i < response.getJSONArray("applied_coupons").length(); i++) {
                                    TextView couponView = new TextView(myFragmentContext);
                                    couponView.setSingleLine(false);
                                    couponView.setText(response.getJSONArray("applied_coupons").getString(i));
                                    ((LinearLayout) child.findViewById(R.id.coupon)).addView(couponView);
                                }
                            }
                            // Each tax entry inflates a table_row, using "index" as the heading
                            // and "formatvalue" as the value; an empty "taxes" array adds no rows.
                            for (int i = 0; i < response.getJSONObject("summary").getJSONArray("taxes").length(); i++) {
                                JSONObject taxData = response.getJSONObject("summary").getJSONArray("taxes").getJSONObject(i);
                                View childTax = myFragmentContext.getLayoutInflater().inflate(R.layout.table_row, null, false);
                                ((LinearLayout) child.findViewById(R.id.taxesLayout)).addView(childTax);
                                ((TextView) childTax.findViewById(R.id.heading)).setText(taxData.getString("index"));
                                ((TextView) childTax.findViewById(R.id.value)).setText(taxData.getString("formatvalue"));
                            }
                            TextView surcharge = (TextView) child.findViewById(R.id.tv_surcharge); /*Getting Surcharge*/
                            // Unlike the shipping cost, the surcharge is read without a presence
                            // check, so "formatpayment_surcharge" must be in the summary.
                            surcharge.setText(response.getJSONObject("summary").getString("formatpayment_surcharge"));

                            TextView grandTotalValue = (TextView) child.findViewById(R.id.tv_order_grand_total); /*Getting Grand Total*/
                            grandTotalValue.setText(response.getJSONObject("summary").getString("formattotal"));

                            // Promotions are optional: the layout is revealed only for a non-empty
                            // array, and each entry is added as a bold, multi-line line.
                            if(response.has("promotions") && response.getJSONArray("promotions").length() != 0){
                                child.findViewById(R.id.promotions_layout).setVisibility(View.VISIBLE);
                                for (int i = 0; i < response.getJSONArray("promotions").length(); i++) {
                                    TextView tv = new TextView(myFragmentContext);
                                    tv.setSingleLine(false);
                                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                                    tv.setText(response.getJSONArray("promotions").getString(i));
                                    ((LinearLayout)child.findViewById(R.id.promotions_layout)).addView(tv);
                                }
                            }
                            // The gift certificate line is formatted as " Gift certificate:\n
                            // CODE(PRICE)" from the first entry's "code" and "price" fields.
                            TextView tvGiftCertificate = (TextView) child.findViewById(R.id.tv_gift_certificate);
                            if(response.has("use_gift_certificates") && response.getJSONArray("use_gift_certificates").length() != 0){
                                // Only the first entry of "use_gift_certificates" is shown.
                                tvGiftCertificate.setText(" Gift certificate:\n "+response.getJSONArray("use_gift_certificates").getJSONObject(0).getString("code")
                                +"("+response.getJSONArray("use_gift_certificates").getJSONObject(0).getString("price")+")");
                            }else{
                                tvGiftCertificate.setVisibility(View.GONE);
                            }
                            // These steps run only after every earlier read succeeds. Any
                            // exception before this point leaves the spinner visible and Container
                            // hidden and empty.
                            spinner = (ProgressBar) fragmentView.findViewById(R.id.myproreviewprogress);
                            spinner.setVisibility(View.GONE);
                            Container.setVisibility(View.VISIBLE);
                            Container.addView(child);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            BaseActivity.trackerObject.trackException(ex, ViewOrderDetails.this.getActivity());

                        }
                    }
                } catch (JSONException ex) {

                    ex.printStackTrace();
                    BaseActivity.trackerObject.trackException(ex, ViewOrderDetails.this.getActivity());
                }


            }
        });

    }

    /**
     * Builds a thin divider that separates product rows: full width, 1 pixel high, in line_color,
     * with a margin of 10 on each side.
     */
    public View line() {
        View v = new View(myFragmentContext);
        v.setBackgroundColor(getResources().getColor(R.color.line_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(10, 10, 10, 10);
        v.setLayoutParams(params);
        return v;

    }

}
