package com.lorvilia.mobikul_cs_cart;

public class Sorter extends BaseActivity {
}
