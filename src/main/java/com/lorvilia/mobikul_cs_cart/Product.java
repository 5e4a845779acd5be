/*
 * The product lists build this from the store's fields. The constructor keeps some of the fields
 * and uses listPrice to decide which price goes where. The list code in this package reads the
 * package-private fields directly; productId and typeId are read through getters.
 */
package com.lorvilia.mobikul_cs_cart;

/**
 * One product row of a category or search list. A product with a list price ("range" "1") shows
 * its price as the special price beside its list price struck through; otherwise price is its
 * price. The labels and the column count that the list passes are not kept.
 */
public class Product {
    String productName;
    String img_url;
    String price;
    String rating;
    String range;
    String formatedSpecialPrice;
    String linksPurchasedSeparately;
    String hasOptions;
    String requiredOptions;
    String qty;
    String code;
    String priceInProduct;
    private String productId;
    private String typeId;

    public Product(String productName, String img_url, String formatPrice, String name, String rating,
                   String addToCartLabel, String addToWishlistLabel, String addToCompareLabel,
                   String typeId, String linksPurchasedSeparately, String columns, String listPrice,
                   String hasOptions, String formatListPrice, String productId, String requiredOptions,
                   String qty, String code, String priceInProduct) {
        this.productName = productName;
        this.img_url = img_url;
        this.rating = rating;
        this.typeId = typeId;
        this.linksPurchasedSeparately = linksPurchasedSeparately;
        this.hasOptions = hasOptions;
        this.productId = productId;
        this.requiredOptions = requiredOptions;
        this.qty = qty;
        this.code = code;
        this.priceInProduct = priceInProduct;
        // Example: listPrice "25.00", formatPrice "20" and formatListPrice "25" give range "1",
        // formatedSpecialPrice "20" and price "25". A listPrice of "0" gives range "0" and price
        // "20", and leaves formatedSpecialPrice null.
        if (hasListPrice(listPrice)) {
            this.range = "1";
            this.formatedSpecialPrice = formatPrice;
            this.price = formatListPrice;
        } else {
            this.range = "0";
            this.price = formatPrice;
        }
    }

    /**
     * A value that does not parse as a positive number, such as "0", "-1" or "", counts as no list
     * price.
     */
    private static boolean hasListPrice(String listPrice) {
        try {
            return Double.parseDouble(listPrice) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTypeId() {
        return typeId;
    }
}
