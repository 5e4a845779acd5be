/*
 * Holds one navigation drawer entry; the constructor's value argument becomes code and type
 * becomes listType.
 */
package com.lorvilia.mobikul_cs_cart;

class DrawerData {
    String name;
    String code;
    String listType;
    String imgURL;

    public DrawerData(String name, String value, String type,String imgURL) {
        this.name = name;
        code = value;
        listType = type;
        this.imgURL = imgURL;
    }
}
