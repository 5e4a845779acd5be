package com.lorvilia.mobikul_cs_cart;

import android.support.v4.app.Fragment;

public class OtherNotification extends Fragment {
}
