package com.lorvilia.mobikul_cs_cart;

public class PaymentWebViewActivity extends BaseActivity {
}
