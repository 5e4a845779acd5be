/*
 * Plain holder for one category list row: its display name, its path, and whether the row is a
 * section header.
 */
package com.lorvilia.mobikul_cs_cart;

class CategoryData {
    String categoryName;
    String categoryPath;
    boolean isHeader;

    public CategoryData(String categoryName, String categoryPath, boolean isHeader) {
        this.categoryName = categoryName;
        this.categoryPath = categoryPath;
        this.isHeader = isHeader;
    }
}
