/*
 * Shows the customer's account screens (profile, orders, wishlist) in one fragment container and
 * picks which one to open from the launching intent's extras. onCreate and onNewIntent route the
 * same way, so a new intent to a running instance switches the screen in place. Each screen is
 * pushed onto the back stack, and onBackPressed uses the stack depth to decide between popping and
 * finishing. onActivityResult refreshes the orders or wishlist screen after a successful login or
 * checkout by detaching and re-attaching it, found by the tags the view methods give it.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public class CustomerActivity extends BaseActivity implements MyProfile.OnFragmentInteractionListener, MyOrders.OnFragmentInteractionListener, MyWishlistFragment.OnFragmentInteractionListener, ViewOrderDetails.OnFragmentInteractionListener {

    private Toolbar toolbar;
    private ActionBar actionBar;
    Fragment newFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isOnline() sets the inherited isInternetAvailable flag; when it is false, no layout is
        // set and no screen is opened.
        isOnline();
        if (isInternetAvailable) {
            setContentView(R.layout.activity_dashboard);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // "wishList" wins over "myorders" if both are present, any other extras open the
            // profile, and an intent with no extras opens nothing.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("wishList")) {
                    viewWishlist();
                } else if (bundle.containsKey("myorders")) {
                    viewAllOrders();
                } else {
                    redirectToAccountInfo();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent first makes getIntent() return it below; without this the extras
        // of the first launch would be routed again.
        setIntent(intent);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            if (bundle.containsKey("wishList")) {
                viewWishlist();
            } else if (bundle.containsKey("myorders")) {
                viewAllOrders();
            } else {
                redirectToAccountInfo();
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a login or a checkout with RESULT_OK refreshes the list on screen.
        if (requestCode == INTENT_LOGIN || requestCode == INTENT_CHECKOUT)
            if (resultCode == RESULT_OK) {
                // The transaction is begun here but committed inside the posted runnable, so the
                // swap runs after this callback returns. Detach then attach on the same fragment
                // rebuilds its view, which reloads its content.
                final Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                try {
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            if (f instanceof MyOrders) {
                                // "myOreder" must match the tag given in viewAllOrders, and
                                // "myWishlist" the one given in viewWishlist, or the lookup
                                // returns nothing.
                                Fragment frg = getSupportFragmentManager().findFragmentByTag("myOreder");
                                transaction.detach(frg);
                                transaction.attach(frg);
                                transaction.commit();
                            } else if (f instanceof MyWishlistFragment) {
                                Fragment frg = getSupportFragmentManager().findFragmentByTag("myWishlist");
                                transaction.detach(frg);
                                transaction.attach(frg);
                                transaction.commit();
                            }
                        }
                    });
                } catch (IllegalStateException E) {
                    E.printStackTrace();
                }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void redirectToAccountInfo() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        newFragment = new MyProfile();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The profile is added on top of the current fragment, not swapped in. If a profile is
        // already on top, the top back-stack entry is popped first, so reopening it does not keep
        // growing the stack.
        transaction.add(R.id.fragment_container, newFragment, "MyProfile");
        if (f instanceof MyProfile)
            getSupportFragmentManager().popBackStack();
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void viewAllOrders() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        newFragment = new MyOrders();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace swaps out the current fragment. The tag is the name onActivityResult searches
        // for.
        transaction.replace(R.id.fragment_container, newFragment, "myOreder");
        if (f instanceof MyOrders)
            getSupportFragmentManager().popBackStack();
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void viewWishlist() {
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Opening the wishlist while it is already on screen does nothing, so repeated requests
        // add no back-stack entries.
        if (!(f instanceof MyWishlistFragment)) {
            newFragment = new MyWishlistFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment, "myWishlist");
            if (f instanceof MyWishlistFragment)
                getSupportFragmentManager().popBackStack();
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    //close app when only one fragment is visible
    @Override
    public void onBackPressed() {
        // Every screen is pushed with addToBackStack, so a count of 1 means only the first screen
        // remains. For example, after profile then orders the count is 2 and Back returns to the
        // profile; pressing Back again (count 1) closes the activity instead of leaving an empty
        // container.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1)
            fm.popBackStack();
        else
            finish();
    }
}
