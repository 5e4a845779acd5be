/*
 * Fragment that lists a JSON array of name/value objects as a two-column table, one row per
 * element. The array comes only through the constructor, so an instance made with the no-argument
 * constructor has a null array and shows the "no featured" view instead. Any failure while
 * building the rows is logged and reported to the tracker, and the view built so far is returned.
 */
package com.lorvilia.mobikul_cs_cart;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Suppresses the lint check on the constructor that takes arguments, since fragments are expected
 * to have only a no-argument one.
 */
@SuppressLint("ValidFragment")
public class FeaturedTab extends Fragment {

    JSONArray feature;

    public FeaturedTab() {
    }

    @SuppressLint("ValidFragment")
    public FeaturedTab(JSONArray feature) {
        this.feature = feature;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = null;
        try {
            v = inflater.inflate(R.layout.activity_featured_tab, null);
            TableLayout featureTable = (TableLayout) v.findViewById(R.id.feature_layout);
            Log.d("feature", "" + feature);
            // An empty but non-null array adds no rows and does not show the "no featured" view.
            if (feature != null) {

                for (int pairIndex = 0; pairIndex < feature.length(); pairIndex++) {
                    TableRow row1 = new TableRow(getActivity());
                    row1.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView nameView = new TextView(getActivity());
                    nameView.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    nameView.setPadding(5, 5, 5, 5);
                    TextView valueView = new TextView(getActivity());
                    valueView.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    valueView.setPadding(5, 5, 5, 5);
                    nameView.setTextSize(14);
                    valueView.setTextSize(14);
                    // Each element must have "name" and "value" keys. A missing key throws, and
                    // the catch below leaves only the rows added before it.
                    nameView.setText(feature.getJSONObject(pairIndex).get("name").toString());
                    valueView.setText(feature.getJSONObject(pairIndex).get("value").toString());
                    row1.addView(nameView);
                    row1.addView(valueView);

                    featureTable.addView(row1);
                }

            } else {
                v.findViewById(R.id.no_featured_list).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.trackerObject.trackException(e, getActivity());
        }
        // If inflation itself failed, v is still null when returned.
        return v;
    }
}
