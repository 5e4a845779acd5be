/*
 * Builds the expandable navigation drawer: each top-level row is a NavDrawerParentListItem, and
 * the children are StoreData rows that pick a language or a currency. Parent rows with no child
 * list get a click listener that either starts an activity, whose class comes from
 * MobikulApplication, or swaps a fragment into R.id.fragment. Parent rows that have children
 * expand and collapse through the parent view holder, which also flips the arrow on the title. A
 * child click saves the choice in the "configurationPreference" file, then finishes MainActivity
 * and restarts SplashScreen so that the app reloads with the new store or currency. The click
 * paths cast the context to MainActivity, so the adapter must be built with that activity.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.squareup.picasso.Picasso;
import com.lorvilia.mobikul_cs_cart.analytics.MobikulApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * Adapter built on the expandablerecyclerview library, which calls the create and bind methods
 * below for parent and child rows and tracks which parents are expanded.
 */
public class NavDrawerRecyclerViewExpandableAdapter extends ExpandableRecyclerAdapter<NavDrawerRecyclerViewExpandableAdapter.NavDrawerParentViewHolder, NavDrawerRecyclerViewExpandableAdapter.NavDrawerChildViewHolder> {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Read when marking the current child row, and written when a child is clicked.
     */
    private final SharedPreferences mConfigShared;
    /**
     * A single editor kept for the adapter's lifetime; only the language branch of a child click
     * uses it.
     */
    private final SharedPreferences.Editor mConfigSharedEditor;
    /**
     * Opened here but not read anywhere in this adapter.
     */
    private final SharedPreferences mCustomerDataShared;
    /**
     * Used only to swap in the customer-related fragments from parent row clicks.
     */
    private final FragmentManager mSupportFragmentManager;

    /**
     * The context must be the hosting MainActivity, because the click handlers cast it to Activity
     * and to MainActivity.
     */
    public NavDrawerRecyclerViewExpandableAdapter(@NonNull List<? extends ParentListItem> parentItemList, Context context, FragmentManager supportFragmentManager) {
        super(parentItemList);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The store and currency choices below are written to the "configurationPreference" file.
        mConfigShared = mContext.getSharedPreferences("configurationPreference", Context.MODE_PRIVATE);
        mConfigSharedEditor = mConfigShared.edit();
        mCustomerDataShared = mContext.getSharedPreferences("customerPreference", Context.MODE_PRIVATE);
        mSupportFragmentManager = supportFragmentManager;
    }

    /**
     * Each parent row gets a new NavDrawerParentViewHolder, whose constructor also tints the
     * image.
     */
    @Override
    public NavDrawerParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = mInflater.inflate(R.layout.list_nav_drawer_parent, parentViewGroup, false);
        return new NavDrawerParentViewHolder(view);
    }

    /**
     * Child rows use their own layout, which has only a title.
     */
    @Override
    public NavDrawerChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        Log.d("Expendable Adapter", "onCreateChildViewHolder: ");
        View view = mInflater.inflate(R.layout.list_nav_drawer_child, childViewGroup, false);
        return new NavDrawerChildViewHolder(view);
    }

    /**
     * Sets the title, the image and the arrow for one parent row, then adds a click listener if
     * the row has no children to expand.
     */
    @Override
    public void onBindParentViewHolder(NavDrawerParentViewHolder navDrawerParentViewHolder, final int position, ParentListItem parentListItem) {
        final NavDrawerParentListItem navDrawerParentListItem = (NavDrawerParentListItem) parentListItem;
        navDrawerParentViewHolder.mTitle.setText(navDrawerParentListItem.getTitle());
        // A recycled row may have hidden the image for a category without one.
        navDrawerParentViewHolder.mImage.setVisibility(View.VISIBLE);

        // The category type decides where the image comes from: a URL for categories, a drawable
        // resource id for store and menu rows, and no image for headings.
        switch (navDrawerParentListItem.getCategoryType()) {
            case NavDrawerParentListItem.TYPE_CATEGORY:
                // Categories with an empty image URL collapse the image, so the title takes its
                // space.
                if (navDrawerParentListItem.getImageUrl().equals("")) {
                    navDrawerParentViewHolder.mImage.setVisibility(View.GONE);
                } else {
                    Picasso.with(mContext).load(navDrawerParentListItem.getImageUrl()).placeholder(R.drawable.placeholder).into(navDrawerParentViewHolder.mImage);
                }
                break;
            case NavDrawerParentListItem.TYPE_STORE:
                // The drawable is set at once, and Picasso then loads the same resource id into
                // the view with a placeholder.
                navDrawerParentViewHolder.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, navDrawerParentListItem.getImageDrawableId()));
                Picasso.with(mContext).load(navDrawerParentListItem.getImageDrawableId()).placeholder(R.drawable.placeholder).into(navDrawerParentViewHolder.mImage);
                // Store rows can expand, so they get a down arrow, placed at the end of the title
                // for the current reading direction: right for left-to-right, left for
                // right-to-left.
                if (!mContext.getResources().getBoolean(R.bool.is_right_to_left)) {
                    navDrawerParentViewHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_green_arrow, 0);
                } else {
                    navDrawerParentViewHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_green_arrow, 0, 0, 0);
                }
                break;

            // These fixed menu entries all show a bundled drawable in the same way as store rows,
            // but without an arrow.
            case NavDrawerParentListItem.TYPE_SEARCH_TERM:
            case NavDrawerParentListItem.TYPE_ADVANCED_SEARCH_TERM:
            case NavDrawerParentListItem.TYPE_HOME:
            case NavDrawerParentListItem.TYPE_CUSTOMER_WISHLIST:
            case NavDrawerParentListItem.TYPE_CUSTOMER_ORDER:
            case NavDrawerParentListItem.TYPE_CUSTOMER_ACCOUNT_INFO:
            case NavDrawerParentListItem.TYPE_PRODUCT:
            case NavDrawerParentListItem.TYPE_VENDOR_PROFILE:
            case NavDrawerParentListItem.TYPE_VENDOR_ADMIN:
            case NavDrawerParentListItem.TYPE_ALL_VENDOR:
                navDrawerParentViewHolder.mImage.setImageDrawable(ContextCompat.getDrawable(mContext, navDrawerParentListItem.getImageDrawableId()));
                Picasso.with(mContext).load(navDrawerParentListItem.getImageDrawableId()).placeholder(R.drawable.placeholder).into(navDrawerParentViewHolder.mImage);
                break;
            // Headings hide the whole image container, not only the image, and show a bold title
            // with the divider line.
            case NavDrawerParentListItem.TYPE_CATEGORY_HEADING:
                ((LinearLayout) navDrawerParentViewHolder.mImage.getParent()).setVisibility(View.GONE);
                navDrawerParentViewHolder.mTitle.setTypeface(Typeface.DEFAULT_BOLD);
                navDrawerParentViewHolder.mLineHolder.setVisibility(View.VISIBLE);
            case 16:
                ((LinearLayout) navDrawerParentViewHolder.mImage.getParent()).setVisibility(View.GONE);
                navDrawerParentViewHolder.mTitle.setTypeface(Typeface.DEFAULT_BOLD);
                navDrawerParentViewHolder.mLineHolder.setVisibility(View.VISIBLE);
        }
        // Rows with children get no listener here; their clicks go to
        // NavDrawerParentViewHolder.onClick, which expands or collapses the row.
        if (navDrawerParentListItem.getChildItemList() == null) {
            navDrawerParentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stays null for types that open a fragment instead of an activity, so the
                    // activity launch below is skipped for them.
                    Intent intent = null;

                    switch (navDrawerParentListItem.getCategoryType()) {
                        case NavDrawerParentListItem.TYPE_CATEGORY:
                            try {
                                Log.d("DEBUG", "category item");
                                intent = new Intent(mContext, Subcategory.class);
                                // the menu id is the adapter position minus the fixed entries above the categories
                                if (((MobikulApplication) ((Activity) mContext).getApplication()).viewAllVendors() != null) {
                                    Log.d("DEBUG", position + "");
                                    // For example, with the all-vendors entry present, a category
                                    // at adapter position 5 sends menuId 2; without that entry, it
                                    // sends menuId 3.
                                    intent.putExtra("menuId", position - 3);
                                } else {
                                    Log.d("DEBUG", position + "");
                                    intent.putExtra("menuId", position - 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case NavDrawerParentListItem.TYPE_PRODUCT:
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an instance that is already in
                            // the task and closes the activities above it, instead of stacking a
                            // second copy.
                            intent = new Intent(mContext, ((MobikulApplication) ((Activity) mContext).getApplication()).viewProductList());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case NavDrawerParentListItem.TYPE_VENDOR_PROFILE:
                            intent = new Intent(mContext, ((MobikulApplication) ((Activity) mContext).getApplication()).vendorProfileEdit());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case NavDrawerParentListItem.TYPE_VENDOR_ADMIN:
                            intent = new Intent(mContext, ((MobikulApplication) ((Activity) mContext).getApplication()).viewVendorAdministratorList());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case NavDrawerParentListItem.TYPE_ALL_VENDOR:
                            intent = new Intent(mContext, ((MobikulApplication) ((Activity) mContext).getApplication()).viewAllVendors());
                            // SINGLE_TOP with CLEAR_TOP lets an all-vendors screen that is already
                            // on top take the intent through onNewIntent instead of being
                            // recreated.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;
                    }

                    // The drawer is closed before the launch, so it is shut when the user comes
                    // back.
                    if (intent != null) {
                        ((MainActivity) mContext).closeDrawer();
                        mContext.startActivity(intent);
                    }

                    // A transaction is begun on every click, but it is committed only when one of
                    // the fragment types below matched.
                    FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
                    Class fragmentClass = null;

                    switch (navDrawerParentListItem.getCategoryType()) {
                        case NavDrawerParentListItem.TYPE_HOME:
                            fragmentClass = MobikulhomeFragment.class;
                            break;
                        case NavDrawerParentListItem.TYPE_CUSTOMER_WISHLIST:
                            fragmentClass = MyWishlistFragment.class;
                            break;
                        case NavDrawerParentListItem.TYPE_CUSTOMER_ORDER:
                            fragmentClass = com.lorvilia.mobikul_cs_cart.MyOrders.class;
                            break;
                        case NavDrawerParentListItem.TYPE_CUSTOMER_ACCOUNT_INFO:
                            fragmentClass = com.lorvilia.mobikul_cs_cart.MyProfile.class;
                            break;
                    }

                    // Only home, wishlist, orders and account info reach this branch.
                    if (fragmentClass != null) {
                        try {
                            // newInstance needs a public no-argument constructor; if it fails, the
                            // exception is printed and the drawer stays open.
                            Fragment fragment = (Fragment) fragmentClass.newInstance();
                            // The class's simple name is used as the fragment tag, and every entry
                            // shares one back-stack name, so the back button returns to the
                            // previous screen.
                            fragmentTransaction.replace(R.id.fragment, fragment, "" + fragmentClass.getSimpleName());
                            fragmentTransaction.addToBackStack("customer_related_fragment");
                            fragmentTransaction.commit();
                            ((MainActivity) mContext).closeDrawer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    public Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    /**
     * Binds one language or currency choice, marks the one in use, and sets its click handler.
     */
    @Override
    public void onBindChildViewHolder(NavDrawerChildViewHolder navDrawerChildViewHolder, int position, Object childListItem) {
        final StoreData storeData = (StoreData) childListItem;
        // A null child item leaves the row as it was bound before.
        if (storeData != null) {
            navDrawerChildViewHolder.mTitle.setText(storeData.getStoreName());
            // The current language is stored as storeCode and the current currency as
            // currencyCode, with the defaults that requests use.
            String current = storeData.getmParentTitle().equals(mContext.getString(R.string.currency))
                    ? mConfigShared.getString("currencyCode", "USD") : mConfigShared.getString("storeCode", "en");
            if (storeData.getStoreCode().equals(current)) {
                navDrawerChildViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_gray));
            } else {
                // A recycled row may still carry the mark of the row it showed before.
                navDrawerChildViewHolder.itemView.setBackground(null);
            }
            // The listener captures this row's storeData, and each new bind replaces it, so a
            // recycled row always acts on the item it currently shows.
            navDrawerChildViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mContext).closeDrawer();
                    // The parent's title string is compared with the localized resource to pick
                    // the branch; a child under any other parent does nothing beyond closing the
                    // drawer.
                    if (storeData.getmParentTitle().equals(mContext.getString(R.string.languages))) {
                        mConfigSharedEditor.putString("storeId", storeData.getStoreId());
                        mConfigSharedEditor.putString("storeLanguage", storeData.getStoreName());
                        mConfigSharedEditor.putString("storeCode", storeData.getStoreCode());
                        // apply writes to disk in the background, but the in-memory values change
                        // at once, so the read just below already sees the new storeCode.
                        mConfigSharedEditor.apply();

                        String languageToLoad = mConfigShared.getString("storeCode", "");
                        Log.d("URL", languageToLoad);

                        // The extra tells SplashScreen to rebuild the category list, which then
                        // loads for the new store.
                        Intent intent = new Intent(mContext, SplashScreen.class);
                        intent.putExtra("CreateNewCategoryList", "");
                        ((MainActivity) mContext).finish();
                        mContext.startActivity(intent);

                    } else if (storeData.getmParentTitle().equals(mContext.getString(R.string.currency))) {
                        String currency = storeData.getStoreCode();

                        // A fresh editor is used here, so only currencyCode is written; the store
                        // settings stay as they were.
                        SharedPreferences.Editor editor = mConfigShared.edit();
                        editor.putString("currencyCode", currency);
                        editor.apply();

                        // The restart follows the same path as a language change, so prices reload
                        // in the chosen currency.
                        Intent intent = new Intent(mContext, SplashScreen.class);
                        intent.putExtra("CreateNewCategoryList", "");

                        ((MainActivity) mContext).finish();
                        mContext.startActivity(intent);

                    }
                }
            });
        }
    }


    /**
     * Holds the title, the circular image and the divider line for a parent row, and turns clicks
     * into expand or collapse.
     */
    public class NavDrawerParentViewHolder extends ParentViewHolder {
        public TextView mTitle;
        public CircleImageView mImage;
        public View mLineHolder;

        public NavDrawerParentViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.nav_drawer_parent_title);
            mImage = (CircleImageView) itemView.findViewById(R.id.nav_drawer_parent_image);
            mLineHolder = itemView.findViewById(R.id.line_view);
            // The colour is picked once for each holder, not for each item, so a recycled holder
            // keeps its colour when it shows another row.
            mImage.setColorFilter(Utils.getRandomDarkColor(), PorterDuff.Mode.DST_ATOP);
        }

        /**
         * Overrides the library's click handling, so a parent click both toggles the row and swaps
         * the arrow.
         */
        @Override
        public void onClick(View v) {
            // The arrow goes on the same side that onBindParentViewHolder uses for store rows: it
            // points up while the row is expanded and down while it is collapsed.
            if (mContext.getResources().getBoolean(R.bool.is_right_to_left)) {
                if (isExpanded()) {
                    mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_green_arrow, 0, 0, 0);
                    collapseView();
                } else {
                    mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_green_arrow, 0, 0, 0);
                    expandView();
                }
            } else {
                if (isExpanded()) {
                    mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_green_arrow, 0);
                    collapseView();
                } else {
                    mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_green_arrow, 0);
                    expandView();
                }
            }

        }
    }

    /**
     * Holds only the title of a child row; the highlight and the click are set in
     * onBindChildViewHolder.
     */
    public class NavDrawerChildViewHolder extends ChildViewHolder {
        public TextView mTitle;

        public NavDrawerChildViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.nav_drawer_child_title);
        }
    }
}
