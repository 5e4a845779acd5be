/*
 * Holds one downloadable file of an order. The constructor takes the date before the name, and
 * proName is stored in fileName.
 */
package com.lorvilia.mobikul_cs_cart;

class DownloadableProductInfo {
    String orderId;
    String fileName;
    String size;
    String dateAdded;
    String extension;
    String url;

    DownloadableProductInfo(String order_id, String date_added, String proName, String size, String extension, String url) {
        this.orderId = order_id;
        this.fileName = proName;
        this.size = size;
        this.dateAdded = date_added;
        this.extension = extension;
        this.url = url;
    }
}
