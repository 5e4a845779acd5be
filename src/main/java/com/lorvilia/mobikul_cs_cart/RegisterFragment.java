package com.lorvilia.mobikul_cs_cart;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class RegisterFragment extends Fragment {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
