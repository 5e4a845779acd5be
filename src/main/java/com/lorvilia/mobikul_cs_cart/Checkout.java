/*
 * Runs a multi-step store checkout in one screen: choosing a checkout method (guest, register or
 * login), filling billing and shipping addresses, picking shipping methods, picking a payment
 * method and submitting the order. Each step is a remote JSON request whose callback builds or
 * reveals the next section. Login or getProfileData loads the profile into the shared field
 * response, and setProfileData and setAccountData copy it into the forms and country spinners. The
 * continue button runs validateProfile, which calls saveProfile; its reply feeds
 * getShippingMethods, whose choice goes to getPaymentMethodData and getBillingMethod.
 * submitYourOrders posts the saved profile body together with the chosen shipping and payment ids,
 * and onActivityResult confirms a payment made in a web view.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("AccessStaticViaInstance")
public class Checkout extends BaseActivity {
    /**
     * Email rule used by validateProfile and the forgot-password dialog: a local part of letters,
     * digits, underscores, hyphens and plus signs in dot-separated segments, then @, then domain
     * labels ending in a dot and at least two letters. An address with no dot after the @ fails.
     * Login uses LoginActivity's pattern instead.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static final String TAG = "paymentExample";
    /**
     * Request code for PaymentWebViewActivity, matched in onActivityResult. It must differ from
     * CHECKOUT_AND_REGISTER_CODE (0), because both are tested in that one method.
     */
    public static final int REQUEST_CODE = 9;
    static int TEMP = 4;
    static int FLAG = 0;
    /**
     * Card holding the address step. It is shown while that step is active and hidden once
     * getShippingMethods takes over.
     */
    CardView billingLayout;
    /**
     * Billing form subtree inside the inflated profile layout. The billing and shipping forms
     * reuse the same view ids, so every billing lookup must go through this view; an activity-wide
     * findViewById would return whichever copy comes first.
     */
    private View billingView;
    private View shippingView;
    CardView shippingLayout;
    LinearLayout addNewAddress;
    LinearLayout checkoutContainer;
    /**
     * Profile layout inflated in init and attached under addNewAddressCheck. It holds both address
     * forms and the same-address radio group whose "no" choice means shipping differs from
     * billing.
     */
    View new_billing_address_layout, new_shipping_address_layout;
    Spinner stateDropdown, stateDropdownShip;
    EditText stateEditField, stateEditFieldShip;
    CheckBox saveToAddBookBill, saveToAddBookShip;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private SharedPreferences pref;
    /**
     * Order id returned by submitYourOrders. It is shown in the confirmation dialog and sent back
     * with the external payment result in onActivityResult.
     */
    private String OrderId;
    /**
     * Request body shared by createProfile, saveProfile and submitYourOrders. Each of them assigns
     * a fresh object before filling it, so a body built earlier is only kept if another field
     * still points at it.
     */
    public JSONObject mainObject;
    public Object mainResponse;
    private ProgressDialog progressDialog, progressForProfile;
    private EditText userNameField, passwordField;
    /**
     * Set true once createProfile succeeds. setProfileData then skips re-showing the billing card
     * during the reload that follows.
     */
    private boolean isCreateNewProfileCalled;
    Intent intentData;
    private int shippingAddressPosition, billingAddressPosition, countryPosition, statePosition;
    JSONObject shippingMethodData;
    /**
     * One selected shipping id per vendor group, or a single slot when the response has one flat
     * list. A null slot means no method has been chosen yet. The whole array is sent as the
     * shipping_id list.
     */
    private String[] shippingMethodCode;
    RadioGroup shippingMethodsGroup;
    public ProgressDialog progress;
    /**
     * Country and state codes chosen in the spinners built by getCountryData. saveProfile and
     * createDataForProfile read them when the state spinner, not the free-text state field, is in
     * use.
     */
    private String country_code, state_code, country_id, state_id, country_code_ship,
            state_code_ship, country_idShip, profileId, paymentProcessor;
    String countryName, stateName, countryNameShip, stateNameShip, state_idShip;
    private JSONObject paymentMethodData;
    /**
     * stateType and stateTypeShip are 0 when createNewAddress shows a state dropdown and 1 when it
     * falls back to the free-text field.
     */
    private int stateType = 0, stateTypeShip = 0, isShipChecked;
    boolean isFormValidated = false;
    /**
     * Last profile, login or checkout response. setProfile reads profile_names and profile_ids
     * from it, and the name click listeners read it again later, so replacing it changes which id
     * a click resolves to.
     */
    JSONObject response = null;
    JSONObject addrbookResponse = null;
    /**
     * Selected payment id. An empty value means nothing is chosen and blocks the submit button. It
     * is "0" when the server says no payment is required, and the edit methods reset it to empty.
     */
    public String code = "";
    private String paymentName = "";
    /**
     * Points at the same object saveProfile built as its request body. Because submitYourOrders
     * later assigns a new mainObject, this field is what keeps the profile data, and it is sent as
     * guestCheckoutData.
     */
    protected JSONObject guestUserData;
    /**
     * Steponetwo: countryData source for createNewAddress and createNewAddressForShip.
     * Stepthreenfour: set by getPaymentMethodData; getBillingMethod reads its message when the
     * payment list is empty.
     */
    private JSONObject mobikulCheckoutGetsteponentwoDataResponse, mobikulCheckoutGetstepthreenfourDataResponseJSON;
    protected JSONObject mobikulCheckoutGetorderreviewDataResponseJSON;
    private String shippingMethodlabel;
    protected String incrementId;
    /**
     * Processor name compared case-insensitively with paymentProcessor after an order is placed. A
     * match starts the web payment flow; anything else shows the order-placed dialog straight
     * away.
     */
    final String INSTAMOJO_SCRIPT = "instamojo";
    boolean validation = true;
    protected String currencyCode = "";
    private String checkoutMethod = "";
    /**
     * CHECKOUT_AND_REGISTER_CODE is the request code for LoginActivity in register mode and is
     * checked first in onActivityResult.
     */
    private int CHECKOUT_AND_REGISTER_CODE = 0, CHECKOUT_AND_LOGIN_CODE = 1;
    /**
     * Set by onCLickChangeCheckoutMethod. createNewAddress hides the billing headings when either
     * one is true.
     */
    private boolean ischeckout_and_register, ischeckout_as_guest;
    /**
     * Armed at the start of validateProfile and cleared by the first scrollToView call. This way
     * only the first invalid field scrolls into view, and later failures just show their error.
     */
    private boolean canScrollOnValidation;
    private boolean isShippingFormValidated;
    /**
     * Profile name views in display order; each view's tag is its index. The click handlers use it
     * to recolor the chosen name, so it stays null until setProfile runs.
     */
    private TextView[] viewInstanceArr;
    private JSONObject paymentData;
    int month;
    int year;
    int status;
    String amount;
    String tokenId;
    String cardNumber;
    String cvc;
    String cardType;
    String cardTypeCode;
    String useForShipping;

    /**
     * Used to set badge count on menu icon.
     */
    @Override
    public void onResume() {
        // Refreshes the cart badge from the cartItems count kept in customerData (default "0")
        // every time the screen returns. The null check covers the case where the menu item has
        // not been created yet.
        super.onResume();
        if (itemCart != null) {
            SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
            Utils.setBadgeCount(this, icon, customerDataShared.getString("cartItems", "0"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the cart, bell, search and settings items the base menu adds. Returning true keeps
        // the remaining menu shown.
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    /**
     * Builds the row of profile names from response.profile_names. The first name starts black as
     * the selected one and the rest use the accent color, with "|" separators between names.
     * Tapping a name loads that profile through setMultiProfileData and marks it as the one to
     * save.
     */
    private void setProfile() {
        try {
            // The array is sized to the name list, and the click handler indexes profile_ids with
            // the same position. The two arrays must therefore be the same length and in the same
            // order.
            viewInstanceArr = new TextView[response.getJSONArray("profile_names").length()];
            for (int i = 0; i < response.getJSONArray("profile_names").length(); i++) {
                final TextView tv = new TextView(this);
                tv.setText(response.getJSONArray("profile_names").getString(i));
                tv.setPadding(10, 10, 10, 10);
                viewInstanceArr[i] = tv;
                ((LinearLayout) findViewById(R.id.profile_name_Layout)).addView(tv);
                // Black marks the profile whose data setAccountData is already showing, which is
                // the first entry.
                if (i == 0) {
                    tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                } else {
                    tv.setTextColor(ContextCompat.getColor(this, R.color.accent_color));
                }
                // A separator goes after every name except the last, so three names render as name
                // | name | name.
                if (i != response.getJSONArray("profile_names").length() - 1) {
                    TextView seperator = new TextView(this);
                    seperator.setText("|");
                    seperator.setPadding(10, 10, 10, 10);
                    ((LinearLayout) findViewById(R.id.profile_name_Layout)).addView(seperator);
                }
                // The single-argument setTextAppearance exists only from API 23. Older devices
                // need the overload that takes a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else {
                    tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                }
                // The tag carries the position, which onClick reads back to pick the matching
                // profile_ids entry and recolor the row.
                tv.setTag(i);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setClickable(true);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        try {
                            // Starts the request before the colors change. The reply arrives
                            // asynchronously and refills both forms.
                            setMultiProfileData(response.getJSONArray("profile_ids").getString(index));
                            for (int i = 0; i < viewInstanceArr.length; i++) {
                                if (index == i) {
                                    viewInstanceArr[i].setTextColor(ContextCompat.getColor(Checkout.this, android.R.color.black));
                                } else {
                                    viewInstanceArr[i].setTextColor(ContextCompat.getColor(Checkout.this, R.color.accent_color));
                                }
                                ((TextView) findViewById(R.id.createProfile))
                                        .setTextColor(ContextCompat.getColor(Checkout.this, R.color.accent_color));
                            }
                            // Stores the chosen profile id on the continue button. validateProfile
                            // only checks this tag for the "createNewProfile" value, so any real
                            // id leads to a plain save.
                            findViewById(R.id.continueBilling).setTag(response.getJSONArray("profile_ids").getString(index));
                            // This dialog is dismissed in setMultiProfileData's success callback
                            // once the profile JSON parses.
                            progress = ProgressDialog.show(Checkout.this,
                                    getResources().getString(R.string.please_wait),
                                    getResources().getString(R.string.processing_request_response), true);
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one profile by id, passing the customer id as user_id, and hands the parsed JSON to
     * setAccountData. That call refills both address forms and rebuilds the country spinners. The
     * progress dialog opened by the caller is only dismissed when parsing succeeds.
     */
    void setMultiProfileData(String profileId) {
        String url = AppCredential.URL + "MultipleProfiles/" + profileId +
                "?user_id=" + pref.getString("customerId", "");
        GetVolleyResponse requestObj = new GetVolleyResponse(Checkout.this);
        requestObj.getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    setAccountData(new JSONObject(result));
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reveals the billing card unless a profile was just created, shows the profile chooser when
     * profiles exist, fills the forms, and wires the create-profile link. login and getProfileData
     * pass the same object they stored in the response field, which setProfile reads.
     */
    void setProfileData(JSONObject response) {
        if (!isCreateNewProfileCalled) {
            billingLayout.setVisibility(View.VISIBLE);
        }
        try {
            JSONObject tempResponse;
            // Profile fields may be wrapped in a profiles object or sit at the top level. Both
            // shapes are accepted.
            if (response.has("profiles")) {
                tempResponse = response.getJSONObject("profiles");
            } else {
                tempResponse = response;
            }
            // The profile chooser exists only when the app runs under the package name tested
            // here.
            if (mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.lorvilia.cs_cart_mobikul_multivender")) {
                // getString on an array returns its JSON text, so "[]" means the server sent an
                // empty profile list.
                if (!tempResponse.getString("profile_names").equalsIgnoreCase("[]") ) {
                    findViewById(R.id.profileLayout).setVisibility(View.VISIBLE);
                    setProfile();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the chooser is skipped, so the forms and country spinners are always
        // filled from this response.
        setAccountData(response);

        // The create-profile link turns itself black and every existing name to the accent color.
        // It then tags the continue button "createNewProfile" so validateProfile posts a new
        // profile before saving, and clears the forms.
        findViewById(R.id.createProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.createProfile)).setTextColor(ContextCompat.getColor(Checkout.this, android.R.color.black));
                for (TextView aViewInstanceArr : viewInstanceArr) {
                    aViewInstanceArr.setTextColor(ContextCompat.getColor(Checkout.this, R.color.accent_color));
                }
                findViewById(R.id.continueBilling).setTag("createNewProfile");
                createNewProfile(v);
            }
        });

    }

    /**
     * Blanks both forms for a new profile. The name fields are pre-filled from the stored
     * customerName. The state switches to free text with the spinner hidden, and both country and
     * state spinners return to their first entry.
     */
    public void createNewProfile(View v) {
        ((TextView) findViewById(R.id.profileValue)).setText("New");
        // Splits on every space: "Ann Lee Smith" gives first name "Ann" and last name "Lee", and
        // the third word is dropped. An empty name gives one empty token, so both fields end up
        // blank.
        String[] name = pref.getString("customerName", "").split(" ");
        String lastName = name.length > 1 ? name[1] : "";
        ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setText(name[0]);
        ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setText(lastName);
        ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setText("");
        ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setText("");
        ((TextView) billingView.findViewById(R.id.addBookCityValue)).setText("");
        ((TextView) billingView.findViewById(R.id.addBookZipValue)).setText("");
        (billingView.findViewById(R.id.addBookStatelayout)).setVisibility(View.VISIBLE);
        ((TextView) billingView.findViewById(R.id.addBookStateValue)).setText("");
        (billingView.findViewById(R.id.statesLayout)).setVisibility(View.GONE);
        ((Spinner) billingView.findViewById(R.id.countrySpinner)).setSelection(0, false);
        ((Spinner) billingView.findViewById(R.id.statesSpinner)).setSelection(0, false);
        ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setText(name[0]);
        ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setText(lastName);
        ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setText("");
        ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setText("");
        ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setText("");
        (shippingView.findViewById(R.id.addBookEmailTitlelayout)).setVisibility(View.GONE);
        (shippingView.findViewById(R.id.addBookStatelayout)).setVisibility(View.VISIBLE);
        (shippingView.findViewById(R.id.statesLayout)).setVisibility(View.GONE);
        ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setText("");
        ((Spinner) shippingView.findViewById(R.id.countrySpinner)).setSelection(0, false);
        ((Spinner) shippingView.findViewById(R.id.statesSpinner)).setSelection(0, false);
        ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setText("");

    }

    /**
     * Unwraps profiles when present and, only if the data has a profile_id, remembers that id and
     * copies the b_ fields into the billing form and the s_ fields into the shipping form. The
     * email row appears only for the tested package when an email is present. Both country
     * spinners are rebuilt in every case.
     */
    private void setAccountData(final JSONObject response) {
        try {
            JSONObject accountDetailsResponse;
            if (response.has("profiles")) {
                accountDetailsResponse = response.getJSONObject("profiles");
            } else {
                accountDetailsResponse = response;
            }
            if (accountDetailsResponse.has("profile_id")) {
                // profileId is sent in the saveProfile body, so it ties the later save to the
                // profile shown here.
                profileId = accountDetailsResponse.getString("profile_id");
                Log.d("accountDetailsResponse ", "" + accountDetailsResponse);
                ((TextView) findViewById(R.id.profileValue)).setText(accountDetailsResponse.getString("profile_name"));
                ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setText(accountDetailsResponse.getString("b_firstname"));
                ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setText(accountDetailsResponse.getString("b_lastname"));
                ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setText(accountDetailsResponse.getString("b_phone"));
                ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setText(accountDetailsResponse.getString("b_address"));
                ((TextView) billingView.findViewById(R.id.addBookCityValue)).setText(accountDetailsResponse.getString("b_city"));
                // Outside the tested package, and in it when no email came back, the billing email
                // row is hidden. validateProfile and saveProfile then skip the email field.
                if (mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.lorvilia.cs_cart_mobikul_multivender")) {
                    if (accountDetailsResponse.has("email")) {

                        ((TextView) billingView.findViewById(R.id.addBookEmailValue)).setText(accountDetailsResponse.getString("email"));
                    } else {
                        (billingView.findViewById(R.id.addBookEmailTitlelayout)).setVisibility(View.GONE);
                    }
                } else {
                    (billingView.findViewById(R.id.addBookEmailTitlelayout)).setVisibility(View.GONE);
                }
                // The readable state description takes priority over the raw code. If neither key
                // exists, the state field keeps whatever text it already had.
                if (accountDetailsResponse.has("b_state_descr")) {
                    ((TextView) billingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("b_state_descr"));
                } else {
                    if (accountDetailsResponse.has("b_state")) {
                        ((TextView) billingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("b_state"));
                    }
                }
                ((TextView) billingView.findViewById(R.id.addBookZipValue)).setText(accountDetailsResponse.getString("b_zipcode"));

                ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setText(accountDetailsResponse.getString("s_firstname"));
                ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setText(accountDetailsResponse.getString("s_lastname"));
                ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setText(accountDetailsResponse.getString("s_phone"));
                ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setText(accountDetailsResponse.getString("s_address"));
                ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setText(accountDetailsResponse.getString("s_city"));
                (shippingView.findViewById(R.id.addBookEmailTitlelayout)).setVisibility(View.GONE);

                if (accountDetailsResponse.has("s_state_descr")) {
                    ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("s_state_descr"));
                } else {
                    if (accountDetailsResponse.has("s_state")) {
                        ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("s_state"));
                    }
                }
                ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setText(accountDetailsResponse.getString("s_zipcode"));

            }
            // Countries come from country_list on the outer response, while the preselected
            // country and state come from the unwrapped profile. That is why both objects are
            // passed.
            getCountryData(billingView, response, "b", accountDetailsResponse);
            getCountryData(shippingView, response, "s", accountDetailsResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the login form and calls login only when every check passes. Both fields are checked
     * without returning early, so the email and password errors can appear together.
     */
    public void loginPost1(View v) {
        userNameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        String username = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        Boolean isFormValidated = true;
        // Validations for username and password
        if (username.matches("")) {
            userNameField.setError(getResources().getString(R.string.email) +
                    getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        } else {
            if (!LoginActivity.EMAIL_PATTERN.matcher(username).matches()) {
                userNameField.setError(getResources().getString(R.string.enter_valid_email));
                isFormValidated = false;
            }
        }

        if (password.matches("")) {
            passwordField.setError(getResources().getString(R.string.password) +
                    getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        } else {
            // After trimming, a password must have at least four characters: "abc" is rejected and
            // "abcd" passes.
            if (password.length() < 4) {
                passwordField.setError(getResources().getString(R.string.password) +
                        getResources().getString(R.string.alert_password_length));
                isFormValidated = false;
            }
        }
        if (isFormValidated) {
            // The login callback dismisses this dialog, both after handling the reply and when the
            // JSON fails to parse.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
            progressDialog.setCanceledOnTouchOutside(false);
            login(username, password);
        }
    }

    /**
     * Method used to login into your account
     *
     * @param username -> Email/username
     * @param password -> Password
     */
    private void login(String username, String password) {
        // g_id carries the current stored customer id. get_user_profiles=Y asks for profile data
        // in the same reply, which lets the profile step skip a second request when it is present.
        String url = AppCredential.URL + "login/?g_id=" + pref.getString("customerId", "") + "&get_user_profiles=Y";
        GetVolleyResponse requestObj = new GetVolleyResponse(Checkout.this);
        requestObj.getResponse(Request.Method.POST, url, LoginActivity.credentials(username, password), new GetVolleyResponse.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    response = new JSONObject(result);
                    Log.d("response", "" + response);
                    hideSoftKeyboard(findViewById(R.id.checkoutContainer));
                    // An error reply only shows its message. The stored login state is left
                    // untouched.
                    if (response.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).show();
                    } else {
                        // Getting user id after succussfull login
                        final String customerId = response.getString("user_id");
                        final SharedPreferences.Editor editor = pref.edit();
                        // Takes the cart count from the reply, or resets it to "0" when the reply
                        // has none.
                        if (response.has("product_total")) {
                            editor.putString("cartItems", response.getString("product_total"));
                        } else {
                            editor.putString("cartItems", "0");
                        }
                        editor.putBoolean("isLoggedIn", true); //Set true if user is logged In
                        editor.putString("customerId", customerId);
                        editor.putString("customerEmail", response.getString("email"));

                        // The last name is added only when a first name exists: "Ann" and "Lee"
                        // store "Ann Lee", while an empty first name stores an empty name.
                        if (!response.getString("firstname").isEmpty()) {
                            editor.putString("customerName", response.getString("firstname") + " " + response.getString("lastname"));
                        } else {
                            editor.putString("customerName", "");
                        }
                        // commit writes synchronously, so getProfileData, which re-reads
                        // customerId right after, sees the new logged-in id.
                        editor.commit();
                        // Locks the checkout-method step once logged in, so its header can no
                        // longer reopen it.
                        findViewById(R.id.checkout_method_heading_layout).setClickable(false);
                        findViewById(R.id.checkout_method_views_layout).setVisibility(View.GONE);
                        if (mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.lorvilia.cs_cart_mobikul_multivender")) {
                            // Under the tested package, a reply without profile_names triggers a
                            // separate profile fetch. Otherwise the login reply itself fills the
                            // forms.
                            if (!response.has("profile_names")) {
                                getProfileData();
                            } else {
                                setProfileData(response);
                            }
                        } else {
                            setProfileData(response);
                        }
                        // Rebuilds the options menu so anything that depends on the new login
                        // state updates.
                        invalidateOptionsMenu();
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the customer record for the current id and fills the address step from it. The
     * container is then revealed and the loading bar hidden, whatever the reply. This is also the
     * reload used after a login, a registration, a guest choice or a new profile.
     */
    private void getProfileData() {
        // Re-reads customerData so a customer id written just before, by login or registration, is
        // used in the URL.
        pref = getSharedPreferences("customerData", MODE_PRIVATE);
        String url;

        // Profiles are requested only for a logged-in customer and only when viewAllVendors()
        // returns null.
        if (pref.getBoolean("isLoggedIn", false) && (mMobikulApplication.viewAllVendors() == null)) {
            url = AppCredential.URL + "extendedusers/" + pref.getString("customerId", "") + "?get_user_profiles=Y";
        } else {
            url = AppCredential.URL + "extendedusers/" + pref.getString("customerId", "");
        }
        GetVolleyResponse requestObj = new GetVolleyResponse(this);
        requestObj.getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    response = new JSONObject(result);
                    // Dismisses whichever dialog the caller opened. The callers that open one
                    // assign it to progress before calling here.
                    if (progress != null) {
                        progress.dismiss();
                    }
                    Log.d("Response", "" + response);
                    if (response.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        findViewById(R.id.checkout_method_views_layout).setVisibility(View.GONE);
                        setProfileData(response);
                    }
                    // These views are revealed even after an error reply, so the screen never
                    // stays stuck behind the loading bar.
                    new_billing_address_layout.findViewById(R.id.accinfoContainer).setVisibility(View.VISIBLE);
                    checkoutContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                    if (pref.getBoolean("isLoggedIn", false)) {
                        findViewById(R.id.checkout_method_heading_layout).setClickable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                }
            }
        });
    }

    /**
     * Scrolls the checkout ScrollView so a failed field is visible, but only for the first failure
     * of a validation pass, because the flag is always cleared at the end.
     */
    public void scrollToView(final View scrollView, final View view) {
        if (canScrollOnValidation) {
            view.requestFocus();
            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            // getLocalVisibleRect returns false when no part of the view is visible. A field
            // already on screen only receives focus and does not scroll.
            if (!view.getLocalVisibleRect(scrollBounds)) {
                // Posting delays the measurement until pending layout has run, so the top offsets
                // are current.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int y = getRelativeTop(view);
                        int x = getRelativeTop(scrollView);
                        // Example: a field 900 px from the root with the scroll view at 100 px
                        // gives 800, and the call scrolls to 760, leaving a 40 px margin above the
                        // field.
                        int toScroll = y - x;
                        ((ScrollView) scrollView).smoothScrollTo(0, toScroll - 40);
                    }
                });
            }
        }
        canScrollOnValidation = false;
    }

    /**
     * Adds getTop up the parent chain until the parent is the root view. Tops of 30, 200 and 50 on
     * the way up give 280. The result is used to measure both the field and the scroll view in the
     * same frame.
     */
    public int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Checks every required billing field, and the shipping fields too when shipping differs. Each
     * failing field gets an error and each valid one has its error cleared. Only if everything
     * passes does it start the save: it creates a new profile first when the continue button is
     * tagged for that, and saveProfile always runs.
     */
    void validateProfile() {
        // Both flags are reset so a pass starts valid and the first failure can scroll.
        isFormValidated = true;
        canScrollOnValidation = true;
        // Trimming before matches("") treats a name of spaces as missing.
        if (((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setError(getResources().getString(R.string.first_name) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookfirstnameValue));
            isFormValidated = false;

        } else {
            ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setError(null);
        }
        // The email is checked only when its row is not GONE. setAccountData hides the row outside
        // the tested package or when no email was returned.
        if (billingView.findViewById(R.id.addBookEmailTitlelayout).getVisibility() != View.GONE) {
            if (((TextView) billingView.findViewById(R.id.addBookEmailValue)).getText().toString().trim().matches("")) {
                ((TextView) billingView.findViewById(R.id.addBookEmailValue)).setError(getResources().getString(R.string.email) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookEmailValue));
                isFormValidated = false;
            } else {
                if (!EMAIL_PATTERN.matcher(((TextView) billingView.findViewById(R.id.addBookEmailValue)).getText().toString().trim()).matches()) {
                    ((TextView) billingView.findViewById(R.id.addBookEmailValue)).setError(getResources().getString(R.string.enter_valid_email));
                    scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookEmailValue));
                    isFormValidated = false;
                } else {
                    ((TextView) billingView.findViewById(R.id.addBookEmailValue)).setError(null);
                }
            }
        }

        if (((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setError(getResources().getString(R.string.last_name) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBooklastnameValue));
            isFormValidated = false;
        } else {
            ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setError(null);
        }
        if (((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setError(getResources().getString(R.string.telephone) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookTelephoneValue));
            isFormValidated = false;
        } else {
            ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setError(null);
        }
        if (((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setError(getResources().getString(R.string.address) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookStreetAddValue));
            isFormValidated = false;
        } else {
            ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setError(null);
        }
        if (((TextView) billingView.findViewById(R.id.addBookCityValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBookCityValue)).setError(getResources().getString(R.string.city) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookCityValue));
            isFormValidated = false;
        } else {
            ((TextView) billingView.findViewById(R.id.addBookCityValue)).setError(null);
        }
        // The free-text state is required only while its layout is visible. When the spinner is
        // shown instead, the state code set by the spinner is used and nothing is checked here.
        if (billingView.findViewById(R.id.addBookStatelayout).getVisibility() != View.GONE) {
            if (((TextView) billingView.findViewById(R.id.addBookStateValue)).getText().toString().trim().matches("")) {
                ((TextView) billingView.findViewById(R.id.addBookStateValue)).setError(getResources().getString(R.string.state) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookStateValue));
                isFormValidated = false;
            } else {
                ((TextView) billingView.findViewById(R.id.addBookStateValue)).setError(null);
            }
        }
        if (((TextView) billingView.findViewById(R.id.addBookZipValue)).getText().toString().trim().matches("")) {
            ((TextView) billingView.findViewById(R.id.addBookZipValue)).setError(getResources().getString(R.string.zip) + " " + getResources().getString(R.string.is_require_text));
            scrollToView(findViewById(R.id.checkoutScroll), billingView.findViewById(R.id.addBookZipValue));
            isFormValidated = false;
        } else {
            ((TextView) billingView.findViewById(R.id.addBookZipValue)).setError(null);
        }
        // The "no" answer means ship to a different address, so only then are the shipping fields
        // required.
        if (((RadioGroup) new_billing_address_layout.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
            if (((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setError(getResources().getString(R.string.first_name) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookfirstnameValue));
                isFormValidated = false;

            } else {
                ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setError(null);
            }
            if (((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setError(getResources().getString(R.string.last_name) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBooklastnameValue));
                isFormValidated = false;
            } else {
                ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setError(null);
            }
            if (((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setError(getResources().getString(R.string.telephone) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookTelephoneValue));
                isFormValidated = false;
            } else {
                ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setError(null);
            }
            if (((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setError(getResources().getString(R.string.address) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookStreetAddValue));
                isFormValidated = false;
            } else {
                ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setError(null);
            }
            if (((TextView) shippingView.findViewById(R.id.addBookCityValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setError(getResources().getString(R.string.city) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookCityValue));
                isFormValidated = false;
            } else {
                ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setError(null);
            }
            if (shippingView.findViewById(R.id.addBookStatelayout).getVisibility() != View.GONE) {
                if (((TextView) shippingView.findViewById(R.id.addBookStateValue)).getText().toString().trim().matches("")) {
                    ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setError(getResources().getString(R.string.state) + " " + getResources().getString(R.string.is_require_text));
                    scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookStateValue));
                    isFormValidated = false;
                } else {
                    ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setError(null);
                }
            }
            if (((TextView) shippingView.findViewById(R.id.addBookZipValue)).getText().toString().trim().matches("")) {
                ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setError(getResources().getString(R.string.zip) + " " + getResources().getString(R.string.is_require_text));
                scrollToView(findViewById(R.id.checkoutScroll), shippingView.findViewById(R.id.addBookZipValue));
                isFormValidated = false;
            } else {
                ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setError(null);
            }

        }
        // The dialog opened here is dismissed by saveProfile's or createProfile's success
        // callback.
        if (isFormValidated) {
            progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
            progress.setCanceledOnTouchOutside(false);
            // init tags the button with "", so toString is safe before any profile has been
            // chosen.
            if (findViewById(R.id.continueBilling).getTag().toString().equals("createNewProfile")) {
                // The profile POST and the checkout PUT below are both started without waiting for
                // each other.
                createProfile();
            }
            saveProfile();
        }
    }

    /**
     * PUTs the address step to the checkout endpoint for this customer. A successful reply is
     * passed straight to getShippingMethods, which builds the next step. The body built here is
     * also kept in guestUserData for the order submission.
     */
    private void saveProfile() {
        String url=AppCredential.URL + "Extendedcheckout/" + pref.getString("customerId", "");
        try {
            JSONObject UserData = new JSONObject();
            guestUserData = new JSONObject();
            mainObject = new JSONObject();
            SharedPreferences configureView = getSharedPreferences("configureView", MODE_PRIVATE);
            // company_id defaults to "0" when configureView has none stored.
            mainObject.put("company_id", configureView.getString("company_id", "0"));
            mainObject.put("user_type", "C");
            mainObject.put("view", "checkout");
            mainObject.put("gc",customerDataShared.getString("giftCode",""));
            mainObject.put("profile_id", profileId);
            // A guest is flagged with guest_checkout Y. A logged-in customer instead gets
            // update_user_data Y.
            if (!customerDataShared.getBoolean("isLoggedIn", false)) {
                mainObject.put("guest_checkout", "Y");
            }else{
                mainObject.put("update_user_data", "Y");
            }
            UserData.put("b_firstname", ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText());
            UserData.put("b_lastname", ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
            if (billingView.findViewById(R.id.addBookEmailTitlelayout).getVisibility() == View.VISIBLE) {
                UserData.put("email", ((TextView) billingView.findViewById(R.id.addBookEmailValue)).getText());
            }
            UserData.put("b_phone", ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).getText());
            UserData.put("b_address", ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).getText());
            UserData.put("b_city", ((TextView) billingView.findViewById(R.id.addBookCityValue)).getText());
            // A visible free-text state layout means the country has no state list, so the typed
            // value is sent. Otherwise the spinner's state_code is sent.
            if (billingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                UserData.put("b_state", ((EditText) billingView.findViewById(R.id.addBookStateValue)).getText());
            } else {
                UserData.put("b_state", state_code);
            }
            UserData.put("b_zipcode", ((TextView) billingView.findViewById(R.id.addBookZipValue)).getText());
            UserData.put("b_country", country_code);
            // ship_to_another is 1 when shipping differs and 0 when it matches billing. In the 0
            // case no s_ fields are added.
            if (((RadioGroup) new_billing_address_layout.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                mainObject.put("ship_to_another", 1);
            } else {
                mainObject.put("ship_to_another", 0);
            }
            if (((RadioGroup) new_billing_address_layout.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                UserData.put("s_firstname", ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).getText());
                UserData.put("s_lastname", ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).getText());
                UserData.put("s_phone", ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).getText());
                UserData.put("s_address", ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).getText());
                UserData.put("s_city", ((TextView) shippingView.findViewById(R.id.addBookCityValue)).getText());
                if (shippingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                    UserData.put("s_state", ((EditText) shippingView.findViewById(R.id.addBookStateValue)).getText());
                } else {
                    UserData.put("s_state", state_code_ship);
                }

                UserData.put("s_zipcode", ((TextView) shippingView.findViewById(R.id.addBookZipValue)).getText());
                UserData.put("s_country", country_code_ship);}

            mainObject.put("user_data", UserData);
            SharedPreferences configShared1 = getSharedPreferences("configurationPreference", MODE_PRIVATE);
            // lang_code falls back to "en" when no store code is saved.
            mainObject.put("lang_code", configShared1.getString("storeCode", "en"));
            // Keeps a reference to this body. submitYourOrders later replaces mainObject, and this
            // copy is still sent as guestCheckoutData.
            guestUserData = mainObject;

            Log.d("mainObject", "" + mainObject);
            if (progressForProfile != null) {
                progressForProfile.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            trackerObject.trackException(e, Checkout.this);
        }
        GetVolleyResponse requestObj=new GetVolleyResponse(this);
        // The body goes out as a PUT with the built mainObject.
        requestObj.getResponse(Request.Method.PUT, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("mainObject1", "" + result);
                    JSONObject response =new JSONObject(result);
                    Log.d("mainObject", "" + response);
                    SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
                    SharedPreferences.Editor customerDataSharedEditor = customerDataShared.edit();
                    // The stored customer name follows the billing names just saved, whatever the
                    // reply says.
                    customerDataSharedEditor.putString("customerName", "" + (((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText()) + " " + ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
                    customerDataSharedEditor.commit();
                    if (response.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // Only an error-free reply reaches getShippingMethods, which hides the
                        // billing card and builds the shipping choices.
                        getShippingMethods(response);
                    }
                    if (progress != null) {
                        progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                }

            }
     });
    }

    /**
     * Fills mainObject.user_data with a new profile: the customer id, the name shown in
     * profileValue (createNewProfile sets it to "New"), the billing fields, the mailing-list
     * choice and, when shipping differs, the shipping fields. It writes into mainObject, so the
     * caller must have assigned a fresh object first.
     */
    void createDataForProfile() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("user_id", pref.getString("customerId", ""));

            jo.put("profile_name", ((TextView) findViewById(R.id.profileValue)).getText());
            jo.put("b_firstname", ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText());
            jo.put("b_lastname", ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
            jo.put("b_phone", ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).getText());
            jo.put("b_address", ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).getText());
            jo.put("b_city", ((TextView) billingView.findViewById(R.id.addBookCityValue)).getText());
            if (billingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                jo.put("b_state", ((EditText) billingView.findViewById(R.id.addBookStateValue)).getText());
            } else {
                jo.put("b_state", state_code);
            }
            jo.put("b_zipcode", ((TextView) billingView.findViewById(R.id.addBookZipValue)).getText());
            jo.put("b_country", country_code);
            // Concatenating with "" turns the checkbox state into the text "true" or "false".
            jo.put("profile_mailing_list_1", "" + (((CheckBox) findViewById(R.id.subscribe)).isChecked()));

            // The radio group lives in the inflated profile layout. Once that layout is attached
            // in init, an activity-wide lookup finds it.
            if (((RadioGroup) findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                mainObject.put("ship_to_another", 1);
            } else {
                mainObject.put("ship_to_another", 0);
            }
            if (((RadioGroup) findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                jo.put("s_firstname", ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).getText());
                jo.put("s_lastname", ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).getText());
                jo.put("s_phone", ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).getText());
                jo.put("s_address", ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).getText());
                jo.put("s_city", ((TextView) shippingView.findViewById(R.id.addBookCityValue)).getText());
                if (shippingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                    jo.put("s_state", ((EditText) shippingView.findViewById(R.id.addBookStateValue)).getText());
                } else {
                    jo.put("s_state", state_code_ship);
                }
                jo.put("s_zipcode", ((TextView) shippingView.findViewById(R.id.addBookZipValue)).getText());
                jo.put("s_country", country_code_ship);
            }
            mainObject.put("user_data", jo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs a new profile built by createDataForProfile. On success it records the new profile id,
     * clears the name row and reloads through getProfileData, which rebuilds the row with the new
     * name.
     */
    void createProfile() {
        isCreateNewProfileCalled = false;
        String url = AppCredential.URL + "MultipleProfiles/";
        // createDataForProfile writes into mainObject, so it must be replaced first or leftovers
        // from an earlier body would be sent.
        mainObject = new JSONObject();
        createDataForProfile();
        try {
            Log.d("main---->", "" + mainObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetVolleyResponse requestObj = new GetVolleyResponse(this);
        requestObj.getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("resp", "" + response);
                    hideSoftKeyboard(findViewById(R.id.checkoutContainer));
                    SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
                    SharedPreferences.Editor customerDataSharedEditor = customerDataShared.edit();
                    // The stored name is updated only when at least one billing name is non-empty.
                    if (!((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText().toString().equalsIgnoreCase("") || !((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText().toString().equalsIgnoreCase("")) {
                        customerDataSharedEditor.putString("customerName", "" + (((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText()) + " " + ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
                    }
                    customerDataSharedEditor.commit();
                    if (response.has("error")) {
                        // Error text may come under msg or message. msg is preferred when both
                        // exist.
                        if (response.has("msg")) {
                            Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        } else {
                            Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    }
                    // Set before the reload so setProfileData leaves the billing card closed.
                    // saveProfile's reply has already moved on to the shipping step.
                    isCreateNewProfileCalled = true;
                    // When the reply has no profile_id, getString throws, the catch runs, and the
                    // reload and dialog dismissal are skipped.
                    profileId = response.getString("profile_id");
                    ((LinearLayout) findViewById(R.id.profile_name_Layout)).removeAllViews();
                    getProfileData();
                    if (progress != null) {
                        progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                }
            }
        });
    }

    /**
     * Replaces the billing card with the shipping-method section built from the save reply. A
     * reply with all_shippings.shipping_info gives one radio group per vendor. A reply with one
     * shipping.shipping_methods list gives a single group. Otherwise a message appears. Each case
     * adds a continue button that checks shippingMethodCode before asking for payment methods.
     */
    void getShippingMethods(final JSONObject response) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        try {
            // Makes the billing header clickable so the user can go back to edit the address.
            findViewById(R.id.billingInfoHoriLayout).setClickable(true);
            billingLayout.setVisibility(View.GONE);
            Log.d("billingLayout", response + "");
            final LinearLayout shippingMethodLayout = (LinearLayout) findViewById(R.id.shippingMethod);
            shippingMethodLayout.setVisibility(View.VISIBLE);
            shippingMethodLayout.setPadding(10, 10, 10, 10);
            // A notice appears only when cod_availability exists and is not 1: 0 shows it, and a
            // missing key shows nothing.
            if (response.has("cod_availability") && response.getInt("cod_availability") != 1) {
                TextView codAvailabilityTV = new TextView(this);
                codAvailabilityTV.setText(R.string.cod_not_available);
                codAvailabilityTV.setTextColor(Color.parseColor("#E74C4A"));
                codAvailabilityTV.setPadding(10, 2, 20, 5);
                codAvailabilityTV.setTypeface(Typeface.DEFAULT_BOLD);
                shippingMethodLayout.addView(codAvailabilityTV);
            }
            if (response.has("all_shippings") && response.getJSONObject("all_shippings").has("shipping_info")) {
                // One slot per vendor group. Every slot starts null until that group's radio is
                // tapped.
                shippingMethodCode = new String[response.getJSONObject("all_shippings").getJSONArray("shipping_info").length()];
                for (int i = 0; i < response.getJSONObject("all_shippings").getJSONArray("shipping_info").length(); i++) {
                    JSONObject shippingInfo = response.getJSONObject("all_shippings").getJSONArray("shipping_info").getJSONObject(i);
                    // A fresh group per vendor, so each vendor keeps its own single choice. The
                    // vendor name and product rows are added to it as plain text.
                    RadioGroup shippingMethodsGroup = new RadioGroup(this);
                    shippingMethodsGroup.setPadding(10, 0, 0, 10);
                    shippingMethodLayout.addView(shippingMethodsGroup);
                    TextView vendorName = new TextView(this);
                    vendorName.setText(shippingInfo.getString("company"));
                    vendorName.setTextSize(18);
                    vendorName.setTypeface(Typeface.DEFAULT_BOLD);
                    shippingMethodsGroup.addView(vendorName);
                    for (int j = 0; j < shippingInfo.getJSONArray("products").length(); j++) {
                        TextView productName = new TextView(this);
                        productName.setText(shippingInfo.getJSONArray("products").getJSONObject(j).getString("product"));
                        productName.setPadding(20, 0, 0, 10);
                        shippingMethodsGroup.addView(productName);
                    }
                    // getString on a JSON null returns "null", so that text also means there are
                    // no methods for the vendor.
                    if (shippingInfo.has("shipping_methods") && (!shippingInfo.getString("shipping_methods").equals("null"))) {
                        for (int j = 0; j < shippingInfo.getJSONArray("shipping_methods").length(); j++) {
                            final JSONObject shippingMethodData = shippingInfo.getJSONArray("shipping_methods").getJSONObject(j);
                            RadioButton shippingMethodRadio = new RadioButton(this);
                            // A rate of "0" shows only the name and delivery time. A rate of "12"
                            // shows the name, the delivery time, " - " and a bold 12.
                            if(shippingMethodData.getString("rate").equalsIgnoreCase("0")){
                                shippingMethodRadio.setText(shippingMethodData.getString("shipping") + " " + shippingMethodData.getString("delivery_time"));
                            } else {
                            shippingMethodRadio.setText(TextUtils.concat(shippingMethodData.getString("shipping") + " " + shippingMethodData.getString("delivery_time") + " - ", Html.fromHtml("<b>" + shippingMethodData.getString("rate") + "</b>")));
                            }
                            // The tag holds shipping_id, which the listener copies into the slot
                            // when the radio is checked.
                            shippingMethodRadio.setTag(shippingMethodData.getString("shipping_id"));
                            // The radio whose id equals the first entry of
                            // shipping.shipping_methods is marked with setSelected. That changes
                            // view state only and does not check the radio, so its slot stays null
                            // until it is tapped.
                            if (shippingMethodData.getString("shipping_id").equalsIgnoreCase(response.getJSONObject("shipping").getJSONArray("shipping_methods").getJSONObject(0).getString("shipping_id"))) {
                                shippingMethodRadio.setSelected(true);
                            }
                            shippingMethodsGroup.addView(shippingMethodRadio);
                            final int finalI = i;
                            // Set again for every method, but each call replaces the previous
                            // listener with the same logic. finalI ties it to this vendor's slot.
                            // RadioGroup gives added radios generated ids, which is why checkedId
                            // resolves with findViewById.
                            shippingMethodsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    shippingMethodlabel = ((RadioButton) findViewById(checkedId)).getText().toString();
                                    shippingMethodCode[finalI] = findViewById(checkedId).getTag().toString();
                                }
                            });
                            TextView description = new TextView(this);
                            description.setText(Html.fromHtml(shippingMethodData.getString("description")));
                            shippingMethodsGroup.addView(description);
                        }
                    }
                }
                // One continue button is added after all vendor groups.
                Button continueToPayment = new Button(this);
                continueToPayment.setText(getResources().getString(R.string.continue1));
                continueToPayment.setTextColor(Color.WHITE);
                continueToPayment.setBackgroundResource(R.drawable.mybutton);
                continueToPayment.setPadding(5, 5, 5, 10);
                continueToPayment.setLayoutParams(layoutParams);
                shippingMethodLayout.addView(continueToPayment);
                continueToPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isShippingMethodMissing = false;
                        // Any null slot blocks progress. With two vendors and only the first
                        // chosen, the array is [id, null] and the alert appears.
                        for (int i = 0; i < shippingMethodCode.length; i++) {
                            if (shippingMethodCode[i] == null) {
                                isShippingMethodMissing = true;
                                break;
                            }
                        }
                        if (!isShippingMethodMissing) {
                            progress = ProgressDialog.show(Checkout.this, null, getResources().getString(R.string.loading), true);
                            progress.setCanceledOnTouchOutside(false);
                            getPaymentMethodData(shippingMethodCode);
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Checkout.this);
                            alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.setMessage(getResources().getString(R.string.alert_sipping_method)).show();
                        }
                    }
                });
            } else {
                // Flat-list reply: a single group, and the choice goes to slot 0.
                if (response.has("shipping") && response.getJSONObject("shipping").has("shipping_methods") && (response.getJSONObject("shipping").getJSONArray("shipping_methods").length() != 0)) {
                    shippingMethodCode = new String[1];
                    shippingMethodsGroup = new RadioGroup(this);
                    shippingMethodsGroup.setPadding(10, 0, 0, 10);
                    shippingMethodLayout.addView(shippingMethodsGroup);
                    for (int i = 0; i < response.getJSONObject("shipping").getJSONArray("shipping_methods").length(); i++) {
                        // The field is overwritten on every pass and ends up holding the last
                        // method in the list.
                        shippingMethodData = response.getJSONObject("shipping").getJSONArray("shipping_methods").getJSONObject(i);
                        TextView title = new TextView(this);
                        title.setText(response.getJSONObject("shipping").getJSONArray("shipping_methods").getJSONObject(i).getString("shipping"));
                        shippingMethodsGroup.addView(title);
                        RadioButton shippingMethodRadio = new RadioButton(this);
                        if(shippingMethodData.getString("rate").equalsIgnoreCase("0")){
                            shippingMethodRadio.setText(shippingMethodData.getString("shipping") + " " + shippingMethodData.getString("delivery_time"));
                        } else {
                            shippingMethodRadio.setText(TextUtils.concat(shippingMethodData.getString("shipping") + " " + shippingMethodData.getString("delivery_time") + " - ", Html.fromHtml("<b>" + shippingMethodData.getString("rate") + "</b>")));
                        }
                        shippingMethodRadio.setTag(shippingMethodData.getString("shipping_id"));
                        shippingMethodsGroup.addView(shippingMethodRadio);
                        // Writes into slot 0 of the one-slot array. This is the slot the edit
                        // methods reset to "".
                        shippingMethodsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                shippingMethodlabel = ((RadioButton) findViewById(checkedId)).getText().toString();
                                shippingMethodCode[0] = findViewById(checkedId).getTag().toString();
                            }
                        });
                    }
                    Button continueToPayment = new Button(this);
                    continueToPayment.setText(getResources().getString(R.string.continue1));
                    continueToPayment.setTextColor(Color.WHITE);
                    continueToPayment.setBackgroundResource(R.drawable.mybutton);
                    continueToPayment.setPadding(5, 5, 5, 10);
                    continueToPayment.setLayoutParams(layoutParams);
                    shippingMethodLayout.addView(continueToPayment);
                    continueToPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both null (never tapped) and "" (reset by an edit method) count as
                            // not chosen.
                            if (shippingMethodCode[0] != null && !shippingMethodCode[0].equalsIgnoreCase("")) {
                                progress = ProgressDialog.show(Checkout.this, null, getResources().getString(R.string.loading), true);
                                progress.setCanceledOnTouchOutside(false);
                                getPaymentMethodData(shippingMethodCode);
                            } else {
                                AlertDialog.Builder alert = new AlertDialog.Builder(Checkout.this);
                                alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.setMessage(getResources().getString(R.string.alert_sipping_method)).show();
                            }
                        }
                    });
                }else
                {  shippingMethodCode = new String[1];
                    TextView  noShippingMethod = new TextView(this);
                    noShippingMethod.setText(getResources().getString(R.string.msg_sipping_method));
                    noShippingMethod.setTypeface(null, Typeface.BOLD);
                    noShippingMethod.setPadding(5, 5, 5, 10);
                    shippingMethodLayout.addView(noShippingMethod);
                    // A light divider between the message and the button.
                    shippingMethodLayout.addView(line("#EEEEEE"));
                    Button continueToPayment = new Button(this);
                    continueToPayment.setText(getResources().getString(R.string.continue1));
                    continueToPayment.setTextColor(Color.WHITE);
                    continueToPayment.setBackgroundResource(R.drawable.mybutton);
                    continueToPayment.setPadding(5, 5, 5, 10);
                    continueToPayment.setLayoutParams(layoutParams);
                    shippingMethodLayout.addView(continueToPayment);
                    continueToPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(Checkout.this);
                            alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.setMessage(getResources().getString(R.string.alert_no_shipping_method_available)).show();
                        }
                    });


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            trackerObject.trackException(e,this);
        }
    }

    /**
     * Requests the payment methods for the chosen shipping ids. The ids go in as a URL-encoded
     * JSON array, with the ship-to-another flag, the gift code and the stored post-coupon total.
     * The reply may be an object or a bare array, and either way the list is passed to
     * getBillingMethod.
     */
    void getPaymentMethodData(String[] shippingId) {
        // ["3","7"] becomes the text ["3","7"] before encoding. A null slot becomes JSON null.
        JSONArray jsonArray = new JSONArray(Arrays.asList(shippingId));
        String ship_to_another;
        if (((RadioGroup) findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
            ship_to_another = "1";
        } else {
            ship_to_another = "0";
        }
        String url=AppCredential.URL + "Extendedcheckout/" + pref.getString("customerId", "")+"?view=checkout&edit_step=step_four&shipping_id="+Uri.encode(jsonArray.toString())+"&ship_to_another="+ship_to_another+"&gc="+Uri.encode(customerDataShared.getString("giftCode",""))+"&after_coupon_code_total="+Uri.encode(customerDataShared.getString("after_coupon_code_total",""));
        GetVolleyResponse requestObj=new GetVolleyResponse(this);
        requestObj.getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject responseObject = null;
                JSONArray responseArray = null;
                try {
                    // nextValue reveals whether the text starts an object or an array without
                    // parsing it twice.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        responseObject=new JSONObject(result);
                    else if (json instanceof JSONArray) {
                        responseArray=new JSONArray(result);
                    }
                    Log.d("data------->", result);
                    progress.dismiss();
                    if (json instanceof JSONObject && responseObject.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + responseObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // Only a reply without an error key hides the shipping step, shows the
                        // payment step and makes the shipping header clickable to go back.
                        findViewById(R.id.shippingMethod).setVisibility(View.GONE);
                        findViewById(R.id.paymentInfo).setVisibility(View.VISIBLE);
                        findViewById(R.id.shippingMethodHoriLayout).setClickable(true);
                        // An object reply carries its list under payment_method. A bare array is
                        // already the list.
                        if (responseArray == null) {
                            responseArray = responseObject.getJSONArray("payment_method");
                        }
                        // For a bare-array reply this stores null, since no object was parsed.
                        mobikulCheckoutGetstepthreenfourDataResponseJSON = responseObject;
                            getBillingMethod(responseArray);
                            progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                }
            }
        });
    }

    // Shows the payment method options after the shipping method step.
    void getBillingMethod(JSONArray response) {
        // Adds the payment step to paymentInfo. An empty list shows the stored message in an
        // alert. A first entry with no_payment "true" shows a notice and preselects code "0".
        // Otherwise each method gets a radio, and picking one sets code, paymentName and
        // paymentProcessor. The submit button is added in every case and only works once code is
        // non-empty.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout paymentInfo = (LinearLayout) findViewById(R.id.paymentInfo);
        Log.d("Checkout--", "getBilling response data" + response);
        try {
            if (response.length() > 0) {
                // Only the first entry is checked for no_payment. When it is "true", the other
                // entries are not shown.
                if (response.getJSONObject(0).has("no_payment") && response.getJSONObject(0).getString("no_payment").equalsIgnoreCase("true")) {
                    LinearLayout paddLayout = new LinearLayout(this);
                    paddLayout.setPadding(50, 0, 0, 10);
                    TextView norequiredPayment = new TextView(this);
                    norequiredPayment.setText(getResources().getString(R.string.no_payment_information_required));
                    paddLayout.addView(norequiredPayment);
                    // "0" counts as a choice, so the submit button works without any tap. The
                    // empty processor never matches the web payment flow.
                    code = "0";
                    paymentProcessor="";
                    paymentInfo.addView(paddLayout);
                } else {
                    RadioGroup paymentInfoGroup = new RadioGroup(this);
                    paymentInfo.addView(paymentInfoGroup);
                    paymentInfoGroup.setPadding(0, 0, 0, 10);
                    for (int i = 0; i < response.length(); i++) {
                        paymentMethodData = response.getJSONObject(i);
                        RadioButton paymentMethodRadio = new RadioButton(this);
                        paymentInfoGroup.addView(paymentMethodRadio);
                        paymentMethodRadio.setTextColor(Color.BLACK);
                        paymentMethodRadio.setText(paymentMethodData.getString("payment"));
                        LinearLayout paddLayout = new LinearLayout(this);
                        paddLayout.setPadding(50, 0, 0, 10);
                        // A JSON null reads as "null", so both that and an empty description hide
                        // the description box.
                        if (paymentMethodData.getString("description").equalsIgnoreCase("null") || paymentMethodData.getString("description").equalsIgnoreCase("")) {
                            paddLayout.setVisibility(View.GONE);
                        }
                        // The grey outer layout with 1 px padding shows as a thin frame around the
                        // description.
                        LinearLayout border = new LinearLayout(this);
                        border.setBackgroundColor(Color.parseColor("#A69697"));
                        border.setPadding(1, 1, 1, 1);
                        LinearLayout textBackground = new LinearLayout(this);
                        textBackground.setBackgroundColor(getResources().getColor(R.color.background_color));
                        textBackground.setPadding(2, 2, 2, 2);
                        TextView description = new TextView(this);
                        description.setBackgroundColor(getResources().getColor(R.color.background_color));
                        description.setText(paymentMethodData.getString("description"));
                        final String paymentProcessorTemp;
                        // A missing or empty processor is written as "0" in the tag.
                        if (response.getJSONObject(i).has("payment_processor") && !response.getJSONObject(i).getString("payment_processor").equalsIgnoreCase("")) {
                            paymentProcessorTemp = response.getJSONObject(i).getString("payment_processor");
                        } else {
                            paymentProcessorTemp = "0";
                        }
                        // The tag encodes id, processor and position, for example "12/0/1". The
                        // listener splits it on "/" and takes the first part as code and the
                        // second as paymentProcessor.
                        paymentMethodRadio.setTag(response.getJSONObject(i).getString("payment_id") + "/" + paymentProcessorTemp+"/"+i);
                        description.setPadding(10, 0, 10, 4);
                        border.addView(textBackground);
                        textBackground.addView(description);
                        paddLayout.addView(border);
                        paymentInfoGroup.addView(paddLayout);
                        if(response.getJSONObject(i).has("payment_instruction")){
                            TextView paymentInstruction=new TextView(this);
                            paymentInstruction.setText(Html.fromHtml(response.getJSONObject(i).getString("payment_instruction")));
                            paymentInstruction.setPadding(10, 0, 10, 4);
                            paymentInfoGroup.addView(paymentInstruction);
                        }
                        paymentInfoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                String str = ((RadioButton) findViewById(checkedId)).getTag().toString();
                                Log.d("Debug",str);
                                String value[] = str.split("/");
                                code = value[0];
                                paymentName = ((RadioButton) findViewById(checkedId)).getText().toString();
                                paymentProcessor = value[1];
                                Log.d("Checkout", "code " + code + " paymentname= " + paymentName);
                            }
                        });
                    }
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Shows the message from the stored object reply, because an empty list gives
                // nothing else to display.
                alert.setMessage(mobikulCheckoutGetstepthreenfourDataResponseJSON.getString("message")).show();
            }
            Button continuePayment = new Button(this);
            continuePayment.setText(R.string.submit_my_order);
            continuePayment.setTextColor(Color.WHITE);
            continuePayment.setBackgroundResource(R.drawable.my_place_order_button);
            continuePayment.setPadding(5, 5, 5, 5);
            continuePayment.setLayoutParams(layoutParams);
            continuePayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty code means no method has been chosen, or an edit method has reset
                    // it.
                    if (!code.equalsIgnoreCase("")) {
                        progress = ProgressDialog.show(Checkout.this, null, getResources().getString(R.string.loading), true);
                        progress.setCanceledOnTouchOutside(false);
                        submitYourOrders();
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Checkout.this);
                        alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setMessage(getResources().getString(R.string.alert_billing_method)).show();
                    }
                }
            });
            paymentInfo.addView(continuePayment);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * POSTs the order with the customer id, company id, payment id, gift code, the saved profile
     * body and the shipping id list. A successful reply gives an order id, which is added to the
     * guestOrders list. A processor matching INSTAMOJO_SCRIPT then goes to the web payment flow;
     * any other shows the order-placed dialog.
     */
    void submitYourOrders() {
        SharedPreferences configureView = getSharedPreferences("configureView", MODE_PRIVATE);
        String url = AppCredential.URL + "Extendedcheckout/";
        Log.d("URl", "" + url);
        try {
            mainObject = new JSONObject();
            mainObject.put("user_id", "" + pref.getString("customerId", ""));
            mainObject.put("company_id", "" + configureView.getString("company_id", "0"));
            mainObject.put("payment_id", ""+code);
            // pref and customerDataShared both read the customerData file, so this is the same
            // gift code sent in the earlier steps.
            mainObject.put("gc",""+pref.getString("giftCode",""));
            mainObject.put("guestCheckoutData", guestUserData);
            mainObject.put("shipping_id", Arrays.asList(shippingMethodCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("mainObject", "" + mainObject);
        GetVolleyResponse requestObj = new GetVolleyResponse(this);
        requestObj.getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseObject=new JSONObject(result);
                    Log.d("response", "" + responseObject);
                    if (progress != null) {
                        progress.dismiss();
                    }
                    if ((responseObject.has("error")) && responseObject.getString("error").equalsIgnoreCase("true")) {
                        snackbarObj.getCustomSnackBar(findViewById(R.id.checkoutContainer), responseObject.getString("message"), Snackbar.LENGTH_LONG);
                    }
                    // Any error key stops here. Otherwise the reply must contain order_id, or
                    // getString throws into the catch.
                    if (responseObject.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + responseObject.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        OrderId = responseObject.getString("order_id");
                        final SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
                        // Order ids pile up comma-separated: an empty list stores "101", and then
                        // "101" becomes "101,102".
                        if(pref.getString("guestOrders","").equalsIgnoreCase("")) {
                            editor.putString("guestOrders", responseObject.getString("order_id"));
                        }else{
                            editor.putString("guestOrders",pref.getString("guestOrders","") + "," +responseObject.getString("order_id"));
                        }
                        editor.apply();
                        invalidateOptionsMenu();
                        if(paymentProcessor.equalsIgnoreCase(INSTAMOJO_SCRIPT)){
                            progress = ProgressDialog.show(Checkout.this, null, getResources().getString(R.string.loading), true);
                            progress.setCanceledOnTouchOutside(false);
                            // Asks the server for a payment page for this order. A reply with
                            // long_url opens the web view, and one without it shows error_message.
                            String url = AppCredential.URL + "InstamojoPayment/"+pref.getString("customerId", "")+"?order_id="+OrderId;
                            GetVolleyResponse requestObj=new GetVolleyResponse(Checkout.this);
                            requestObj.getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    progress.dismiss();
                                    Log.d("Checkout:--",result);
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        if(jo.has("long_url")) {
                                            Intent intent = new Intent(Checkout.this, PaymentWebViewActivity.class);
                                            Log.d("redirect_url", "" + jo.getString("redirect_url"));
                                            intent.putExtra("long_url", jo.getString("long_url"));
                                            intent.putExtra("redirect_url", jo.getString("redirect_url"));
                                            // The result comes back to onActivityResult under
                                            // REQUEST_CODE, where the payment is confirmed and the
                                            // order dialog is shown.
                                            startActivityForResult(intent, REQUEST_CODE);
                                        }else{
                                            AlertDialog.Builder alert = new AlertDialog.Builder(Checkout.this);
                                            alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();}});
                                            alert.setMessage(jo.getString("error_message")).show();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        }
                        else{
                            final Dialog dialog = new Dialog(Checkout.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_orderplace_dialog);
                            dialog.show();
                            ((TextView) dialog.findViewById(R.id.text)).setText(getString(R.string.order) + OrderId);
                            // The cart count is reset only on this path. On the web payment path
                            // it is reset in onActivityResult.
                            editor.putString("cartItems", "0");
                            editor.apply();
                            // RESULT_OK tells whichever activity started this screen that an order
                            // was placed.
                            setResult(RESULT_OK);
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                    // Each way out of the dialog also closes the cart screen
                                    // through its static reference, so the user does not land back
                                    // in the cart.
                                    Cart.cartObject.finish();
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.viewOrder).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick (View v){
                                    Intent i = new Intent(Checkout.this, CustomerActivity.class);
                                    i.putExtra("myorders", "myorders");
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing customer
                                    // screen, if one is in the stack, rather than stacking a new
                                    // copy.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
                                    finish();
                                    Cart.cartObject.finish();
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.continueShopping).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    Cart.cartObject.finish();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    trackerObject.trackException(e,Checkout.this);

                }
        }});
    }

    /**
     * The layout is built only when isOnline finds a connection. A logged-in customer goes
     * straight to getProfileData. A guest sees the checkout-method step, and a request decides
     * whether the guest option is offered.
     */
    @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            isOnline();
            if (isInternetAvailable) {
                setContentView(R.layout.activity_checkout);
                init();
                RadioGroup checkout_method_radio_group = (RadioGroup) findViewById(R.id.checkout_method_radio_group);
                checkout_method_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The continue label reads "register an account" only for the register
                        // choice.
                        if (R.id.checkout_and_register == checkedId) {
                            ((TextView) findViewById(R.id.continue_checkout_method)).setText(R.string.register_an_account);
                        } else {
                            ((TextView) findViewById(R.id.continue_checkout_method)).setText(R.string.continue1);
                        }
                    }
                });
                // A logged-in customer skips the checkout-method section entirely.
                if (customerDataShared.getBoolean("isLoggedIn", false)) {
                    // set billing address
                    findViewById(R.id.checkout_method_layout).setVisibility(View.GONE);
                    getProfileData();
                } else {
                    String url = AppCredential.URL + "Extendedcheckout/";
                    billingLayout.setVisibility(View.GONE);
                    findViewById(R.id.billingInfoHoriLayout).setClickable(false);
                    progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
                    GetVolleyResponse requestObj = new GetVolleyResponse(this);
                    requestObj.getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                response = new JSONObject(result);
                                if (progress != null) {
                                    progress.dismiss();
                                }
                                Log.d("Response", "" + response);
                                // getBoolean accepts a JSON boolean or the strings "true"/"false".
                                // A true value removes the guest option and its heading.
                                if (response.has("disable_checkout") && response.getBoolean("disable_checkout")) {
                                    findViewById(R.id.checkout_as_guest).setVisibility(View.GONE);
                                    findViewById(R.id.sub_heading_guest).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.checkout_as_guest).setVisibility(View.VISIBLE);
                                    findViewById(R.id.sub_heading_guest).setVisibility(View.VISIBLE);
                                }
                                billingLayout.setVisibility(View.GONE);
                                findViewById(R.id.billingInfoHoriLayout).setClickable(false);
                                // With the method step shown, each later heading number moves up
                                // by one: "1" becomes "2", and so on.
                                incrementDecrementTextViewHeadingNo((TextView) findViewById(R.id.billing_info_heading_no), 1);
                                incrementDecrementTextViewHeadingNo((TextView) findViewById(R.id.shipping_method_heading_no), 1);
                                incrementDecrementTextViewHeadingNo((TextView) findViewById(R.id.paymentMethodNo), 1);
                                incrementDecrementTextViewHeadingNo((TextView) findViewById(R.id.orderReviewNo), 1);
                                saveToAddBookBill.setVisibility(View.GONE);
                                saveToAddBookShip.setVisibility(View.GONE);
                                checkoutContainer.setVisibility(View.VISIBLE);
                                findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                trackerObject.trackException(e, Checkout.this);
                            }
                        }
                    });
                    // The container is shown at once, so the method step can be used while the
                    // request is still running.
                    saveToAddBookBill.setVisibility(View.GONE);
                    saveToAddBookShip.setVisibility(View.GONE);
                    checkoutContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a small JSON string with the store id (default "1") and, only for a logged-in
     * customer, the customer id. It returns "" if building fails.
     */
    private String createMobikulCheckoutGetsteponentwoDataJSON() {
        JSONObject jo = new JSONObject();
        String s = "";
        try {
            jo.put("storeId", configShared.getString("storeId", "1"));
            if (customerDataShared.getBoolean("isLoggedIn", false)) {
                jo.put("customerId", customerDataShared.getString("customerId", ""));
            }
            s = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Guest checkout loads the address step through getProfileData, which dismisses the dialog
     * shown here. Register opens LoginActivity in sign-up mode with a checkout marker and waits
     * for its result. If neither radio is checked, nothing happens.
     */
    public void onCLickChangeCheckoutMethod(View v) {
        int checkedRadioButtonId = ((RadioGroup) findViewById(R.id.checkout_method_radio_group)).getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.checkout_as_guest) {
            ischeckout_and_register = false;
            ischeckout_as_guest = true;
            progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
            progress.setCanceledOnTouchOutside(false);

            getProfileData();
        } else if (checkedRadioButtonId == R.id.checkout_and_register) {
            ischeckout_and_register = true;
            ischeckout_as_guest = false;
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("signup", "signup");
            i.putExtra("checkout", "checkout");
            startActivityForResult(i, CHECKOUT_AND_REGISTER_CODE);
        }
    }

    /**
     * Handles two results. A successful registration locks the method step, opens billing and
     * reloads the profile. A finished web payment posts the payment details back for confirmation
     * and then shows the order-placed dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECKOUT_AND_REGISTER_CODE) {
            if (resultCode == RESULT_OK) {
                findViewById(R.id.checkout_method_heading_layout).setClickable(false);
                findViewById(R.id.checkout_method_views_layout).setVisibility(View.GONE);
                billingLayout.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
                progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
                progress.setCanceledOnTouchOutside(false);
                getProfileData();
            }
        }else if(requestCode==REQUEST_CODE && data != null){
            intentData = data;
            progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading), true);
            progress.setCanceledOnTouchOutside(false);
            JSONObject mainObject = new JSONObject();
            JSONObject jo = new JSONObject();
            if(intentData!=null){
                try {
                    // Reads the ids from the redirect URL's query string. A missing parameter
                    // returns null, and the "" + prefix then sends the text "null".
                    jo.put("payment_requested_id",""+Uri.parse(intentData.getStringExtra("redirect_url")).getQueryParameter("payment_request_id"));
                    jo.put("payment_id",""+Uri.parse(intentData.getStringExtra("redirect_url")).getQueryParameter("payment_id"));
                    jo.put("redirect_url",intentData.getStringExtra("redirect_url"));
                    jo.put("order_id",OrderId);
                    mainObject.put("instamojo_payment_response", jo);
                } catch (JSONException e) { e.printStackTrace(); }
            }
            String url = AppCredential.URL + "InstamojoPayment/";
            GetVolleyResponse requestObj = new GetVolleyResponse(this);
            requestObj.getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                        progress.dismiss();
                        final SharedPreferences.Editor editor = getSharedPreferences("customerData", MODE_PRIVATE).edit();
                        // The cart count is cleared as soon as any reply arrives, before the reply
                        // is checked.
                        editor.putString("cartItems", "0");
                        editor.apply();
                    Log.d("Checkout:--",result);
                    // A payment that failed or was cancelled is refused: the order stays unpaid.
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.has("error")) {
                            Snackbar.make(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only when the reply parsed without an error key, or failed to parse
                    // at all.
                    final Dialog dialog = new Dialog(Checkout.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_orderplace_dialog);
                    dialog.show();
                    ((TextView) dialog.findViewById(R.id.text)).setText(getString(R.string.order) + OrderId);
                    setResult(RESULT_OK);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                            Cart.cartObject.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.viewOrder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Checkout.this, CustomerActivity.class);
                            i.putExtra("myorders", "myorders");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            finish();
                            Cart.cartObject.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.continueShopping).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            Cart.cartObject.finish();
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }
    /**
     * Adds one to a numeric heading when input is 1 and subtracts one otherwise, so "2" becomes
     * "3" or "1". Text that is not a plain integer makes parseInt throw NumberFormatException.
     */
    private void incrementDecrementTextViewHeadingNo(TextView textView, int input) {
        if (input == 1) {
            int value = Integer.parseInt(textView.getText().toString()) + 1;
            textView.setText(value + "");
        } else {
            int value = Integer.parseInt(textView.getText().toString()) - 1;
            textView.setText(value + "");
        }
    }

    /**
     * Must run right after setContentView: it sets up the toolbar, shared preferences and the
     * container, which stays hidden until data arrives. It also inflates the profile layout that
     * holds both address forms and attaches it to the page.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An empty tag keeps validateProfile's getTag().toString() safe before any profile has
        // been chosen.
        findViewById(R.id.continueBilling).setTag("");
        billingLayout = (CardView) findViewById(R.id.billingInfo);
        pref = getSharedPreferences("customerData", MODE_PRIVATE);
        checkoutContainer = (LinearLayout) findViewById(R.id.checkoutContainer);
        checkoutContainer.setVisibility(View.GONE);

        // Inflated without a parent. The forms become reachable through activity-wide lookups only
        // after the layout is added to addNewAddressCheck at the end of this method.
        new_billing_address_layout = getLayoutInflater().inflate(R.layout.fragment_my_profile, null);
        billingView = new_billing_address_layout.findViewById(R.id.billingAddressForm);
        shippingView = new_billing_address_layout.findViewById(R.id.shippingAddressForm);
        (new_billing_address_layout.findViewById(R.id.accinfoheading)).setVisibility(View.GONE);
        (new_billing_address_layout.findViewById(R.id.customer_info_heading)).setVisibility(View.GONE);
        (new_billing_address_layout.findViewById(R.id.card_view1)).setVisibility(View.GONE);
        (new_billing_address_layout.findViewById(R.id.mailing_list_layout)).setVisibility(View.GONE);
        (new_billing_address_layout.findViewById(R.id.accountinfoprogress)).setVisibility(View.GONE);
        RadioGroup rg = (RadioGroup) new_billing_address_layout.findViewById(R.id.radio_group);
        // "Yes" (same address) hides the shipping form, and any other choice shows it.
        // validateProfile and saveProfile use the same choice to decide whether the shipping
        // fields count.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.yes) {
                    new_billing_address_layout.findViewById(R.id.shippingAddressFormLayout).setVisibility(View.GONE);
                } else {
                    new_billing_address_layout.findViewById(R.id.shippingAddressFormLayout).setVisibility(View.VISIBLE);
                }

            }
        });
        // These checkboxes are created here but never added to a layout. onCreate sets them to
        // GONE for guests.
        saveToAddBookBill = new CheckBox(this);
        saveToAddBookBill.setText(getResources().getString(R.string.save_in_add_book));
        saveToAddBookShip = new CheckBox(this);
        saveToAddBookShip.setText(getResources().getString(R.string.save_in_add_book));
        addNewAddress = (LinearLayout) findViewById(R.id.addNewAddressCheck);
        addNewAddress.addView(new_billing_address_layout);
    }

    /**
     * Fills one form's country spinner from response.country_list and preselects the country
     * matching the profile's b_country or s_country code. The spinner's listener records the
     * chosen code. When the country has a state map, it swaps the free-text state field for a
     * state spinner, and that spinner's listener records the state code.
     */
    public void getCountryData(final View includeView, final JSONObject response, final String type, JSONObject profileData) {
        try {
            JSONArray countryArray = response.getJSONArray("country_list");
            final String countries[] = new String[countryArray.length()];
            // Defaults to the first country. When several codes match, the last one wins.
            countryPosition = 0;
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject country = countryArray.getJSONObject(i);
                countries[i] = country.getString("country_name");
                String code = country.getString("country_code");
                String countryTitle = "";
                // "b" reads the billing keys and anything else reads the shipping keys.
                if (type.equalsIgnoreCase("b")) {
                    if (profileData.has("b_country")) {
                        countryTitle = profileData.getString("b_country");
                    }
                } else {
                    if (profileData.has("s_country")) {
                        countryTitle = profileData.getString("s_country");
                    }
                }
                if (code.equalsIgnoreCase(countryTitle)) {
                    countryPosition = i;
                }
            }
            Spinner dropdown = (Spinner) includeView.findViewById(R.id.countrySpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spiner_row, countries);
            dropdown.setAdapter(adapter);
            // A Spinner reports its initial selection after layout, so country_code or
            // country_code_ship is set even if the user never touches the spinner.
            dropdown.setSelection(countryPosition);
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        JSONObject countryData = response.getJSONArray("country_list").getJSONObject(position);
                        // The form is identified by its view id, because the same listener code
                        // serves both forms.
                        if (includeView.getId() == R.id.billingAddressForm) {
                            country_code = countryData.getString("country_code");
                        } else {
                            country_code_ship = countryData.getString("country_code");
                        }
                        stateDropdown = (Spinner) includeView.findViewById(R.id.statesSpinner);
                        // Only a non-empty object mapping code to name counts as a state list. An
                        // array or an empty object falls back to the free-text state field.
                        if (countryData.get("state_list") instanceof JSONObject && countryData.getJSONObject("state_list").length() != 0) {
                            (includeView.findViewById(R.id.addBookStatelayout)).setVisibility(View.GONE);
                            (includeView.findViewById(R.id.statesLayout)).setVisibility(View.VISIBLE);
                            JSONObject stateList = countryData.getJSONObject("state_list");
                            String states[] = new String[stateList.length()];
                            for (int i = 0; i < stateList.length(); i++) {
                                // names() keeps one order for the same object, so the label list
                                // and the code lookup in the state listener line up. With {"CA":
                                // "California", "NY": "New York"} and b_state "NY", position 1 is
                                // preselected and state_code becomes "NY".
                                String stateCode = stateList.names().getString(i);
                                states[i] = stateList.getString(stateCode);
                                String stateTitle = "";
                                if (type.equalsIgnoreCase("b")) {
                                    if (profileData.has("b_state")) {
                                        stateTitle = profileData.getString("b_state");
                                    }
                                } else {
                                    if (profileData.has("s_state")) {
                                        stateTitle = profileData.getString("s_state");
                                    }
                                }
                                if (stateCode.equalsIgnoreCase(stateTitle)) {
                                    statePosition = i;
                                }
                            }
                            stateDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        if (includeView.getId() == R.id.billingAddressForm) {
                                            // position is the country captured from the outer
                                            // listener, so the state code always comes from the
                                            // currently chosen country's map.
                                            state_code = response.getJSONArray("country_list").getJSONObject(position).getJSONObject("state_list").names().getString(i);
                                        } else {
                                            state_code_ship = response.getJSONArray("country_list").getJSONObject(position).getJSONObject("state_list").names().getString(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        trackerObject.trackException(e, Checkout.this);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    Log.d("jsonErrorStates", "Inside state dropDown");
                                }
                            });
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Checkout.this, R.layout.spiner_row, states);
                            stateDropdown.setAdapter(adapter);
                            stateDropdown.setSelection(statePosition);
                            // Reset after use, so the next country without a matching profile
                            // state starts at its first entry.
                            statePosition = 0;
                        } else {
                            (includeView.findViewById(R.id.addBookStatelayout)).setVisibility(View.VISIBLE);
                            (includeView.findViewById(R.id.statesLayout)).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        trackerObject.trackException(e, Checkout.this);
                        Log.d("jsonErrorCountry", "Inside dropDown" + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        trackerObject.trackException(e, Checkout.this);
                        Log.d("Error", "Inside dropDown" + e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method is called when edit billing info button is called
     *
     * @param v -> View
     */
    public void editBillingInfo(View v) {
        // Reopens the billing card and removes every view of the later steps. getShippingMethods
        // and getBillingMethod append new views each time they run, so without this a second pass
        // would show duplicate groups. It also disables the payment header and resets the payment
        // and shipping choices.
        Log.d("DEBUG", "editBillingInfo");
        billingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.shippingMethod).setVisibility(View.GONE);
        findViewById(R.id.paymentInfo).setVisibility(View.GONE);
        findViewById(R.id.orderReviewMethod).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.shippingMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.paymentInfo)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderReviewMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderPlaceButton)).removeAllViews();
        findViewById(R.id.paymentInfo).setVisibility(View.GONE);
        findViewById(R.id.orderReviewMethod).setVisibility(View.GONE);
        findViewById(R.id.paymentInfoHoriLayout).setClickable(false);
        code = "";
        // Only slot 0 is reset. A vendor array is replaced anyway when getShippingMethods builds
        // the step again.
        shippingMethodCode[0] = "";
    }

    /**
     * Like editBillingInfo, but reopens shippingLayout and also disables the shipping-method
     * header.
     */
    public void editShippingInfo(View v) {
        shippingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.shippingMethod).setVisibility(View.GONE);
        findViewById(R.id.paymentInfo).setVisibility(View.GONE);
        findViewById(R.id.orderReviewMethod).setVisibility(View.GONE);
        findViewById(R.id.shippingMethodHoriLayout).setClickable(false);
        findViewById(R.id.paymentInfoHoriLayout).setClickable(false);
        ((LinearLayout) findViewById(R.id.shippingMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.paymentInfo)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderReviewMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderPlaceButton)).removeAllViews();
        code = "";
        shippingMethodCode[0] = "";
    }

    /**
     * Returns to the shipping step without clearing its views or shippingMethodCode, so the
     * previous choice is kept. Payment views are removed because getPaymentMethodData rebuilds
     * them when the user continues.
     */
    public void editShippingMethod(View v) {
        findViewById(R.id.shippingMethod).setVisibility(View.VISIBLE); // Shipping Details visibility set to true.
        findViewById(R.id.paymentInfo).setVisibility(View.GONE);//Payment Method set to false.
        findViewById(R.id.orderReviewMethod).setVisibility(View.GONE); //Order review info set to false.
        findViewById(R.id.paymentInfoHoriLayout).setClickable(false);//Action after clicking payment method set to false.
        ((LinearLayout) findViewById(R.id.paymentInfo)).removeAllViews(); //Removing all views of Payment method.
        ((LinearLayout) findViewById(R.id.orderReviewMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderPlaceButton)).removeAllViews();
    }

    /**
     * Shows the payment step again and keeps its radios, so code still holds the earlier choice.
     */
    public void editpaymentMethod(View v) {
        findViewById(R.id.paymentInfo).setVisibility(View.VISIBLE);
        findViewById(R.id.orderReviewMethod).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.orderReviewMethod)).removeAllViews();
        ((LinearLayout) findViewById(R.id.orderPlaceButton)).removeAllViews();
    }

    /**
     * Used to change the checkout method
     *
     * @param view -> view
     */
    public void onCLickEditCheckoutMethod(View view) {
        // Reopens the checkout-method chooser, hides the billing card and disables both step
        // headers, so the user must pick a method again before continuing.
        Log.d("DEBUG", "onCLickEditCheckoutMethod");
        findViewById(R.id.checkout_method_views_layout).setVisibility(View.VISIBLE);
        billingLayout.setVisibility(View.GONE);
        findViewById(R.id.billingInfoHoriLayout).setClickable(false);
        findViewById(R.id.shippingMethodHoriLayout).setClickable(false);
    }

    /**
     * The billing header becomes clickable whether or not validation passed. Any exception from
     * validation is logged and ignored.
     */
    public void onCLickContinueBillingBtn(View view) {
        try {
                validateProfile();
            findViewById(R.id.billingInfoHoriLayout).setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relaunches this screen with its original intent and closes the current instance, which
     * restarts the checkout from the beginning.
     */
    private void restartActivity() {
        startActivity(getIntent());
        finish();
    }

    /**
     * Method used to open the alert dialog for forgot password
     * If user has forgotten his password then user can get his new password on registered email id
     *
     * @param view -> view
     */

    public void openForgotPasswordDialog(View view) {
        View dialogView = getLayoutInflater().inflate(R.layout.forgot_password_dialog_layout, null);
        final EditText user_email = (EditText) dialogView.findViewById(R.id.username);
        final AlertDialog forgotPasswordDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.submit), null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Once shown, take over the submit button so the dialog stays open on invalid input
        forgotPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // getButton only returns the dialog's button after it is shown. Replacing the
                // click listener in onShow stops the dialog from closing on its own.
                Button b = forgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The typed text is checked untrimmed, so a trailing space makes the
                        // address invalid.
                        if (!EMAIL_PATTERN.matcher(user_email.getText().toString()).matches()) {
                            user_email.setError(getResources().getString(R.string.enter_valid_email));
                        } else {
                            // Dismissed in forgetPasswordSubmitEmails' callback together with the
                            // dialog.
                            progressDialog = ProgressDialog.show(Checkout.this, "", getResources().getString(R.string.please_wait) + getResources().getString(R.string.processing_request_response), true);
                            forgetPasswordSubmitEmails(user_email.getText().toString(), forgotPasswordDialog);//submit the email for a password reset
                        }
                    }
                });
            }
        });
        forgotPasswordDialog.show();
    }

    /**
     * Method used to get new password on email id
     *
     * @param email      -> Account Email
     * @param dialog -> Forgot password Dialog
     */
    private void forgetPasswordSubmitEmails(String email, AlertDialog dialog) {
        // POSTs the email with forget_password "true". A parsed reply closes both the progress
        // dialog and the forgot-password dialog, then shows the server's msg, or message for
        // errors that lack msg. A successful reply must contain msg, or getString throws into the
        // catch.
        String url = AppCredential.URL + "extendedusers/";
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("email", email);
            mainObject.put("forget_password", "true");
        } catch (JSONException e) {
            e.printStackTrace();
            trackerObject.trackException(e, this);
        }

        GetVolleyResponse requestObj = new GetVolleyResponse(this);
        //Hit email to the server for getting new password
        requestObj.getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("response", "" + response);
                    hideSoftKeyboard(findViewById(R.id.checkoutContainer));
                    dialog.dismiss();
                    progressDialog.dismiss();
                    if (response.has("error")) {
                        if (response.has("msg")) {
                            snackbarObj.getCustomSnackBar(findViewById(R.id.checkoutContainer), "" + response.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        } else {
                            snackbarObj.getCustomSnackBar(findViewById(R.id.checkoutContainer), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    } else {
                        snackbarObj.getCustomSnackBar(findViewById(R.id.checkoutContainer), "" + response.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, Checkout.this);
                }
            }
        });
    }

    public void setDataForPayPal() {
    }

    /**
     * Pairs with finishProgress, which dismisses the same field and so needs startProgress to have
     * run first.
     */
    private void startProgress() {
        progress = ProgressDialog.show(this, null, getResources().getString(R.string.wait_for_a_moment), true);
        progress.setCanceledOnTouchOutside(false);
    }

    private void finishProgress() {
        progress.dismiss();
    }

    /**
     * Shows a titled validation-error alert with the given text and an OK button that only closes
     * it.
     */
    private void handleError(String error) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.validation_error));
        alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setMessage(error).show();
    }


    /**
     * Pre-fills the name fields, hides the billing headings for guest or register checkouts, and
     * builds a country spinner from steponetwo's countryData. A country entry with a states array
     * fills the state spinner and sets stateType 0. Any other country shows the free-text state
     * and sets stateType 1.
     */
    void createNewAddress() {
        try {
            String fullName = customerDataShared.getString("customerName", "");
            String fname_lname[] = {"", ""};
            if (!fullName.equals("")) {
                // Splits into at most two parts: "Ann Lee Smith" gives "Ann" and "Lee Smith". A
                // single-word name gives one element, so reading index 1 throws and the outer
                // catch skips the rest of this block.
                fname_lname = fullName.split(" ", 2);
            }

            ((EditText) new_billing_address_layout.findViewById(R.id.addBookfirstnameValue)).setText(fname_lname[0]);
            ((EditText) new_billing_address_layout.findViewById(R.id.addBooklastnameValue)).setText(fname_lname[1]);
            if (ischeckout_and_register || ischeckout_as_guest) {
                findViewById(R.id.billingInfoHeading).setVisibility(View.GONE);
                findViewById(R.id.billingAddress).setVisibility(View.GONE);
                Log.d("DEBUG", "createNewAddress ischeckout_as_guest1:" + ischeckout_as_guest);
                if (!ischeckout_as_guest && ischeckout_and_register) {
                    Log.d("DEBUG", "createNewAddress ischeckout_as_guest2:" + ischeckout_as_guest);
                }
            }
            stateEditField = (EditText) new_billing_address_layout.findViewById(R.id.addBookStateValue);
            stateDropdown = (Spinner) new_billing_address_layout.findViewById(R.id.statesSpinner);
            stateDropdown.setVisibility(View.GONE);
            // Appends a red asterisk to the country label through HTML to mark it as required.
            String text1 = "<B>" + ((TextView) new_billing_address_layout.findViewById(R.id.addBookCountryTitle)).getText().toString() + "<B><font color=#FF2107>*</font>";
            ((TextView) new_billing_address_layout.findViewById(R.id.addBookCountryTitle)).setText(Html.fromHtml(text1));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray countryArray = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData");
            String countries[] = new String[countryArray.length()];
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject countryNameObject = countryArray.getJSONObject(i);
                countries[i] = countryNameObject.getString("name");
                String code = countryNameObject.getString("country_id");
            }
            Spinner countrySpinner = (Spinner) new_billing_address_layout.findViewById(R.id.countrySpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spiner_row, countries);
            countrySpinner.setAdapter(adapter);
            countrySpinner.setSelection(countryPosition);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        JSONObject countryData = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position);
                        country_id = countryData.getString("country_id");
                        countryName = countryData.getString("name");
                        // More than two keys is taken to mean the entry has a states array next to
                        // its id and name. An entry with only country_id and name uses the text
                        // field.
                        if (countryData.length() > 2) {
                            JSONArray statesArray = countryData.getJSONArray("states");
                            String states[] = new String[statesArray.length()];
                            for (int i = 0; i < statesArray.length(); i++) {
                                JSONObject statesNameObject = statesArray.getJSONObject(i);
                                states[i] = statesNameObject.getString("name");
                                String code = statesNameObject.getString("region_id");
                            }
                            stateDropdown.setVisibility(View.VISIBLE);
                            stateDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        // position is the captured country, so the region id and
                                        // name come from that country's states array.
                                        state_id = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position).getJSONArray("states").getJSONObject(i).getString("region_id");
                                        stateName = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position).getJSONArray("states").getJSONObject(i).getString("name");
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(Checkout.this, R.layout.spiner_row, states);
                            stateEditField.setVisibility(View.GONE);
                            stateDropdown.setAdapter(adapter);
                            stateDropdown.setSelection(statePosition);
                            stateType = 0;
                        } else {
                            stateDropdown.setVisibility(View.GONE);
                            stateEditField.setVisibility(View.VISIBLE);
                            stateType = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The shipping-form version of createNewAddress. The name is pre-filled only for a logged-in
     * customer, and a one-word name is caught by the inner catch so the spinners are still built.
     */
    void createNewAddressForShip() {
        try {
            Log.d("DEBUG", "createNewAddressForShip");
            try {
                if (customerDataShared.getBoolean("isLoggedIn", false)) {
                    String fullName = customerDataShared.getString("customerName", "");
                    String fname_lname[] = fullName.split(" ", 2);
                    ((EditText) new_shipping_address_layout.findViewById(R.id.addBookfirstnameValue)).setText(fname_lname[0]);
                    ((EditText) new_shipping_address_layout.findViewById(R.id.addBooklastnameValue)).setText(fname_lname[1]);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();

            }
            stateEditFieldShip = (EditText) new_shipping_address_layout.findViewById(R.id.addBookStateValue);
            stateDropdownShip = (Spinner) new_shipping_address_layout.findViewById(R.id.statesSpinner);
            stateDropdownShip.setVisibility(View.GONE);
            String text1 = "<B>" + ((TextView) new_shipping_address_layout.findViewById(R.id.addBookCountryTitle)).getText().toString() + "<B><font color=#FF2107>*</font>";
            ((TextView) new_shipping_address_layout.findViewById(R.id.addBookCountryTitle)).setText(Html.fromHtml(text1));
            JSONArray countryArray = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData");
            String countries[] = new String[countryArray.length()];
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject country = countryArray.getJSONObject(i);
                countries[i] = country.getString("name");
                String code = country.getString("country_id");
            }
            Spinner dropdown = (Spinner) new_shipping_address_layout.findViewById(R.id.countrySpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spiner_row, countries);
            dropdown.setAdapter(adapter);
            dropdown.setSelection(countryPosition);
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        JSONObject countryData = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position);
                        country_idShip = countryData.getString("country_id");
                        countryNameShip = countryData.getString("name");
                        // Same rule as billing: an entry with more than two keys is read as having
                        // a states array, and stateTypeShip records which state input is shown.
                        if (countryData.length() > 2) {
                            JSONArray statesArray = countryData.getJSONArray("states");
                            String states[] = new String[statesArray.length()];
                            for (int i = 0; i < statesArray.length(); i++) {
                                JSONObject state = statesArray.getJSONObject(i);
                                states[i] = state.getString("name");
                                String code = state.getString("region_id");
                            }
                            stateDropdownShip.setVisibility(View.VISIBLE);
                            stateDropdownShip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        state_idShip = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position).getJSONArray("states").getJSONObject(i).getString("region_id");
                                        stateNameShip = mobikulCheckoutGetsteponentwoDataResponse.getJSONArray("countryData").getJSONObject(position).getJSONArray("states").getJSONObject(i).getString("name");
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            stateEditFieldShip.setVisibility(View.GONE);
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(Checkout.this, R.layout.spiner_row, states);
                            stateDropdownShip.setAdapter(adapter);
                            stateDropdownShip.setSelection(statePosition);
                            stateTypeShip = 0;
                        } else {
                            stateDropdownShip.setVisibility(View.GONE);
                            stateEditFieldShip.setVisibility(View.VISIBLE);
                            stateTypeShip = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a full-width divider 1 px high in the given color, with 4 px side margins and 20 px
     * above and below. Color.parseColor throws on text that is not a valid color.
     */
    public View line(String color) {
        View v = new View(this);
        v.setBackgroundColor(Color.parseColor(color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(4, 20, 4, 20);
        v.setLayoutParams(layoutParams);
        return v;
    }

    /**
     * Opens a fixed page in the device's browser through an ACTION_VIEW intent.
     */
    public void stripeUrl(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stripe.com/docs/testing"));
        startActivity(browserIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button, and every other item goes to the
        // base handler.
        if (id == android.R.id.home) {
            Checkout.this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
