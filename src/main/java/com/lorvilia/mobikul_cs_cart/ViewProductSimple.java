package com.lorvilia.mobikul_cs_cart;

import org.json.JSONObject;

public class ViewProductSimple extends BaseActivity {
    public static JSONObject mainObject;
    public static String productId;
}
