/*
 * Holds one parent row of an expandable navigation drawer list: a title, its StoreData children,
 * an image URL or drawable id and an integer type code. The type constants name the kinds of row,
 * and each row starts collapsed.
 */
package com.lorvilia.mobikul_cs_cart;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * Custom ParentListItem implementation, to hold the information about Categories
 */
public class NavDrawerParentListItem implements ParentListItem {
    /**
     * Row type codes passed to the constructor and returned by getCategoryType.
     */
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_STORE = 2;
    public static final int TYPE_SEARCH_TERM = 4;
    public static final int TYPE_ADVANCED_SEARCH_TERM = 5;
    public static final int TYPE_HOME = 6;
    public static final int TYPE_CUSTOMER_WISHLIST = 7;
    public static final int TYPE_CUSTOMER_ORDER = 8;
    public static final int TYPE_CUSTOMER_ACCOUNT_INFO = 10;
    public static final int TYPE_PRODUCT = 11;
    public static final int TYPE_VENDOR_PROFILE = 12;
    public static final int TYPE_VENDOR_ADMIN = 13;
    public static final int TYPE_ALL_VENDOR = 14;
    public static final int TYPE_CATEGORY_HEADING = 15;
    public static final int TYPE_CATEGORY_NAME = 16;


    private String mTitle;
    private List<StoreData> mChildrenList;
    private String mImageUrl;
    /**
     * Not set by the constructor, so it is 0 until setImageDrawableId is called.
     */
    private int mImageDrawableId;
    private int mCategoryType;

    public NavDrawerParentListItem(String title, List<StoreData> childrenList, String imageUrl, int categoryType) {
        mTitle = title;
        mChildrenList = childrenList;
        mImageUrl = imageUrl;
        mCategoryType = categoryType;
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns the list passed to the constructor itself, not a copy.
        return mChildrenList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every row starts collapsed.
        return false;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getCategoryType() {
        return mCategoryType;
    }

    public int getImageDrawableId() {
        return mImageDrawableId;
    }

    public void setImageDrawableId(int imageDrawableId) {
        mImageDrawableId = imageDrawableId;
    }
}
