/*
 * Shows and edits a signed-in customer's account email, password and billing and shipping
 * addresses, with support for several named profiles. onCreateView inflates the layout and calls
 * callWebService, which loads the account over GET. It fills the forms through setAccountData and
 * getCountryData and builds profile tabs with setProfile. Tapping a tab reloads that profile's
 * data, while the create tab clears the forms and nulls the save button's tag; that tag then
 * decides whether saving updates with PUT or creates with POST. Forms, country and state codes and
 * the request body live in shared fields, so the account load must finish before any save, and
 * delete or create rebuild the fragment to reload.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorvilia.mobikul_cs_cart.analytics.MobikulApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link MyProfile.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyProfile#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyProfile extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two string arguments and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copies of the two arguments, filled in onCreate only when arguments exist; otherwise they
     * stay null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Blocking dialog shown before a network call and dismissed in that call's success callback;
     * each new show replaces the reference held here.
     */
    ProgressDialog progress;
    /**
     * Host activity, set in onAttach and cleared in onDetach so the fragment keeps no reference
     * after it leaves.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The "customerData" preferences, opened in callWebService; later methods read customerId and
     * customerName from it, so they depend on that call having run first.
     */
    private SharedPreferences pref;
    /**
     * Billing and shipping form containers, looked up in setAccountData or createNewProfile and
     * read again when building a request body.
     */
    private View billingView, shippingView;
    /**
     * Spinner indexes to preselect. countryPosition is reset at the start of each getCountryData
     * call; statePosition is reset to 0 after each use because billing and shipping share it.
     */
    private int statePosition, countryPosition;
    /**
     * Country and state codes the spinners last selected, billing first and shipping second; the
     * request builders send these when the free-text state field is hidden.
     */
    private String state_code, country_code, country_code_ship, state_code_ship;
    /**
     * State spinner of whichever form's country was picked last; it is reassigned on each country
     * selection.
     */
    private Spinner stateDropdown;
    /**
     * mainObject is the request body being built for a save or create; response holds the parsed
     * account load and supplies the country list and the profile arrays.
     */
    private JSONObject mainObject, response;
    private EditText passwordField, confirmPasswordField, userNameField;
    /**
     * True when the confirm field has text; only then is the password match checked, so an empty
     * confirm field reports one error rather than two.
     */
    private boolean confirmationPasswordFilled;
    private MobikulApplication mMobikulApplication;
    private Context myFragmentContext;
    /**
     * Profile tab labels in server order, indexed like profile_ids; null until setProfile runs,
     * which happens only when the account has profiles.
     */
    private TextView[] viewInstanceArr;
    private String PACKAGE_NAME;
    private String token;
    /**
     * Root view inflated in onCreateView; every lookup and Snackbar in this class goes through it.
     */
    View fragmentView;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyProfile.
     */
    public static MyProfile newInstance(String param1, String param2) {
        // Stores both parameters in the argument bundle so they survive the system re-creating the
        // fragment through the empty constructor.
        MyProfile fragment = new MyProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework re-creates fragments through it; any state comes
     * only from the arguments.
     */
    public MyProfile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built without newInstance, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        // Cached activity context used for preferences, spinner adapters and the views created at
        // run time.
        myFragmentContext = getActivity();
        // The account section stays hidden until callWebService's success callback fills it and
        // makes it visible.
        fragmentView.findViewById(R.id.accinfoContainer).setVisibility(View.GONE);
        mMobikulApplication = (MobikulApplication) getActivity().getApplication();

        RadioGroup rg = (RadioGroup) fragmentView.findViewById(R.id.radio_group);

        // The "yes" choice hides the shipping form; the request builders read the same radio group
        // and send shipping fields only when "no" is checked.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.yes) {
                    fragmentView.findViewById(R.id.shippingAddressFormLayout).setVisibility(View.GONE);

                } else {
                    fragmentView.findViewById(R.id.shippingAddressFormLayout).setVisibility(View.VISIBLE);
                }

            }
        });


        // Starts the asynchronous account load; the view is returned before any data arrives, so
        // the forms stay empty until the callback runs.
        callWebService();
        return fragmentView;
    }

    /**
     * Forwards a URI to the host only while attached, since mListener is null before onAttach and
     * after onDetach.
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
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Loads the account for the stored customerId, then fills the forms and wires the save and
     * create-profile actions once the data arrives.
     */
    public void callWebService() {

        // A missing customerId falls back to an empty string, so the URL then ends right after
        // "extendedusers/".
        pref = myFragmentContext.getSharedPreferences("customerData", Context.MODE_PRIVATE);

        String url = AppCredential.URL + "extendedusers/" + pref.getString("customerId", "");

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    response = new JSONObject(result);
                    Log.d("response",""+response);

                    // A response carrying an "error" key only shows its "message" text; the
                    // account section stays hidden and accountinfoprogress stays visible.
                    if (response.has("error")) {
                        Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        Button saveButton = (Button) fragmentView.findViewById(R.id.save);

                        // getString on a JSON array returns its JSON text, so "[]" marks an empty
                        // list and no tabs are built.
                        if (response.has("profile_ids") && !response.getString("profile_ids").equals("[]")) {
                            setProfile();

                            // Points save at the first profile, the one setProfile highlights; the
                            // profile_id assignment below still runs afterwards and replaces this
                            // tag.
                            fragmentView.findViewById(R.id.save).setTag(response.getJSONArray("profile_ids").getString(0));
                            // The profile layout is shown for only two specific application
                            // package names; other builds keep whatever visibility the layout
                            // defines.
                            if (mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.lorvilia.cs_cart_mobikul_multivender") ||
                                    mMobikulApplication.getApplicationInfo().packageName.equalsIgnoreCase("com.example.storefront.app")) {
                                fragmentView.findViewById(R.id.profileLayout).setVisibility(View.VISIBLE);
                            }
                        }

                        // This runs for every successful load, so the save button ends up tagged
                        // with the response's profile_id; a non-null tag makes saveProfileValidate
                        // update instead of create.
                        fragmentView.findViewById(R.id.save).setTag(response.getString("profile_id"));


                        // Fills both address forms from the same response object, which also
                        // supplies the country list for the spinners.
                        setAccountData(response);


                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveProfileValidate();
                            }
                        });
                        // Switches to create mode: the create tab turns black, every profile tab
                        // turns accent, and the save tag is cleared so saving goes to
                        // createProfile.
                        fragmentView.findViewById(R.id.createProfile).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((TextView) fragmentView.findViewById(R.id.createProfile)).setTextColor(ContextCompat.getColor(myFragmentContext, android.R.color.black));
                                // the profile tabs only exist when the customer already has extra profiles
                                if (viewInstanceArr != null) {
                                    for (TextView aViewInstanceArr : viewInstanceArr) {
                                        aViewInstanceArr.setTextColor(ContextCompat.getColor(myFragmentContext, R.color.accent_color));
                                    }
                                }
                                fragmentView.findViewById(R.id.save).setTag(null);
                                createNewProfile(v);
                            }
                        });

                        // Only here, after all fields are filled, does the account section appear
                        // and the progress view go away.
                        fragmentView.findViewById(R.id.accinfoContainer).setVisibility(View.VISIBLE);
                        fragmentView.findViewById(R.id.accountinfoprogress).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the form hidden and reports the exception to the
                    // tracker.
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, myFragmentContext);
                }
            }
        });
    }

    /**
     * Copies one profile's values into the profile name, email and both address forms; it runs for
     * the initial load and for each profile tab. A missing required key throws, and the catch
     * stops there, leaving the later fields as they were.
     */
    private void setAccountData(JSONObject accountDetailsResponse) {
        try {
            ((TextView) fragmentView.findViewById(R.id.profileValue)).setText(accountDetailsResponse.getString("profile_name"));

            /**
             * Account Information Section
             */
            ((TextView) fragmentView.findViewById(R.id.accinfoemailValueai)).setText(accountDetailsResponse.getString("email"));

            /**
             * Billing Address form Section
             */
            billingView = fragmentView.findViewById(R.id.billingAddressForm);

            ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setText(accountDetailsResponse.getString("b_firstname"));
            ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setText(accountDetailsResponse.getString("b_lastname"));
            ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setText(accountDetailsResponse.getString("b_phone"));
            ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setText(accountDetailsResponse.getString("b_address"));
            ((TextView) billingView.findViewById(R.id.addBookCityValue)).setText((accountDetailsResponse.getString("b_city")));
            //noinspection ResourceType
            billingView.findViewById(R.id.addBookEmailTitlelayout).setVisibility(View.GONE);
            // The state text is set only when a description is present; otherwise the field keeps
            // its previous value.
            if (accountDetailsResponse.has("b_state_descr"))
                ((TextView) billingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("b_state_descr"));
            ((TextView) billingView.findViewById(R.id.addBookZipValue)).setText(accountDetailsResponse.getString("b_zipcode"));
            // The country list comes from the field response, not the argument, while country and
            // state codes come from the argument; a profile fetched by setProfileData thus uses
            // the list from the account load.
            getCountryData(billingView, response, "b", accountDetailsResponse);

            /**
             * Shipping Address form Section
             */
            shippingView = fragmentView.findViewById(R.id.shippingAddressForm);

            ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setText((accountDetailsResponse.getString("s_firstname")));
            ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setText((accountDetailsResponse.getString("s_lastname")));
            ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setText(accountDetailsResponse.getString("s_phone"));
            ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setText(accountDetailsResponse.getString("s_address"));
            ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setText((accountDetailsResponse.getString("s_city")));
            //noinspection ResourceType
            shippingView.findViewById(R.id.addBookEmailTitlelayout).setVisibility(View.GONE);
            if (accountDetailsResponse.has("s_state_descr"))
                ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setText(accountDetailsResponse.getString("s_state_descr"));
            ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setText(accountDetailsResponse.getString("s_zipcode"));
            // Same as billing but with "s" keys; billing and shipping each get their own spinner
            // listeners.
            getCountryData(shippingView, response, "s", accountDetailsResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both forms for a new profile, prefilling only the names from the stored customer
     * name. Example: "Ann Lee Smith" splits into first "Ann" and last "Lee", dropping the rest; an
     * empty name splits to one empty string, so both name fields become empty.
     */
    public void createNewProfile(View v) {
        ((TextView) fragmentView.findViewById(R.id.profileValue)).setText(getResources().getString(R.string.new_text));
        /**
         * Billing Address form Section
         */
        billingView = fragmentView.findViewById(R.id.billingAddressForm);
        final String[] name = pref.getString("customerName", "").split(" ");
        final String lastName = name.length > 1 ? name[1] : "";
        ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).setText(name[0]);
        ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).setText(lastName);
        ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).setText("");
        ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).setText("");
        ((TextView) billingView.findViewById(R.id.addBookCityValue)).setText("");
        //noinspection ResourceType
        billingView.findViewById(R.id.addBookEmailTitlelayout).setVisibility(View.GONE);
        ((TextView) billingView.findViewById(R.id.addBookZipValue)).setText("");
        // Shows the free-text state field and hides the state spinner, so the request builders
        // then send the typed state instead of a spinner code.
        billingView.findViewById(R.id.addBookStatelayout).setVisibility(View.VISIBLE);
        ((TextView) billingView.findViewById(R.id.addBookStateValue)).setText("");
        billingView.findViewById(R.id.statesLayout).setVisibility(View.GONE);

        ((Spinner) billingView.findViewById(R.id.countrySpinner)).setSelection(0);
        ((Spinner) billingView.findViewById(R.id.statesSpinner)).setSelection(0);
        /**
         * Shipping Address form Section
         */
        shippingView = fragmentView.findViewById(R.id.shippingAddressForm);
        ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).setText(name[0]);
        ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).setText(lastName);
        ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).setText("");
        ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).setText("");
        ((TextView) shippingView.findViewById(R.id.addBookCityValue)).setText("");
        //noinspection ResourceType
        shippingView.findViewById(R.id.addBookEmailTitlelayout).setVisibility(View.GONE);
        shippingView.findViewById(R.id.addBookStatelayout).setVisibility(View.VISIBLE);
        shippingView.findViewById(R.id.statesLayout).setVisibility(View.GONE);
        ((TextView) shippingView.findViewById(R.id.addBookStateValue)).setText("");

        ((Spinner) shippingView.findViewById(R.id.countrySpinner)).setSelection(0);
        ((Spinner) shippingView.findViewById(R.id.statesSpinner)).setSelection(0);

        ((TextView) shippingView.findViewById(R.id.addBookZipValue)).setText("");

    }

    /**
     * Builds one clickable tab per profile name in profile_name_Layout, with a delete control
     * after tabs whose type is "S" and a "|" separator between tabs. The profile_names,
     * profile_types and profile_ids arrays are all read with the same index i.
     */
    private void setProfile() {
        try {
            viewInstanceArr = new TextView[response.getJSONArray("profile_names").length()];
            for (int i = 0; i < response.getJSONArray("profile_names").length(); i++) {
                TextView profileTv = new TextView(myFragmentContext);
                profileTv.setText(response.getJSONArray("profile_names").getString(i));
                profileTv.setPadding(10, 10, 10, 10);
                viewInstanceArr[i] = profileTv;
                ((LinearLayout) fragmentView.findViewById(R.id.profile_name_Layout)).addView(profileTv);

                // The first tab starts black as the selected one, matching the save tag set to the
                // first id in callWebService.
                if (i == 0) {
                    profileTv.setTextColor(ContextCompat.getColor(myFragmentContext, android.R.color.black));
                } else {
                    profileTv.setTextColor(ContextCompat.getColor(myFragmentContext, R.color.accent_color));
                }
                // Only profiles of type "S" get a delete control; its tag holds the profile id
                // that the click passes to deleteProfile.
                if (response.getJSONArray("profile_types").getString(i).equalsIgnoreCase("S")) {
                    TextView deleteBtn = new TextView(myFragmentContext);
                    deleteBtn.setText("x");
                    deleteBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    deleteBtn.setTextSize(16);
                    deleteBtn.setPadding(10, 0, 10, 5);
                    deleteBtn.setBackgroundResource(R.drawable.circle_cross);
                    deleteBtn.setGravity(Gravity.CENTER);

                    deleteBtn.setTag(response.getJSONArray("profile_ids").getString(i));
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progress = ProgressDialog.show(myFragmentContext, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
                            deleteProfile(v.getTag().toString());

                        }
                    });
                    ((LinearLayout) fragmentView.findViewById(R.id.profile_name_Layout)).addView(deleteBtn);
                }
                // Example: three names produce tab, |, tab, |, tab, with any delete control placed
                // right after its own tab.
                if (i != response.getJSONArray("profile_names").length() - 1) {
                    TextView seperator = new TextView(myFragmentContext);
                    seperator.setText("|");
                    seperator.setPadding(10, 10, 10, 10);
                    ((LinearLayout) fragmentView.findViewById(R.id.profile_name_Layout)).addView(seperator);
                }

                // The one-argument setTextAppearance exists only from API 23; older devices need
                // the overload that takes a context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    profileTv.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else {
                    profileTv.setTextAppearance(myFragmentContext, android.R.style.TextAppearance_Medium);
                }
                // The tag stores the index so the click handler can look up the matching profile
                // id and highlight the right tab.
                profileTv.setTag(i);
                profileTv.setTypeface(Typeface.DEFAULT_BOLD);
                profileTv.setClickable(true);
                profileTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        try {
                            // Starts the fetch first; the dialog shown below is dismissed in
                            // setProfileData's callback.
                            setProfileData(response.getJSONArray("profile_ids").getString(index));


                            // Highlights only the tapped tab and sets the create tab to accent;
                            // that create-tab line runs on each pass but has the same effect as
                            // running once.
                            for (int i = 0; i < viewInstanceArr.length; i++) {
                                if (index == i) {
                                    viewInstanceArr[i].setTextColor(ContextCompat.getColor(myFragmentContext, android.R.color.black));
                                } else {
                                    viewInstanceArr[i].setTextColor(ContextCompat.getColor(myFragmentContext, R.color.accent_color));
                                }
                                ((TextView) fragmentView.findViewById(R.id.createProfile)).setTextColor(ContextCompat.getColor(myFragmentContext, R.color.accent_color));
                            }
                            // Tagging save with the selected id makes the next save update this
                            // profile.
                            fragmentView.findViewById(R.id.save).setTag(response.getJSONArray("profile_ids").getString(index));
                            progress = ProgressDialog.show(myFragmentContext, getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);


                        } catch (JSONException e) {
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
     * Sends a DELETE for the profile id and, on success, detaches and reattaches the fragment
     * tagged "MyProfile" so onCreateView runs again and reloads the account. Exceptions from the
     * transaction are only printed.
     */
    private void deleteProfile(String profileId) {
        String url = AppCredential.URL + "MultipleProfiles/" + profileId;

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.DELETE, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // The dialog was shown by the delete control's click handler before this request
                // began.
                progress.dismiss();
                Snackbar.make(fragmentView, "Profile Updated...", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                try {
                    Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("MyProfile");
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one profile of the current customer and refills the forms through setAccountData;
     * the dialog shown by the tab click is dismissed only when parsing succeeds.
     */
    void setProfileData(String profileId) {
        String url = AppCredential.URL + "MultipleProfiles/" + profileId + "?user_id=" + pref.getString("customerId", "");

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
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
     * Fills one form's country spinner and preselects the profile's country, with type "b" or "s"
     * choosing which profile keys are compared. Selecting a country records its code in the
     * billing or shipping field, chosen by the container's id, and then either builds a state
     * spinner or falls back to the free-text state field.
     */
    public void getCountryData(final View includeView, final JSONObject response, final String type, final JSONObject profileData) {
        try {
            JSONArray countryArray = response.getJSONArray("country_list");
            String countries[] = new String[countryArray.length()];
            countryPosition = 0;
            // The profile's country is read on every pass; the last matching code wins and no
            // match leaves index 0. Example: codes US and IN with b_country "IN" give
            // countryPosition 1.
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject country = countryArray.getJSONObject(i);
                countries[i] = country.getString("country_name");
                String code = country.getString("country_code");
                String countryTitle;
                if (type.equalsIgnoreCase("b")) {
                    countryTitle = profileData.getString("b_country");
                } else {
                    countryTitle = profileData.getString("s_country");
                }
                if (code.equalsIgnoreCase(countryTitle))
                    countryPosition = i;
            }
            Spinner dropdown = (Spinner) includeView.findViewById(R.id.countrySpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(myFragmentContext, R.layout.spiner_row, countries);
            dropdown.setAdapter(adapter);
            // This selection later triggers the listener set just below, which records the country
            // code and builds the state list.
            dropdown.setSelection(countryPosition);
            dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, final int position, long id) {
                    try {
                        JSONObject countryData = response.getJSONArray("country_list").getJSONObject(position);
                        if (includeView.getId() == R.id.billingAddressForm) {
                            country_code = countryData.getString("country_code");
                        } else {
                            country_code_ship = countryData.getString("country_code");
                        }

                        stateDropdown = (Spinner) includeView.findViewById(R.id.statesSpinner);
                        // A state spinner is used only when state_list is a non-empty JSON object
                        // mapping code to name; anything else shows the free-text field instead.
                        if (countryData.get("state_list") instanceof JSONObject && countryData.getJSONObject("state_list").length() != 0) {
                            includeView.findViewById(R.id.addBookStatelayout).setVisibility(View.GONE);
                            includeView.findViewById(R.id.statesLayout).setVisibility(View.VISIBLE);
                            JSONObject stateList = countryData.getJSONObject("state_list");
                            String[] states = new String[stateList.length()];
                            for (int i = 0; i < stateList.length(); i++) {
                                // Spinner labels follow the names() order, and the state listener
                                // reads names() by the same position, which keeps labels and codes
                                // aligned.
                                String stateCode = stateList.names().getString(i);
                                states[i] = stateList.getString(stateCode);
                                String stateTitle;
                                if (type.equalsIgnoreCase("b")) {
                                    stateTitle = profileData.getString("b_state");
                                } else {
                                    stateTitle = profileData.getString("s_state");
                                }
                                // The last matching code wins; with no match, statePosition keeps
                                // its value, which is 0 after an earlier reset.
                                if (stateCode.equalsIgnoreCase(stateTitle))
                                    statePosition = i;
                            }

                            // Captures the country index so the state listener reads the state
                            // list of the country chosen at that time.
                            final int countryIndex = position;
                            stateDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                                    try {
                                        if (includeView.getId() == R.id.billingAddressForm) {
                                            state_code = response.getJSONArray("country_list").getJSONObject(countryIndex).getJSONObject("state_list").names().getString(position);
                                        } else {
                                            state_code_ship = response.getJSONArray("country_list").getJSONObject(countryIndex).getJSONObject("state_list").names().getString(position);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        BaseActivity.trackerObject.trackException(e, getActivity());

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    Log.d("jsonErrorStates", "Inside state dropDown");
                                }
                            });

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(myFragmentContext, R.layout.spiner_row, states);
                            stateDropdown.setAdapter(adapter);

                            // Resetting right after use stops one form's state index from carrying
                            // into the other form's state list.
                            stateDropdown.setSelection(statePosition);
                            statePosition = 0;
                        } else {
                            // For a country without states, the text typed into the state field is
                            // what the request builders send.
                            includeView.findViewById(R.id.addBookStatelayout).setVisibility(View.VISIBLE);
                            includeView.findViewById(R.id.statesLayout).setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseActivity.trackerObject.trackException(e, getActivity());
                        Log.d("jsonErrorCountry", "Inside dropDown" + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseActivity.trackerObject.trackException(e, getActivity());
                        Log.d("Error", "Inside dropDown" + e);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the account fields, then saves the selected profile or creates a new one
     */
    private void saveProfileValidate() {
        // Validation marks every failing field at once rather than stopping at the first, and any
        // failure keeps the form from being sent.
        userNameField = (EditText) fragmentView.findViewById(R.id.accinfoemailValueai);
        passwordField = (EditText) fragmentView.findViewById(R.id.accinfonewpasswordValueai);
        confirmPasswordField = (EditText) fragmentView.findViewById(R.id.accinfonewconfirmpasswordValueai);

        String username = userNameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();


        Boolean isFormValidated = true;
        // The email is trimmed before the checks; it must be non-empty and match LoginActivity's
        // email pattern.
        if (username.matches("")) {
            userNameField.setError(getResources().getString(R.string.email) + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        } else if (!LoginActivity.EMAIL_PATTERN.matcher(username).matches()) {
            userNameField.setError(getResources().getString(R.string.enter_valid_email));
            isFormValidated = false;
        }
        // Both password fields are required on every save, including updates of an existing
        // profile.
        if (password.matches("")) {
            passwordField.setError(getResources().getString(R.string.password) + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
        }

        if (confirmPassword.matches("")) {
            confirmPasswordField.setError(confirmPasswordField.getHint() + getResources().getString(R.string.is_require_text));
            isFormValidated = false;
            confirmationPasswordFilled = false;
        } else {
            confirmationPasswordFilled = true;
        }
        // The match check runs only when confirmation has text, so an empty confirm field gets the
        // "required" error alone.
        if (confirmationPasswordFilled) {

            if (!password.equals(confirmPassword)) {
                confirmPasswordField.setError(getResources().getString(R.string.password_shud_match));
                isFormValidated = false;
            }
        }
        if (isFormValidated) {
            //get response after All validation perform,Save Profile

            progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.processing_request_response), true);
            progress.setCanceledOnTouchOutside(false);
            // A non-null save tag holds a profile id to update; null, set by the create tab, means
            // a new profile.
            if (fragmentView.findViewById(R.id.save).getTag() != null) {
                saveProfile();
            } else {
                createProfile();
            }

        }
    }

    /*Update the selected profile through WebService*/
    private void saveProfile() {
        // Updates the account with a PUT to the customer's extendedusers URL, sending the profile
        // id from the save tag plus the account and address fields.
        String url = AppCredential.URL + "extendedusers/" + pref.getString("customerId", "");

        try {
            mainObject = new JSONObject();
            // This local pref hides the field and reads "configureView", whose company_id defaults
            // to "0"; createRequestData still uses the field.
            SharedPreferences pref = getActivity().getSharedPreferences("configureView", Context.MODE_PRIVATE);

            // The save tag is non-null here because saveProfileValidate checked it before calling.
            mainObject.put("profile_id", fragmentView.findViewById(R.id.save).getTag().toString());
            mainObject.put("email", ((TextView) fragmentView.findViewById(R.id.accinfoemailValueai)).getText());
            mainObject.put("password1", ((TextView) fragmentView.findViewById(R.id.accinfonewpasswordValueai)).getText());
            mainObject.put("password2", ((TextView) fragmentView.findViewById(R.id.accinfonewconfirmpasswordValueai)).getText());
            mainObject.put("user_type", "C");
            mainObject.put("company_id", pref.getString("company_id", "0"));

            // Adds the address fields to mainObject, so it has to follow the new JSONObject
            // created above.
            createRequestData();


        } catch (JSONException e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e, getActivity());
        }
        // If a put threw, the request still goes out with whatever keys were added before the
        // exception.
        Log.d("main---->", "" + mainObject);

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.PUT, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("resp", "" + response);
                    hideSoftKeyboard(fragmentView);
                    // The stored customer name is replaced when either billing name is non-empty,
                    // so createNewProfile later prefills from the latest name.
                    SharedPreferences customerDataShared = getActivity().getSharedPreferences("customerData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor customerDataSharedEditor = customerDataShared.edit();
                    if (!((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText().toString().equalsIgnoreCase("") || !((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText().toString().equalsIgnoreCase("")) {
                        customerDataSharedEditor.putString("customerName", ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText() + " " + ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
                    }
                    customerDataSharedEditor.commit();

                    // Error responses may carry their text under "msg" or "message"; success text
                    // is always read from "msg".
                    if (response.has("error")) {
                        if (response.has("msg")) {
                            Snackbar.make(fragmentView, "" + response.getString("msg"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } else {
                        Snackbar.make(fragmentView, "" + response.getString("msg"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // Dismissed only after the response parses; a parse failure leaves the dialog
                    // shown.
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }
            }
        });
    }

    void createProfile() {
        // POSTs a new profile; unlike saveProfile, the fields are nested under "user_data", and
        // the fragment is rebuilt afterwards so the new tab appears.
        String url = AppCredential.URL + "MultipleProfiles/";
        mainObject = new JSONObject();

        createDataForProfile();
        try {
            // toString(4) pretty-prints with an indent of 4 and can throw JSONException, hence its
            // own catch.
            Log.d("main---->", "" + mainObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new GetVolleyResponse(getActivity()).getResponse(Request.Method.POST, url, mainObject, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    Log.d("resp", "" + response);
                    hideSoftKeyboard(fragmentView);
                    SharedPreferences customerDataShared = getActivity().getSharedPreferences("customerData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor customerDataSharedEditor = customerDataShared.edit();
                    if (!((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText().toString().equalsIgnoreCase("") ||
                            !((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText().toString().equalsIgnoreCase("")) {
                        customerDataSharedEditor.putString("customerName", ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText() +
                                " " + ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
                    }
                    customerDataSharedEditor.commit();

                    if (response.has("error")) {
                        if (response.has("msg")) {
                            Snackbar.make(fragmentView, "" + response.getString("msg"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            Snackbar.make(fragmentView, "" + response.getString("message"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    } else {
                        Snackbar.make(fragmentView, "Profile Created", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    }
                    // Rebuilds the view whether or not the server reported an error, so the forms
                    // reload from the server either way.
                    Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("MyProfile");
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();
                    progress.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseActivity.trackerObject.trackException(e, getActivity());
                }
            }
        });
    }

    /**
     * Writes the account-level address keys into mainObject, mixing typed text with
     * spinner-derived codes. The state value depends on which state control is visible: the typed
     * text when the free-text layout shows, otherwise the code from the state spinner.
     */
    private void createRequestData() {
        try {
            mainObject.put("user_id", pref.getString("customerId", ""));

            mainObject.put("b_firstname", ((TextView) billingView.findViewById(R.id.addBookfirstnameValue)).getText());
            mainObject.put("b_lastname", ((TextView) billingView.findViewById(R.id.addBooklastnameValue)).getText());
            mainObject.put("b_phone", ((TextView) billingView.findViewById(R.id.addBookTelephoneValue)).getText());
            mainObject.put("b_address", ((TextView) billingView.findViewById(R.id.addBookStreetAddValue)).getText());
            mainObject.put("b_city", ((TextView) billingView.findViewById(R.id.addBookCityValue)).getText());
            if (billingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                mainObject.put("b_state", ((EditText) billingView.findViewById(R.id.addBookStateValue)).getText());
            } else {
                mainObject.put("b_state", state_code);
            }
            mainObject.put("b_zipcode", ((TextView) billingView.findViewById(R.id.addBookZipValue)).getText());
            mainObject.put("b_country", country_code);
            // The subscription flag is sent as the string "true" or "false".
            mainObject.put("profile_mailing_list_1", "" + ((CheckBox) fragmentView.findViewById(R.id.subscribe)).isChecked());

            // "no" means ship to another address: the flag is 1 and the shipping fields are added;
            // otherwise the shipping keys are left out.
            if (((RadioGroup) fragmentView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                mainObject.put("ship_to_another", 1);
            } else {
                mainObject.put("ship_to_another", 0);
            }

            if (((RadioGroup) fragmentView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                mainObject.put("s_firstname", ((TextView) shippingView.findViewById(R.id.addBookfirstnameValue)).getText());
                mainObject.put("s_lastname", ((TextView) shippingView.findViewById(R.id.addBooklastnameValue)).getText());
                mainObject.put("s_phone", ((TextView) shippingView.findViewById(R.id.addBookTelephoneValue)).getText());
                mainObject.put("s_address", ((TextView) shippingView.findViewById(R.id.addBookStreetAddValue)).getText());
                mainObject.put("s_city", ((TextView) shippingView.findViewById(R.id.addBookCityValue)).getText());

                if (shippingView.findViewById(R.id.addBookStatelayout).getVisibility() == View.VISIBLE) {
                    mainObject.put("s_state", ((EditText) shippingView.findViewById(R.id.addBookStateValue)).getText());
                } else {
                    mainObject.put("s_state", state_code_ship);
                }
                mainObject.put("s_zipcode", ((TextView) shippingView.findViewById(R.id.addBookZipValue)).getText());
                mainObject.put("s_country", country_code_ship);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the nested user_data object for createProfile, including the profile name shown at
     * the top of the form. ship_to_another goes on the outer mainObject beside user_data, while
     * the shipping fields go inside user_data.
     */
    void createDataForProfile() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("user_id", pref.getString("customerId", ""));

            jo.put("profile_name", ((TextView) fragmentView.findViewById(R.id.profileValue)).getText());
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

            jo.put("profile_mailing_list_1", "" + ((CheckBox) fragmentView.findViewById(R.id.subscribe)).isChecked());

            if (((RadioGroup) fragmentView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
                mainObject.put("ship_to_another", 1);
            } else {
                mainObject.put("ship_to_another", 0);
            }

            if (((RadioGroup) fragmentView.findViewById(R.id.radio_group)).getCheckedRadioButtonId() == R.id.no) {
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

            // Runs only after every field is in jo; an exception before it skips this line, so
            // user_data is then absent from the request.
            mainObject.put("user_data", jo);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hide KeyBoard Automatically
     */
    public void hideSoftKeyboard(View v) {
        // Uses the focused view's window token rather than v; with no focused view the keyboard is
        // left alone.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        inputMethodManager.showSoftInput(view, 0);
    }
}
