/*
 * Inflates fragment_other_notification and fills its two text views from the fragment's arguments,
 * so the arguments bundle must be set before the fragment is shown.
 */
package com.lorvilia.mobikul_cs_cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a notification that is only a message: its "title" and "content" arguments.
 */
public class OtherNotification extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_other_notification, container, false);
        ((TextView) fragmentView.findViewById(R.id.otherNotificationTitle)).setText(getArguments().getString("title"));
        ((TextView) fragmentView.findViewById(R.id.otherNotificationContent)).setText(getArguments().getString("content"));
        return fragmentView;
    }
}
