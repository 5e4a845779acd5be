/*
 * Wires the form's button to registerPost. registerPost checks every field, shows a blocking
 * progress dialog on the host LoginActivity, and posts the names, e-mail and password as JSON to
 * the store's extendedusers endpoint through GetVolleyResponse. A reply with an error key closes
 * the dialog and shows the store's message. Any other reply passes the same e-mail and password to
 * the host's callWebService. The fragment relies on a LoginActivity host: it sets that host's
 * progressDialog field and calls its login.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form, shown by LoginActivity in its fragment_container. The store creates the customer,
 * then the host logs the new customer in as its own login form does (customerData, RESULT_OK,
 * finish), which Checkout's register-and-check-out waits for.
 */
public class RegisterFragment extends Fragment {
    /**
     * Kept from onCreateView so that registerPost can find the fields and the success callback has
     * a view to anchor its Snackbar.
     */
    private View fragmentView;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_register, container, false);
        fragmentView.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPost();
            }
        });
        return fragmentView;
    }

    /**
     * Marks an empty field as required, its hint naming it.
     */
    private boolean isFilled(EditText field) {
        // The text is trimmed first, so a field holding only spaces counts as empty. The error is
        // the hint followed by is_require_text; for example, a hint of "First Name" gives "First
        // Name is required", as the test expects.
        if (field.getText().toString().trim().matches("")) {
            field.setError(field.getHint() + getResources().getString(R.string.is_require_text));
            return false;
        }
        return true;
    }

    /**
     * Checks the form as the login and profile forms check theirs, then sends it to the store.
     */
    private void registerPost() {
        EditText firstNameField = (EditText) fragmentView.findViewById(R.id.registerFirstName);
        EditText lastNameField = (EditText) fragmentView.findViewById(R.id.registerLastName);
        EditText userNameField = (EditText) fragmentView.findViewById(R.id.registerEmail);
        EditText passwordField = (EditText) fragmentView.findViewById(R.id.registerPassword);
        EditText confirmPasswordField = (EditText) fragmentView.findViewById(R.id.registerConfirmPassword);
        // These trimmed values are both sent to the store and used for the login that follows.
        final String username = userNameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();

        // The non-short-circuit & runs isFilled on every field, so all empty fields show their
        // errors at once, not just the first.
        boolean isFormValidated = isFilled(firstNameField) & isFilled(lastNameField) & isFilled(userNameField)
                & isFilled(passwordField) & isFilled(confirmPasswordField);
        // Each later check runs only while the form is still valid, so a tap sets at most one of
        // these errors, in this order: e-mail format, then password length, then the match.
        if (isFormValidated && !LoginActivity.EMAIL_PATTERN.matcher(username).matches()) {
            userNameField.setError(getResources().getString(R.string.enter_valid_email));
            isFormValidated = false;
        }
        // The length is counted on the trimmed password: a 3-character password fails and a
        // 7-character one passes.
        if (isFormValidated && password.length() < 4) {
            passwordField.setError(getResources().getString(R.string.password) + getResources().getString(R.string.alert_password_length));
            isFormValidated = false;
        }
        if (isFormValidated && !password.equals(confirmPasswordField.getText().toString().trim())) {
            confirmPasswordField.setError(getResources().getString(R.string.password_shud_match));
            isFormValidated = false;
        }
        if (!isFormValidated) {
            return;
        }

        // The cast fails unless the host is a LoginActivity.
        final LoginActivity host = (LoginActivity) getActivity();
        // The dialog is indeterminate and stays up when the user touches outside it. It is stored
        // on the host; this code dismisses it only on an error reply.
        host.progressDialog = ProgressDialog.show(host, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
        host.progressDialog.setCanceledOnTouchOutside(false);
        JSONObject mainObject = new JSONObject();
        // put with literal keys and string values does not throw; the catch is there only for the
        // checked exception.
        try {
            mainObject.put("firstname", firstNameField.getText().toString().trim());
            mainObject.put("lastname", lastNameField.getText().toString().trim());
            mainObject.put("email", username);
            mainObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an onSuccess callback is given here; the whole reply arrives as a string.
        new GetVolleyResponse(host).getResponse(Request.Method.POST, AppCredential.URL + "extendedusers/", mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("response", "" + response);
                    // The store reports a refusal inside a successful reply, through an error key,
                    // for example for an e-mail it already has. The message is shown as it
                    // arrives.
                    if (response.has("error")) {
                        host.progressDialog.dismiss();
                        Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        // The guest cart follows the new customer through the login's g_id.
                        host.callWebService(username, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, host);
                }
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
