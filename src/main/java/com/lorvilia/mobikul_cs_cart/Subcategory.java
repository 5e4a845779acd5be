package com.lorvilia.mobikul_cs_cart;

public class Subcategory extends BaseActivity {
}
