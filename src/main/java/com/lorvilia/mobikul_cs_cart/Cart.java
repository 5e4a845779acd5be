/*
 * Shows the signed-in customer's cart from a JSON endpoint and lets the user change quantities,
 * remove items, move items to a wishlist, apply or drop a gift code and empty the cart. onCreate
 * builds the base URL once. Each request method appends the stored gift code, calls the server,
 * and on success hands the JSON to onTaskCompleted. onTaskCompleted rebuilds the product rows and
 * totals and keeps the parsed cart in the static mainObject. Rows are tagged with their index in
 * mainObject's products array, and the update, delete and wishlist handlers use that index to look
 * the item back up. One ProgressDialog field is shared by all requests, and every callback except
 * loadCart's dismisses it without a null check, so their callers show it first.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;

import com.squareup.picasso.Picasso;
import com.lorvilia.mobikul_cs_cart.analytics.MobikulApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Warnings for ignored results are suppressed across the class. Several fields are static, so they
 * outlive one activity instance and are shared by any other Cart instance in the same process.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class Cart extends BaseActivity
{
	/**
	 * Set true when the launching intent's extras contain the key calledByCart. This class only
	 * ever assigns true, and because the field is static it stays true for later instances in the
	 * process.
	 */
	static boolean calledByCart;
	/**
	 * Remember the delete button and the wishlist view tapped last; they are assigned in
	 * onClickDeleteItem and onClickMoveToWishListTV.
	 */
	static View btnOfViewToRemove, viewToMoveToWishList;
	/**
	 * Gate for onClickCheckoutBtn. onTaskCompleted resets it to true on each render and sets it
	 * false when any item message has a type that does not contain notice.
	 */
	static Boolean canProceedToCheckout = true;
	/**
	 * Reassigned to the running activity right before Checkout is started, so the static reference
	 * then points at an activity the system started rather than this directly constructed
	 * instance.
	 */
	public static Cart cartObject = new Cart();
	JSONArray updateCartArr;
	Object response = null;
	/**
	 * Cleared when a promotion row is removed in onDeleteCoupan.
	 */
	private static String appliedCoupan = "";
	private ActionBar actionBar;
	private Toolbar toolbar;
	/**
	 * Input field of the coupon dialog. It is assigned in showDialog, so onClickDiscountApplyBtn
	 * depends on that dialog having been opened first.
	 */
	private EditText discoutCOdeET;
	/**
	 * Cart object from the last response that rendered items. Row click handlers and
	 * onClickUpdateCartBtn, onClickDeleteItem and onClickMoveToWishListTV read it by row index, so
	 * it must match the rows currently shown.
	 */
	static JSONObject mainObject;
	/**
	 * Screen width in pixels, set in onCreate. It sizes product images and the coupon dialog and
	 * is sent to the server as width.
	 */
	int screen_width;
	/**
	 * Created empty by onClickUpdateCartBtn and put into the wishlist body. Before any update they
	 * are null, and JSONObject.put with a null value leaves the key out.
	 */
	private JSONArray itemIDSArray, itemQTYsArray;
	/**
	 * Item id shared by the delete and wishlist flows; each sets it from mainObject just before
	 * its request.
	 */
	static String itemId;
	private boolean isInternetAvailable;
	/**
	 * Base cart URL ending in gc=; it is set only on the online path of onCreate.
	 */
	private String cartUrl;
	static String couponCode;
	/**
	 * Single progress dialog shared by every request. It is never set back to null, so once shown
	 * it stays non-null.
	 */
	private ProgressDialog progress;
	/**
	 * Set by a promotion's remove button so that onDeleteCoupan also removes that promotion row.
	 */
	private boolean promoCheckDelete = false;

	@Override
	public void isOnline()
	{
		ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo     = conMgr.getActiveNetworkInfo();
		// Treated as offline when there is no active network, or when it is not both connected and
		// available.
		if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
			isInternetAvailable = false;
		}
		else{
			isInternetAvailable = true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Connectivity is checked once, before any layout is chosen. On the offline path the cart
		// layout, toolbar and cartUrl are never set up.
		isOnline();
		if(!isInternetAvailable){
			showDialog(Cart.this);
			setContentView(R.layout.connection_not_available);
		}else {
			setContentView(R.layout.activity_cart);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			mMobikulApplication = (MobikulApplication) getApplication();
			Bundle extras = getIntent().getExtras();
			// Only the presence of the key matters; its value is ignored.
			if (extras != null) {
				if (getIntent().getExtras().containsKey("calledByCart"))
					calledByCart = true;
			}
			// Display width feeds image sizing and the width parameter of the cart URL; a display
			// 1080 pixels wide gives width=1080.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screen_width = size.x;
			// The URL ends with "&gc=", so callers append the stored gift code, encoded. Any extra
			// parameters, such as scope or item_id, must come after the code.
			cartUrl = AppCredential.URL + "viewcart/" + customerDataShared.getString("customerId", "")
					+ "?view=cart" + "&width=" + screen_width + "&gc=";
			ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
			// The list stays hidden until checkCartIsEmpty shows it for a cart with products.
			sv.setVisibility(View.GONE);
			// Only staged on the shared editor here. It is written out by the next commit on that
			// editor, such as the one made when the grand total is stored.
			customerDataSharedEditor.putString("after_coupon_code_total", "");
			// Without a stored customer id, no request is made and the empty-cart header is shown
			// directly.
			if (!customerDataShared.getString("customerId", "").equalsIgnoreCase("")) {
				loadCart();
			} else {
				TextView emptyCart = (TextView) findViewById(R.id.emptyCart);
				emptyCart.setText(getResources().getString(R.string.empty_cart));
				findViewById(R.id.svHeader).setVisibility(View.VISIBLE);
				findViewById(R.id.scroll_view).setVisibility(View.GONE);
				findViewById(R.id.linearLaoyutBtns).setVisibility(View.GONE);
				findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		// getIntent still returns the intent the activity was first started with, because
		// setIntent is not called. The restarted activity therefore gets the original extras, not
		// those of the new intent.
		Intent newIntent = getIntent();
		finish();
		startActivity(newIntent);
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return from the login screen restarts the cart; any other result just
		// goes to the superclass.
		if (requestCode == INTENT_LOGIN && resultCode == RESULT_OK)
		{
			//Restart the activity so that the cart is reloaded
			Intent newIntent = getIntent();
			finish();
			startActivity(newIntent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The superclass builds the shared menu; the cart, bell, search and settings entries are
		// then hidden on this screen.
		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.action_cart).setVisible(false);
		menu.findItem(R.id.action_bell).setVisible(false);
		menu.findItem(R.id.search).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	void loadCart() {
		// Example: customer 42, width 1080 and stored code A B give
		// .../viewcart/42?view=cart&width=1080&gc=A%20B. With no stored code the URL ends in gc=
		// with nothing after it.
		String url = cartUrl + Uri.encode(customerDataShared.getString("giftCode", ""));
		Log.d("URL---->", "" + url);
		new GetVolleyResponse(Cart.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					Log.d("response".getClass().getSimpleName(), "" + result);
					JSONObject response = new JSONObject(result);
					// An error of true only shows the message. Since it is not 1, the else branch
					// below still renders the response.
					if (response.has("error") && response.getString("error").equalsIgnoreCase("true")) {
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
					}
					// An error of 1 offers a retry and leaves the current rows as they are.
					if (response.has("error") && response.getString("error").equalsIgnoreCase("1")) {
						Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), MY_SNACK_DURATION);
						sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadCart();
							}
						});
						if (progress != null) {
							progress.dismiss();
						}
					} else {
						// Rows are cleared only when a dialog has existed. On the first load
						// progress is null and the containers are still empty; because progress is
						// never reset, every later load clears them.
						if (progress != null) {
							progress.dismiss();
							((LinearLayout) findViewById(R.id.linearLayoutMain)).removeAllViews();
							((LinearLayout) findViewById(R.id.linearLaoyutCartTotals)).removeAllViews();
						}
						onTaskCompleted(response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					trackerObject.trackException(e, Cart.this);
				}
			}
		});
	}

	/**
	 * Renders a cart response. It resets the checkout gate, fills the coupon and promotion areas,
	 * inflates one row per product and one totals block, then lets checkCartIsEmpty choose between
	 * the list and the empty-cart header. Callers that render again must first remove the old
	 * views from linearLayoutMain and linearLaoyutCartTotals, because this method only adds to
	 * them.
	 */
	public void onTaskCompleted(String backResult)
	{
		try
		{
			final JSONObject response = new JSONObject(backResult);
			// Starts true on every render; any blocking item message below turns it off again.
			canProceedToCheckout = true;

			findViewById(R.id.proceedToCheckout2).setVisibility(View.VISIBLE);

			TextView errorTv   = (TextView) findViewById(R.id.errorTv);
			TextView emptyCart = (TextView) findViewById(R.id.emptyCart);
			errorTv.setTextSize(14f);

			LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
			TextView     item_on_top      = (TextView) findViewById(R.id.itemsOnTop);

			// An empty cart comes back as the string [] instead of an object, so it is compared as
			// text before getJSONObject is used.
			if (response.getBoolean("success") && !response.getString("cart").equalsIgnoreCase("[]"))
			{
				mainObject = response.getJSONObject("cart");
				Log.d("Tamsin1", "" + mainObject);
				errorTv.setText("");
				errorTv.setVisibility(View.GONE);
				// Header count is the number of product entries; three entries show Products(3).
				item_on_top.setText(getString(R.string.products) + "(" + mainObject.getJSONArray("products").length() + ")");
				SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
				// product_total is read from the top-level response, not from the cart object.
				editor.putString("cartItems", response.getString("product_total"));
				editor.apply();
				if (mainObject.has("pending_certificates")) {
					Log.d("Tamsin2", "" + mainObject.getJSONArray("pending_certificates"));
					// Only the first pending certificate is shown, with the discount in brackets;
					// a code GIFT10 with discount 10.00 shows GIFT10 (10.00).
					String appliedCoupanCode = mainObject.getJSONArray("pending_certificates").getString(0) + " (" + mainObject.getString("gift_cert_discount") + ")";
					findViewById(R.id.CouponImage).setVisibility(View.GONE);
					findViewById(R.id.CouponText).setVisibility(View.GONE);
					findViewById(R.id.ApplyCouponText).setVisibility(View.VISIBLE);
					findViewById(R.id.deleteCoupon).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.ApplyCouponText)).setText(appliedCoupanCode);
				} else {
					findViewById(R.id.CouponImage).setVisibility(View.VISIBLE);
					findViewById(R.id.CouponText).setVisibility(View.VISIBLE);
					findViewById(R.id.ApplyCouponText).setVisibility(View.GONE);
					findViewById(R.id.deleteCoupon).setVisibility(View.GONE);
				}
				// applied_promotions is compared as text to [], so an empty array hides the
				// section.
				if (mainObject.has("applied_promotions") && !mainObject.getString("applied_promotions").equals("[]")) {
					findViewById(R.id.applied_promotions).setVisibility(View.VISIBLE);
					((LinearLayout) findViewById(R.id.promotions)).removeAllViews();
					for (int i = 0; i < mainObject.getJSONArray("applied_promotions").length(); i++) {
						LinearLayout linearLayout = new LinearLayout(this);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						TextView promotionName = new TextView(this);
						TextView removePromotionButton = new TextView(this);
						// Each remove button carries its promotion_id as a tag.
						removePromotionButton.setTag(mainObject.getJSONArray("applied_promotions").getJSONObject(i).getString("promotion_id"));
						removePromotionButton.setBackgroundResource(R.drawable.circle_cross);
						// The button is 50 by 50 pixels, not scaled by density.
						removePromotionButton.setLayoutParams(new LinearLayoutCompat.LayoutParams(50, 50));
						removePromotionButton.setText("X");
						removePromotionButton.setTextColor(Color.WHITE);
						removePromotionButton.setGravity(Gravity.CENTER);
						removePromotionButton.setTypeface(Typeface.DEFAULT_BOLD);
						promotionName.setTextSize(17f);
						promotionName.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
						promotionName.setPadding(0, 0, 30, 0);
						removePromotionButton.setPadding(1, 1, 1, 4);
						linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
						promotionName.setText(mainObject.getJSONArray("applied_promotions").getJSONObject(i).getString("name"));
						linearLayout.addView(promotionName);
						linearLayout.addView(removePromotionButton);
						((LinearLayout) findViewById(R.id.promotions)).addView(linearLayout);
						linearLayout.setPadding(20, 0, 10, 0);
						removePromotionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								// The flag tells onDeleteCoupan to remove this button's parent row
								// and then reset the flag.
								promoCheckDelete = true;
								onDeleteCoupan(view);
							}
						});
					}
				} else {
					findViewById(R.id.applied_promotions).setVisibility(View.GONE);
				}


				//looping through all cart items
				for (int i = 0; i < mainObject.getJSONArray("products").length(); i++)
				{
					// Each product row is tagged with its boxed index. onClickUpdateCartBtn finds
					// the row again with findViewWithTag, which compares tags with equals, so a
					// new Integer of the same value matches.
					final View child = getLayoutInflater().inflate(R.layout.item_cart, null);
					child.setTag(new Integer(i));

					TextView sellerStringTV = (TextView) child.findViewById(R.id.sellerStringTV);
					// The seller line appears only for products with shopTitle; its tag joins
					// profileUrl and shopTitle with a slash.
					if (mainObject.getJSONArray("products").getJSONObject(i).has("shopTitle")) {
						Log.d("DEBUG", mainObject.getJSONArray("products").getJSONObject(i).toString());
						sellerStringTV.setTag(mainObject.getJSONArray("products").getJSONObject(i).getString("profileUrl") + "/" + mainObject.getJSONArray("products").getJSONObject(i).getString("shopTitle"));
						sellerStringTV.setVisibility(View.VISIBLE);
						sellerStringTV.setText(getResources().getString(R.string.by) + ": " + mainObject.getJSONArray("products").getJSONObject(i).getString("shopTitle"));
					}

					final ImageView moveTOWishList = (ImageView) child.findViewById(R.id.moveTOWishList);
					// Guests cannot move items to a wishlist, so the icon is hidden.
					if (!customerDataShared.getBoolean("isLoggedIn", false)) {
						moveTOWishList.setVisibility(View.GONE);
					}

					// Vendor links are built only when the running app has one of two package
					// names, vendors are available and the product carries company_id.
					if (mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.lorvilia.cs_cart_mobikul_multivender") ||
							mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.habra.market.app")) {
						if (mMobikulApplication.viewAllVendors() != null && mainObject.getJSONArray("products").getJSONObject(i).has("company_id")) {
							child.findViewById(R.id.vendorLayout).setVisibility(View.VISIBLE);
							((TextView) child.findViewById(R.id.vendorName)).setText(mainObject.getJSONArray("products").getJSONObject(i).getString("company"));
							child.findViewById(R.id.vendorName).setTag(mainObject.getJSONArray("products").getJSONObject(i).getString("company_id"));

							child.findViewById(R.id.vendorName).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The tag and text of the tapped view pass the vendor id and
									// name to the category screen.
									Intent i = new Intent(Cart.this, CategoryActivity.class);
									i.putExtra("company_id", "" + view.getTag());
									i.putExtra("vendor_name", "" + ((TextView) view).getText());
									startActivity(i);
								}
							});
						}
					}
					// The listeners keep this index and read mainObject when clicked, so they see
					// whichever cart was rendered last.
					final int productIndex = i;
					// The delete button's tag is the index that onClickDeleteItem casts back to
					// int.
					child.findViewById(R.id.deleteBtnLayout).setTag(new Integer(i));
					final ImageView productImage = (ImageView) child.findViewById(R.id.productImage);
					ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
					// The image is square at two fifths of the screen width; for example, 1080 /
					// 2.5 gives 432 pixels.
					layoutParams.width  = (int) (screen_width / 2.5);
					layoutParams.height = (int) (screen_width / 2.5);
					productImage.setLayoutParams(layoutParams);
					// An empty image_path skips the Picasso request.
					if (!mainObject.getJSONArray("products").getJSONObject(i).getString("image_path").equalsIgnoreCase(""))
						Picasso.with(this)
								.load(mainObject.getJSONArray("products").getJSONObject(i).getString("image_path"))
								.into(productImage);
					productImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								Intent intent = new Intent(Cart.this, ViewProductSimple.class);
								intent.putExtra("idOfProduct", mainObject.getJSONArray("products").getJSONObject(productIndex).getString("product_id"));
								intent.putExtra("nameOfProduct", mainObject.getJSONArray("products").getJSONObject(productIndex).getString("product"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					String pName       = mainObject.getJSONArray("products").getJSONObject(i).getString("product");
					final TextView productName = (TextView) child.findViewById(R.id.product_name);
					productName.setText(pName);
					productName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								Intent intent = new Intent(Cart.this, ViewProductSimple.class);
								intent.putExtra("idOfProduct", mainObject.getJSONArray("products").getJSONObject(productIndex).getString("product_id"));
								intent.putExtra("nameOfProduct", mainObject.getJSONArray("products").getJSONObject(productIndex).getString("product"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					// amount must be present and numeric, or the JSONException ends the whole
					// render.
					final int pQty = mainObject.getJSONArray("products").getJSONObject(i).getInt("amount");
					TextView qtyTV = (TextView) child.findViewById(R.id.qtyTV);
					//In case of non modifiable cart, add text view qty: {qty}
					if (mainObject.getJSONArray("products").getJSONObject(i).has("item_id"))
					{
						// Items with item_id get an editable stepper, and a stored amount of 0 is
						// shown as 1.
						TextView qty = (TextView) child.findViewById(R.id.qty);
						if (pQty != 0)
							qty.setText(pQty + "");
						else
							qty.setText("1");
						child.findViewById(R.id.add_qty).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Plus adds one to the shown text. Only the view changes until
									// the update button sends the quantity.
									String val = ((TextView) child.findViewById(R.id.qty)).getText().toString();
									((TextView) child.findViewById(R.id.qty)).setText((Integer.parseInt(val) + 1) + "");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						child.findViewById(R.id.sub_qty).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String val = ((TextView) child.findViewById(R.id.qty)).getText().toString();
								// Minus never goes below 1: 3 becomes 2, and 1 stays 1.
								if(Integer.parseInt(val) - 1 >= 1) {
									((TextView) child.findViewById(R.id.qty)).setText((Integer.parseInt(val) - 1) + "");
								}
							}
						});
					}
					else
					{
						// Items without item_id are shown read-only, with the quantity as text and
						// the stepper and delete button hidden.
						qtyTV.setText(Html.fromHtml("<b>Quantity:</b>" + pQty));
						qtyTV.setVisibility(View.VISIBLE);
						child.findViewById(R.id.qtyLayout).setVisibility(View.GONE);
						child.findViewById(R.id.deleteBtnLayout).setVisibility(View.GONE);
					}

					LinearLayout optionsLL = (LinearLayout) child.findViewById(R.id.optionsLL);
					//to show the selected options of cart items
					if (mainObject.getJSONArray("products").getJSONObject(i).has("product_options"))
					{
						for (int j = 0; j < mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").length(); j++)
						{
							View   optionChild = getLayoutInflater().inflate(R.layout.item_cart_options, null);
							optionsLL.addView(optionChild);
							String optionLabel;
							// A colon follows the option name only when a variant value will be
							// shown beside it, as in Size: followed by M.
							if(!mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").
									getJSONObject(j).getString("variant_value").equalsIgnoreCase("")) {
								optionLabel = mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").getJSONObject(j).getString("option_value") + ":";
							}
							else {
								optionLabel = mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").getJSONObject(j).getString("option_value");
							}

							TextView labelTv = (TextView) optionChild.findViewById(R.id.tv1);
							labelTv.setText(optionLabel);
							labelTv.setTypeface(null, Typeface.BOLD);
							labelTv.setTextSize(14f);
							if(!mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").
									getJSONObject(j).getString("variant_value").equalsIgnoreCase("")) {
								// The value view is added to optionsLL itself, right after the
								// inflated option row, not inside it.
								TextView valueTv = new TextView(this);
								valueTv.setTextSize(14f);
								valueTv.setPadding(5, 0, 0, 0);
								valueTv.setText(mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").getJSONObject(j).getString("variant_value"));
								optionsLL.addView(valueTv);
							}
						}
					}
					// The empty-cart button label is set again on every pass of the loop.
					Button emptybtn = (Button) findViewById(R.id.emptyCardBtn);
					emptybtn.setText(getResources().getString(R.string.empty_cart_btn));
					LinearLayout errorLL = (LinearLayout) child.findViewById(R.id.errorLL);
					//to show error if any on cart items
					if (mainObject.getJSONArray("products").getJSONObject(i).has("messages"))
					{
						for (int j = 0; j < mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("messages").length(); j++)
						{
							// Each message reuses the option row layout and is prefixed with an
							// asterisk.
							View   optionChild = getLayoutInflater().inflate(R.layout.item_cart_options, null);
							errorLL.addView(optionChild);
							String errorText = "*" + mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("messages").getJSONObject(j).getString("text");
							TextView errorTextTv = (TextView) optionChild.findViewById(R.id.tv1);
							errorTextTv.setText(errorText);
							errorTextTv.setTextSize(14f);
							try
							{
								// Messages whose type contains notice are orange warnings. Any
								// other type is red, blocks checkout for the whole cart and hides
								// the checkout button.
								if (mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("messages").getJSONObject(j).getString("type").contains("notice"))
								{
									errorTextTv.setTextColor(Color.parseColor("#E26703"));
								}
								else
								{

									canProceedToCheckout = false;
									findViewById(R.id.proceedToCheckout2).setVisibility(View.GONE);

									errorTextTv.setTextColor(Color.parseColor("#FF0000"));

								}
							}
							catch (Exception e1)
							{
								Log.d("fix me", e1.getMessage());
							}

						}
					}
					productName.setTypeface(Typeface.DEFAULT_BOLD);
					TextView priceInPoints = (TextView) child.findViewById(R.id.price_in_points);
					// The points price row is shown only when points_info exists.
					if (mainObject.getJSONArray("products").getJSONObject(i).has("points_info"))
					{
						priceInPoints.setText(Html.fromHtml("<b>" + getResources().getString(R.string.price_in_points_label) + "</b> " + mainObject.getJSONArray("products").getJSONObject(i).getString("points_info")));
					}
					else
					{
						priceInPoints.setVisibility(View.GONE);
					}

					TextView productCode = (TextView) child.findViewById(R.id.product_code);
					productCode.setText(Html.fromHtml("<b>" + getResources().getString(R.string.code) + "</b> " + mainObject.getJSONArray("products").getJSONObject(i).getString("product_code")));

					TextView productPrice = (TextView) child.findViewById(R.id.product_price);
					productPrice.setText(Html.fromHtml("<b>" + getResources().getString(R.string.price_label) + "</b> " + mainObject.getJSONArray("products").getJSONObject(i).getString("format_display_price")));

					TextView subTotal = (TextView) child.findViewById(R.id.subTotal);
					// The row subtotal uses the server-formatted string as it arrives.
					subTotal.setText(getResources().getString(R.string.subtotal_label) + mainObject.getJSONArray("products").getJSONObject(i).getString("format_subtotal"));

					// Rows are appended in response order, so the view index matches the products
					// array index.
					linearLayoutMain.addView(child);
				} //End of for loop for cart
				//Now to inflate all total fields
				LinearLayout linearLaoyutCartTotals = (LinearLayout) findViewById(R.id.linearLaoyutCartTotals);
				// Totals are inflated once and attached after all their rows are filled. Each row
				// is made visible only when its key exists.
				final View   child                  = getLayoutInflater().inflate(R.layout.item_cart_total, linearLaoyutCartTotals, false);
				//Sub Total
				if (mainObject.has("format_display_subtotal"))
				{
					child.findViewById(R.id.row_one).setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) child.findViewById(R.id.cart_subtotaltitle);
					tv1.setText(R.string.subtotal);
					TextView tv2 = (TextView) child.findViewById(R.id.cart_subtotal);
					tv2.setText(mainObject.getString("format_display_subtotal"));
				}

				//Shipping
				if (mainObject.has("shipping"))
				{
					child.findViewById(R.id.row_two).setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) child.findViewById(R.id.cart_shippingtitle);
					tv1.setText(mainObject.getJSONObject("shipping").getString("title"));
					TextView tv2 = (TextView) child.findViewById(R.id.cart_shipping);
					tv2.setText(mainObject.getJSONObject("shipping").getString("value"));
				}
				// The gift row reads pending_certificates at index 0, so that array must come with
				// gift_cert_discount. A missing array raises JSONException and ends the render.
				if (mainObject.has("gift_cert_discount"))
				{
					child.findViewById(R.id.row_three).setVisibility(View.VISIBLE);
					TextView tv1 = (TextView) child.findViewById(R.id.cart_discounttitle);
					tv1.setSingleLine(false);
					tv1.setText("Gift certificate\n" + mainObject.getJSONArray("pending_certificates").getString(0));
					TextView tv2 = (TextView) child.findViewById(R.id.cart_discount);
					tv2.setSingleLine(false);
					tv2.setText("\n-" + mainObject.getString("gift_cert_discount"));
				}
				//Discount
				if (mainObject.has("discount") && mainObject.getInt("discount") != 0)
				{
					child.findViewById(R.id.discount_row).setVisibility(View.VISIBLE);
					TextView tv2 = (TextView) child.findViewById(R.id.discount);
					tv2.setSingleLine(false);
					tv2.setText("-" + mainObject.getString("format_discount"));
				}
				//Tax
				if (mainObject.has("format_tax_subtotal"))
				{
					child.findViewById(R.id.row_five).setVisibility(View.VISIBLE);
					TextView tv2 = (TextView) child.findViewById(R.id.cart_tax_total);
					tv2.setText(mainObject.getString("format_tax_subtotal"));
				}
				//Grand Total
				if (mainObject.has("format_total"))
				{
					child.findViewById(R.id.row_four).setVisibility(View.VISIBLE);
					final TextView tv1 = (TextView) child.findViewById(R.id.cart_grand_totaltitle);
					tv1.setText(getString(R.string.total));
					Log.d("Tamsin", mainObject.getString("format_total"));
					// The grand total is kept in preferences and committed, which also writes any
					// values staged earlier on the same editor.
					customerDataSharedEditor.putString("after_coupon_code_total", mainObject.getString("format_total"));
					customerDataSharedEditor.commit();
					final TextView tv2 = (TextView) child.findViewById(R.id.cart_grand_total);
					tv2.setText(mainObject.getString("format_total"));

					TextView totalAmountOnTop = (TextView) findViewById(R.id.totalAmountOnTop);
					totalAmountOnTop.setText(getString(R.string.total_amount) + " " + mainObject.getString("format_total"));
				}

				linearLaoyutCartTotals.addView(child);
			}
			else
			{
				// For an empty or unsuccessful response, the empty header is shown and the stored
				// item count, gift code and total are reset.
				emptyCart.setText(getResources().getString(R.string.empty_cart));
				findViewById(R.id.svHeader).setVisibility(View.VISIBLE);
				findViewById(R.id.scroll_view).setVisibility(View.GONE);
				findViewById(R.id.linearLaoyutBtns).setVisibility(View.GONE);
				customerDataSharedEditor.putString("cartItems", "0");
				customerDataSharedEditor.putString("giftCode", "");
				customerDataSharedEditor.putString("after_coupon_code_total", "");
				customerDataSharedEditor.commit();

			}
			// Runs for both branches. If an exception stops the render earlier, the progress bar
			// stays visible and any rows already added remain.
			checkCartIsEmpty(response);
			findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	private void checkCartIsEmpty(JSONObject response)
	{
		try
		{
			// The list is shown only when cart is an object with a non-empty products array. A
			// cart of [] short-circuits before getJSONObject is called.
			if (!response.getString("cart").equalsIgnoreCase("[]") && !response.getJSONObject("cart").getString("products").equalsIgnoreCase("[]"))
			{
				findViewById(R.id.svHeader).setVisibility(View.GONE);
				findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.svHeader).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.emptyCart)).setText(getResources().getString(R.string.empty_cart));
				findViewById(R.id.scroll_view).setVisibility(View.GONE);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			trackerObject.trackException(e, Cart.this);
		}
	}
	/**
	 * Proceeds only when no item message blocked checkout. setResult marks this screen's result as
	 * OK for its caller, and cartObject is pointed at this instance before Checkout starts.
	 */
	public void onClickCheckoutBtn(View v)
	{
		if (canProceedToCheckout)
		{
			Intent i = new Intent(Cart.this, Checkout.class);
			setResult(RESULT_OK);
			cartObject = this;
			i.putExtra("cartKey", "");
			startActivityForResult(i, INTENT_CHECKOUT);
		}
	}
	public void onClickMoveToWishListTV(View v)
	{
		// Climbs three parents from the tapped view to the inflated product row, whose tag is its
		// index; this depends on the nesting inside item_cart.
		final int childPosition = (int) ((View) v.getParent().getParent().getParent()).getTag();
		viewToMoveToWishList = v;
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// The dialog is left for loadCart to dismiss after the wishlist call
						// succeeds.
						progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
						progress.setCanceledOnTouchOutside(false);

						try {
							// The row's item_id is stored in the shared itemId before the body is
							// built, because the body reads that field.
							itemId = mainObject.getJSONArray("products").getJSONObject(childPosition).getString("item_id");
							new GetVolleyResponse(Cart.this).getResponse(Request.Method.POST, AppCredential.URL + "Addtowishlist/" + customerDataShared.getString("customerId", ""), new JSONObject(createMobikulCheckoutWishlistfromCartJSONData()), new GetVolleyResponse.VolleyCallback() {
								@Override
								public void onSuccess(String result) {
									// progress is set, so loadCart closes it and clears the old rows before drawing the cart again.
									loadCart();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ques_move_to_wishlist))
				.setNegativeButton(getResources().getString(android.R.string.no), dialogClickListener)
				.setPositiveButton(getResources().getString(android.R.string.yes), dialogClickListener)
				.show();
	}
	/**
	 * Builds the wishlist body from preferences and the shared fields, with storeId and websiteId
	 * defaulting to 1. Returns null if building fails.
	 */
	private String createMobikulCheckoutWishlistfromCartJSONData()
	{
		JSONObject jo     = new JSONObject();
		String     s      = null;
		try {
			jo.put("storeId", configShared.getString("storeId", "1"));
			jo.put("websiteId", configShared.getString("websiteId", "1"));
			jo.put("customerId", customerDataShared.getString("customerId", ""));
			jo.put("itemIds", itemIDSArray);
			jo.put("itemQtys", itemQTYsArray);
			jo.put("itemId", itemId);
			s = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Reads the code from the dialog field. A code equal to the stored one only shows a duplicate
	 * message, an empty field does nothing, and anything else is stored and requested.
	 */
	public void onClickDiscountApplyBtn()
	{
		if (!customerDataShared.getString("giftCode", "").equalsIgnoreCase("") && discoutCOdeET.getText().toString().equalsIgnoreCase(customerDataShared.getString("giftCode", "")))
			snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), "You Apply duplicate coupan code", Snackbar.LENGTH_LONG);
		else if (!discoutCOdeET.getText().toString().matches(""))
		{
			// A retry has shown its own dialog already; this request's dialog takes its place.
			if (progress != null)
				progress.dismiss();
			progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.apply_coupon_response), true);
			progress.setCanceledOnTouchOutside(false);
			// The code is stored before the request because the URL is built from the stored
			// value. It is cleared again if the response has error "true" or "1".
			customerDataSharedEditor.putString("giftCode", discoutCOdeET.getText().toString());
			customerDataSharedEditor.commit();
			final String url = cartUrl + Uri.encode(customerDataShared.getString("giftCode", ""));
			Log.d("URL Apply---->", "" + cartUrl);
			new GetVolleyResponse(Cart.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject response = new JSONObject(result);
						Log.d("response".getClass().getSimpleName(), "" + response);
						// Dismissed without a null check, since the dialog was shown just before
						// the request.
						progress.dismiss();
						// Error 1 clears the stored code and offers a retry, which reads the
						// dialog field again.
						if (response.has("error") && response.getString("error").equalsIgnoreCase("1")) {
							customerDataSharedEditor.putString("giftCode", "");
							customerDataSharedEditor.commit();
							Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), MY_SNACK_DURATION);
							sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
									progress.setCanceledOnTouchOutside(false);
									onClickDiscountApplyBtn();
								}
							});
						} else {
							// Any other response refreshes the stored item count and shows the
							// server message before rendering.
							customerDataSharedEditor.putString("cartItems", response.getString("product_total"));
							customerDataSharedEditor.commit();
							snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
							// An error of true means the code was rejected. It is cleared so later
							// requests omit it, but the returned cart is still shown.
							if (response.has("error") && response.getString("error").equalsIgnoreCase("true")) {
								customerDataSharedEditor.putString("giftCode", "");
								customerDataSharedEditor.commit();
							}
							// Old rows are removed and the spinner shown before onTaskCompleted
							// redraws.
							findViewById(R.id.scroll_view).setVisibility(View.GONE);
							findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.linearLayoutMain)).removeAllViews();
							((LinearLayout) findViewById(R.id.linearLaoyutCartTotals)).removeAllViews();
							if (response.getBoolean("success") && !response.getString("cart").equalsIgnoreCase("[]")) {
								// The discounted total is stored here; onTaskCompleted stores
								// format_total again when present.
								customerDataSharedEditor.putString("after_coupon_code_total", response.getJSONObject("cart").getString("format_total"));
								customerDataSharedEditor.commit();
							}
							onTaskCompleted(response.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						trackerObject.trackException(e, Cart.this);
					}
				}
			});
		}
	}
	public void onClickDiscountCancelBtn()
	{
		// Only shows a Canceled! message; no preference or cart state changes.
		Snackbar sb = Snackbar.make(findViewById(android.R.id.content), "Canceled!", Snackbar.LENGTH_LONG);
		ViewGroup group = (ViewGroup) sb.getView();
		group.setBackgroundColor(getResources().getColor(R.color.primary_color));
		// The cast relies on the snackbar view having FrameLayout parameters, which holds when it
		// sits in the content FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		group.setLayoutParams(params);
		sb.setActionTextColor(Color.WHITE);
		sb.show();
	}
	public void onDeleteCoupan(View v) {
		// Removing a gift code and removing a promotion both clear the stored code and total, then
		// reload. loadCart dismisses this dialog because progress is set.
		progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
		progress.setCanceledOnTouchOutside(false);
		customerDataSharedEditor.putString("giftCode", "");
		customerDataSharedEditor.putString("after_coupon_code_total", "");
		customerDataSharedEditor.commit();
		// For a promotion, its row is removed right away instead of waiting for the reload.
		if(promoCheckDelete) {
			((LinearLayout) findViewById(R.id.promotions)).removeView((View) v.getParent());
			promoCheckDelete = false;
			appliedCoupan="";
		}
		loadCart();
	}

	public void onClickContinueShopBtn(View v)
	{
		Intent intent = new Intent(Cart.this, MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward,
		// and activities above it, this one included, are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	////////***** methods for emptyCartBtn *****/////
	public void onClickEmptyCartBtn(View v)
	{
		// Yes shows the dialog and calls clearCart, whose callback dismisses it.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
						progress.setCanceledOnTouchOutside(false);

						clearCart();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.are_you_sure_clear_cart))
				.setNegativeButton(getResources().getString(android.R.string.no), dialogClickListener)
				.setPositiveButton(getResources().getString(android.R.string.yes), dialogClickListener)
				.show();
	}
	private void clearCart()
	{
		// scope comes after the encoded code; with no stored code the URL ends in
		// &gc=&scope=clear_cart.
		String url = cartUrl + Uri.encode(customerDataShared.getString("giftCode", "")) + "&scope=clear_cart";
		Log.d("URL---->", "" + url);
		new GetVolleyResponse(Cart.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					final JSONObject response = new JSONObject(result);
					Log.d("response".getClass().getSimpleName(), "" + response);
					// The stored code is dropped as soon as any response arrives, whether or not
					// the clear worked.
					customerDataSharedEditor.putString("giftCode", "");
					customerDataSharedEditor.commit();
					progress.dismiss();
					if (response.has("error") && response.getString("error").equalsIgnoreCase("true")) {
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
					}
					if (response.has("error") && response.getString("error").equalsIgnoreCase("1")) {
						Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), MY_SNACK_DURATION);
						sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
								progress.setCanceledOnTouchOutside(false);
								clearCart();
							}
						});
					} else {
						// On success the item count becomes 0, and checkCartIsEmpty hides the list
						// when the returned cart is empty. The old rows are not redrawn.
						SharedPreferences.Editor editor1 = getSharedPreferences("customerData", MODE_PRIVATE).edit();
						editor1.putString("cartItems", "0");
						editor1.apply();
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
						checkCartIsEmpty(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					trackerObject.trackException(e, Cart.this);
				}
			}
		});
	}
	private void deleteItem(final String itemId)
	{
		// item_id is appended after the scope without encoding.
		String url = cartUrl + Uri.encode(customerDataShared.getString("giftCode", "")) + "&scope=clear_cart_item&item_id=" + itemId;
		Log.d("URL---->", "" + url);
		new GetVolleyResponse(Cart.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					final JSONObject response = new JSONObject(result);
					Log.d("response".getClass().getSimpleName(), "" + response);
					progress.dismiss();
					if (response.has("error") && response.getString("error").equalsIgnoreCase("true")) {
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
					}
					if (response.has("error") && response.getString("error").equalsIgnoreCase("1")) {
						Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), MY_SNACK_DURATION);
						sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
								progress.setCanceledOnTouchOutside(false);
								deleteItem(itemId);
							}
						});
					} else {
						SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
						// The count becomes 0 when the cart comes back as [], and product_total
						// otherwise.
						if (response.getString("cart").equalsIgnoreCase("[]")) {
							editor.putString("cartItems", "0");
						} else
							editor.putString("cartItems", response.getString("product_total"));
						editor.apply();
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
						findViewById(R.id.scroll_view).setVisibility(View.GONE);
						findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.linearLayoutMain)).removeAllViews();
						((LinearLayout) findViewById(R.id.linearLaoyutCartTotals)).removeAllViews();
						onTaskCompleted(response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					trackerObject.trackException(e, Cart.this);
				}
			}
		});
	}

	/**
	 * Collects the quantity shown in each editable row into cart_products, keyed by item_id, and
	 * sends it through updateCart. For example, item 17 showing 3 with option 5 set to variant 20
	 * gives {"17":{"amount":"3","product_id":"…","object_id":"17","product_options":{"5":"20"}}};
	 * amount is the row text, so it is a string.
	 */
	public void onClickUpdateCartBtn(View v)
	{
		progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
		progress.setCanceledOnTouchOutside(false);
		// These arrays are recreated empty and later used in the wishlist body.
		updateCartArr = new JSONArray();
		itemIDSArray = new JSONArray();
		itemQTYsArray = new JSONArray();
		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutMain);
		JSONObject cartProducts = new JSONObject();
		try
		{
		for (int i = 0; i < mainObject.getJSONArray("products").length(); i++)
		{

			// Finds the row by its index tag; rows are in products order.
			final View child = ll.findViewWithTag(new Integer(i));
			// Read-only rows without item_id are left out of the request.
			if (mainObject.getJSONArray("products").getJSONObject(i).has("item_id")) {
				String qty = ((TextView) child.findViewById(R.id.qty)).getText().toString();
				String item_id = mainObject.getJSONArray("products").getJSONObject(i).getString("item_id");
				String product_id = mainObject.getJSONArray("products").getJSONObject(i).getString("product_id");
				try
				{
					JSONObject jo2 = new JSONObject();
					JSONObject jo3 = new JSONObject();
					jo2.put("amount", qty);
					jo2.put("product_id",product_id);
					jo2.put("object_id",item_id);
					Log.d("length",""+ mainObject.getJSONArray("products").getJSONObject(i).optJSONArray("product_options"));
					// A product without options has no product_options array.
					if (mainObject.getJSONArray("products").getJSONObject(i).has("product_options"))
					for(int j=0;j<mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").length();j++){
						jo3.put(""+mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").getJSONObject(j).getString("option_id"),
								mainObject.getJSONArray("products").getJSONObject(i).getJSONArray("product_options").getJSONObject(j).getString("variant_id"));
					}
					// product_options is always sent, as an empty object for products without
					// options.
					jo2.put("product_options",jo3);
					cartProducts.put(item_id,jo2);

				} catch (JSONException e)
				{
					e.printStackTrace();
				}


			}
			Log.d("Update Cart",""+cartProducts);
		}
			// Sent even when no row is editable, with an empty cart_products.
			updateCart(cartProducts);
		}
		catch (NumberFormatException | JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * PUTs to cartUrl with nothing appended to gc=. The stored gift code travels in the body as
	 * gc, together with scope and width.
	 */
	private void updateCart(final JSONObject cartProducts)
	{
		JSONObject main = new JSONObject();
		try {
			main.put("scope", "update_cart");
			main.put("cart_products", cartProducts);

			main.put("width", "" + screen_width);
			main.put("gc", "" + customerDataShared.getString("giftCode", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("data", "" + main);
		new GetVolleyResponse(Cart.this).getResponse(Request.Method.PUT, cartUrl, main, new GetVolleyResponse.VolleyCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					final JSONObject response = new JSONObject(result);
					Log.d("response", "" + response);
					progress.dismiss();
					if (response.has("error") && response.getString("error").equalsIgnoreCase("true")) {
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), Snackbar.LENGTH_LONG);
					}
					// Retry resends the cartProducts built earlier, not the quantities currently
					// on screen.
					if (response.has("error") && response.getString("error").equalsIgnoreCase("1")) {
						Snackbar sb = snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("message"), MY_SNACK_DURATION);
						sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
								progress.setCanceledOnTouchOutside(false);
								updateCart(cartProducts);
							}
						});
					} else {
						SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
						// The count is updated only when the response carries product_total. The
						// message here is read from msg, not message.
						if (response.has("product_total"))
							editor.putString("cartItems", response.getString("product_total"));
						editor.apply();
						snackbarObj.getCustomSnackBar(findViewById(R.id.mostParenLayout), response.getString("msg"), Snackbar.LENGTH_LONG);
						findViewById(R.id.scroll_view).setVisibility(View.GONE);
						findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.linearLayoutMain)).removeAllViews();
						((LinearLayout) findViewById(R.id.linearLaoyutCartTotals)).removeAllViews();
						onTaskCompleted(response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					trackerObject.trackException(e, Cart.this);
				}
			}
		});
	}

	public void onClickDeleteItem(View v)
	{
		// The tapped delete button's tag is the row index set during rendering.
		final int      childPosition                   = (int) v.getTag();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						progress = ProgressDialog.show(Cart.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
						progress.setCanceledOnTouchOutside(false);
						// deleteItem receives itemId as the field holds it when Yes is pressed.
						deleteItem(itemId);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};
		btnOfViewToRemove = v;
		try
		{
			// If the lookup fails, itemId keeps its previous value.
			itemId = mainObject.getJSONArray("products").getJSONObject(childPosition).getString("item_id");
		}
		catch (JSONException e1)
		{
			Log.d("Exception", e1.getMessage());
		}
		// An item_id of 0 opens no confirmation, so nothing is deleted.
		if(!itemId.equalsIgnoreCase("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.are_you_sure))
					.setNegativeButton(getResources().getString(android.R.string.no), dialogClickListener)
					.setPositiveButton(getResources().getString(android.R.string.yes), dialogClickListener)
					.show();
		}
	}

	/**
	 * Builds a small add-to-cart body. productId, and tempId where used, must be numeric:
	 * Integer.parseInt throws NumberFormatException, which is not caught here. When logged in,
	 * tempId is sent as customerId; as a guest it is sent as quoteId unless empty, in which case
	 * neither key is added.
	 */
	public static JSONObject createCartJSON(String productId, String tempId)
	{
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("storeId", configShared.getString("storeId", "1"));
			jo.put("productId", Integer.parseInt(productId));
			Boolean isLoggedIn = customerDataShared.getBoolean("isLoggedIn", false);
			if (isLoggedIn)
			{
				jo.put("customerId", Integer.parseInt(tempId));
			}
			else
			{
				if (!tempId.equals(""))
				{
					jo.put("quoteId", Integer.parseInt(tempId));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return jo;
	}
	public void showDialog(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(getResources().getString(R.string.enter_coupon_code));
		getResources().getIdentifier("android:id/titleDivider", null, null);
		// The dialog takes 80% of the screen width, so a width of 1080 gives 864 pixels.
		dialog.getWindow().setLayout((int) (screen_width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		discoutCOdeET = (EditText) dialog.findViewById(R.id.code_coupon);
		// Captured when the dialog opens, before the user types.
		couponCode = discoutCOdeET.getText().toString();
		dialog.show();

		TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel shows a message and closes the dialog without touching the stored code.
				onClickDiscountCancelBtn();
				dialog.dismiss();
			}
		});


		TextView apply = (TextView) dialog.findViewById(R.id.btn_apply);
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Apply reads the field synchronously before the dialog is closed, so closing
				// afterwards does not lose the text.
				onClickDiscountApplyBtn();
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow acts as the back button.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
