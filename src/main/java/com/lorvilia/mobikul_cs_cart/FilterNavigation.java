package com.lorvilia.mobikul_cs_cart;

public class FilterNavigation extends BaseActivity {
}
