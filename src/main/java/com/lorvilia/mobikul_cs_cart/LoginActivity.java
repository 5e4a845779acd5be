/*
 * Customer sign-in screen: it checks the e-mail and password on the device, posts them as a JSON
 * body to the server's "login/" endpoint, and on success saves the returned profile in the
 * "customerData" SharedPreferences before finishing with RESULT_OK. It also offers a
 * forgot-password dialog that posts the e-mail to "extendedusers/", a toggle that shows or hides
 * the password, and a RegisterFragment placed in fragment_container either at start (when launched
 * with a "signup" extra) or from registerPost. Both requests go through GetVolleyResponse
 * callbacks and share the progressDialog field: it is shown before a request and dismissed inside
 * that request's onSuccess.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer login activity to login as a registered customer.
 * Also provides the user facility to sign up if currently not having an
 * account.
 */
public class LoginActivity extends BaseActivity implements
        RegisterFragment.OnFragmentInteractionListener {

    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    // Views
    private Toolbar toolbar;
    private ActionBar actionBar;
    private Bundle extras;
    private Fragment newFragment;
    /**
     * 0 means the password is hidden and 1 means it is shown; a new activity starts at 0.
     */
    private int passwordShown;
    public SharedPreferences.Editor editor;
    EditText passwordField, userNameField;
    ProgressDialog progressDialog;


    Object response = null;
    SharedPreferences configShared;


    /**
     * onCreate Simply set up the activity layout and configure Action bar,
     * Views and various buttons.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Action Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        // Starts straight on registration; replace is used without addToBackStack, so this
        // fragment is not on the back stack.
        if (extras != null && extras.containsKey("signup")) {
            newFragment = new RegisterFragment();

            setTitle(getString(R.string.regi));
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.commit();
        }

        // Login Button
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginPost1();
            }
        });

        // Toggle to reveal password
        ImageView revealPassword = (ImageView) findViewById(R.id.ivshowpassword);
        revealPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revealPassword();
            }
        });

    }

    /**
     * Open forgot password dialog.
     * @param view
     */
    public void openForgotPasswordDialog(View view) {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View forgotPasswordView = layoutInflater.inflate(R.layout.forgot_password_dialog_layout, null);

        final TextView tv_msg = (TextView)forgotPasswordView.findViewById(R.id.email);
        final EditText user_email = (EditText)forgotPasswordView.findViewById(R.id.username);

        // The positive button gets a null listener here because its real click listener is set in
        // onShow.
        final AlertDialog forgotPasswordDialog = new AlertDialog.Builder(this)
                .setView(forgotPasswordView)
                .setPositiveButton(getResources().getString(R.string.submit), null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Dialog buttons only exist once the dialog is shown, so the listener is set there.
        // Replacing the default click handling keeps the dialog open while the e-mail is invalid.
        forgotPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = forgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!EMAIL_PATTERN.matcher(user_email.getText().toString()).matches()) {
                            user_email.setError(getResources().getString(R.string.enter_valid_email));
                        } else {
                            // Kept in the field so the request callback can dismiss it.
                            progressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.please_wait) + getResources().getString(R.string.processing_request_response), true);
                            forgetPasswordSubmitEmails(user_email.getText().toString(), forgotPasswordDialog);
                        }
                    }
                });
            }
            });
        forgotPasswordDialog.show();
    }

    /**
     * Submit the email for a password reset request.
     * @param email_id
     * @param dialog
     */
    private void forgetPasswordSubmitEmails(String email_id, final AlertDialog dialog){

        // The body carries the e-mail and forget_password set to the string "true".
        String url = AppCredential.URL + "extendedusers/";
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("email", email_id);
            mainObject.put("forget_password", "true");

        } catch (JSONException e) {
            e.printStackTrace();
            trackerObject.trackException(e,LoginActivity.this);
        }
        // Only onSuccess is supplied, so both dialogs are dismissed only there.
        new GetVolleyResponse(LoginActivity.this).getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                    Log.d("response",""+response);
                    hideSoftKeyboard(findViewById(R.id.fragment_container));
                    dialog.dismiss();
                    progressDialog.dismiss();
                    // An error shows "msg" when present, otherwise "message"; a success shows
                    // "msg". A missing key throws, and the catch below handles it.
                    if (response.has("error")) {
                        if (response.has("msg")) {
                            snackbarObj.getCustomSnackBar(findViewById(R.id.fragment_container), "" + response.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        } else {
                            snackbarObj.getCustomSnackBar(findViewById(R.id.fragment_container), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    } else {
                        snackbarObj.getCustomSnackBar(findViewById(R.id.fragment_container), "" + response.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    }
                    hideSoftKeyboard(findViewById(R.id.fragment_container));
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e,LoginActivity.this);

                }

            }
        });
    }
    /**
     * On Show pass toggle set Text visible.
     */
    public void revealPassword() {
        EditText editText = (EditText) findViewById(R.id.password);

        // Flips between visible and hidden password input, then moves the cursor back to the end
        // of the text after the input type changes.
        if (passwordShown == 0) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setSelection(editText.length());
            passwordShown = 1;

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setSelection(editText.length());
            passwordShown = 0;

        }
    }

    /**
     * Authenticate User by checking if the entered user credentials are correct
     * by sending a request to the server.
     */
    public void loginPost1() {
        userNameField = (EditText) findViewById(R.id.username12);
        passwordField = (EditText) findViewById(R.id.password);
        // Both values are trimmed before they are checked and sent, so " abcd " is sent as "abcd"
        // and passes the length check.
        String username = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        // The form is not left at the first failure, so both fields can show their errors at the
        // same time.
        Boolean isFormValidated = true;

        // Check if email is valid
        if (username.matches("")) {
            userNameField.setError(getResources().getString(
                    R.string.email)
                    + " " + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        } else if (!EMAIL_PATTERN.matcher(username).matches()) {
            userNameField.setError(getResources().getString(
                    R.string.enter_valid_email));
            isFormValidated = false;
        }

        // Check if password is valid
        if (password.matches("")) {
            passwordField.setError(getResources().getString(
                    R.string.password)
                    + " "
                    + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        } else if (password.length() < 4) {
            passwordField.setError(getResources().getString(
                    R.string.password)
                    + " "
                    + getResources().getString(R.string.alert_password_length));
            isFormValidated = false;
        }

        if (isFormValidated) {
            progressDialog = ProgressDialog.show(LoginActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
            // Touching outside the dialog cannot dismiss it while the request is running.
            progressDialog.setCanceledOnTouchOutside(false);
            callWebService(username, password);
        }
    }

    /**
     * The body of a login request: the e-mail and password, which never go in its URL.
     */
    static JSONObject credentials(String username, String password) {
        JSONObject credentials = new JSONObject();
        try {
            // "user_login" and "password" are the only fields in the body.
            credentials.put("user_login", username);
            credentials.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentials;
    }

    /**
     * @param username
     * @param password
     * Sends the login request to the server.
     */
    public void callWebService(String username, String password) {
        final SharedPreferences customerData = getSharedPreferences("customerData", MODE_PRIVATE);
        // The stored customerId is sent as the g_id query parameter; it is empty when none has
        // been saved.
        String url = AppCredential.URL + "login/?g_id=" + customerData.getString("customerId", "");
        new GetVolleyResponse(LoginActivity.this).getResponse(Request.Method.POST, url, credentials(username, password), new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                    Log.d("response", "" + response);
                    hideSoftKeyboard(findViewById(R.id.fragment_container));
                    // On an error the activity stays open and shows the server's "message".
                    if (response.has("error")) {
                        Snackbar.make(findViewById(R.id.fragment_container), "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // "user_id", "email" and "firstname" are read with getString, so a missing
                        // one throws before apply: nothing is saved, and the catch dismisses the
                        // progress dialog.
                        String customerId = response.getString("user_id");
                        final SharedPreferences.Editor editor = customerData.edit();
                        // cartItems falls back to "0" when "product_total" is absent.
                        if (response.has("product_total"))
                            editor.putString("cartItems", response.getString("product_total"));
                        else
                            editor.putString("cartItems", "0");
                        if (response.has("is_vendor"))
                            editor.putBoolean("is_vendor", response.getBoolean("is_vendor"));
                        editor.putBoolean("isLoggedIn", true);
                        editor.putString("customerId", customerId);
                        if (response.has("company_id"))
                            editor.putString("companyId", response.getString("company_id"));
                        if (response.has("user_type"))
                            editor.putString("userType", response.getString("user_type"));
                        editor.putString("customerEmail", response.getString("email"));
                        if (response.has("show_vendor_admin"))
                            editor.putString("showVendorAdmin", response.getString("show_vendor_admin"));
                        // Stores "first last", so "Ann" and "Lee" give "Ann Lee"; an empty
                        // firstname clears the name instead.
                        if (!response.getString("firstname").isEmpty())
                            editor.putString("customerName", response.getString("firstname") + " " + response.getString("lastname"));
                        else
                            editor.putString("customerName", "");
                        // apply writes in the background, but readers of the same preferences see
                        // the new values at once.
                        editor.apply();
                        showToast(getString(R.string.login_msg));
                        // RESULT_OK tells the calling activity that the login succeeded before
                        // this one closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                    // Runs on both branches, including after finish() on success.
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e,LoginActivity.this);
                    progressDialog.dismiss();

                }
            }
        });
    }

    /**
     * registerPost Simply open Register Fragment.
     *
     * @param v
     */
    public void registerPost(View v) {
        // Unlike the "signup" start, this adds the fragment with slide animations and puts it on
        // the back stack, so Back removes it again.
        Fragment newFragment = new RegisterFragment();

        setTitle(getString(R.string.regi));
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right);
        transaction.add(R.id.fragment_container, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Nothing is done with interactions from RegisterFragment.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

}
