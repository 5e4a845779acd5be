/*
 * Builds the option views for one layered-navigation filter and keeps the user's choices in the
 * shared CategoryActivity.filterDataHashMap, keyed by filter id. onCreate turns the fragment
 * argument into an index through DummyContent.ITEM_MAP, and onCreateView uses that index to read
 * the filter's JSON from CategoryActivity.layernavigation. A filter with an empty "variants" array
 * becomes a RangeSeekBar price range; any other filter becomes one checkbox per variant. Each
 * choice is stored as a dash-joined string, "filterId-min-max-currency" for a range or
 * "filterId-variantId-variantId…" for checkboxes, and that same entry is read back to restore the
 * views.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the options of a single layered navigation filter.
 */
public class ItemDetailFragment extends Fragment{
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Index of the filter in the layered navigation this fragment is presenting.
     */
    private Integer mItem;
    /**
     * Set from "filter_id" in onCreateView and read by the listeners; it is both the map key and
     * the first dash segment of the stored value.
     */
    private String filterId;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the content specified by the fragment arguments.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // mItem stays null when the id is not in ITEM_MAP, and then onCreateView leaves the
            // layout empty.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);


        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.item_detail_layout);
        if (mItem != null) {
            JSONObject mainlabel;
            try {
                mainlabel = CategoryActivity.layernavigation.getJSONObject(mItem);
                JSONArray option = mainlabel.getJSONArray("variants");
                filterId = mainlabel.getString("filter_id");
                // An empty "variants" array selects the price-range branch, whose bounds come from
                // the filter's "range" object.
                if (option.length() == 0) {
                    // No variants: the filter is a price range
                    final View priceView = inflater.inflate(R.layout.price_range,layout,false);
                    final RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(getActivity());
                    JSONObject rangeOption = mainlabel.getJSONObject("range");

                    final EditText min = (EditText)priceView.findViewById(R.id.minValue);
                    final EditText max = (EditText)priceView.findViewById(R.id.maxValue);


                    seekBar.setRangeValues(rangeOption.getInt("min"),rangeOption.getInt("max"));

                    // Restores a saved range by splitting on "-": "7-100-500-USD" gives index 1 =
                    // 100 (min) and index 2 = 500 (max).
                    if (!CategoryActivity.filterDataHashMap.isEmpty() && CategoryActivity.filterDataHashMap.containsKey(filterId)) {
                        // Stored as "filterId-min-max-currency"
                        String filterdata[] = CategoryActivity.filterDataHashMap.get(filterId).split("-");
                        min.setText(filterdata[1]);
                        max.setText(filterdata[2]);
                        seekBar.setSelectedMaxValue(Integer.parseInt(filterdata[2]));
                        seekBar.setSelectedMinValue(Integer.parseInt(filterdata[1]));
                    } else {
                        // With no saved entry, the text fields show the full bounds of the range.
                        min.setText(rangeOption.getInt("min") + "");
                        max.setText(rangeOption.getInt("max") + "");
                    }
                    seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                             min.setText("" + minValue);
                             max.setText("" + maxValue);
                            // Each change overwrites the whole entry, so filter "7" dragged to
                            // 100–500 with currency "USD" stores "7-100-500-USD".
                            String filterValue = filterId + "-" + minValue + "-" + maxValue + "-" + CategoryActivity.currencyCode;
                            CategoryActivity.filterDataHashMap.put(filterId, filterValue);
                            Log.d("filter data", "" + CategoryActivity.filterDataHashMap);
                        }

                    });
                    // Makes the listener run during a drag, not only on release, so the fields and
                    // the map follow the thumbs continuously.
                    seekBar.setNotifyWhileDragging(true);

                    final LinearLayout seekBarContainer = (LinearLayout) priceView.findViewById(R.id.price_container);
                    seekBarContainer.addView(seekBar);
                    layout.addView(priceView);
                }else {
                    for (int j = 0; j < option.length(); j++) {
                        JSONObject suboption = option.getJSONObject(j);
                        final CheckBox filterBox = new CheckBox(getActivity());
                        filterBox.setTextColor(Color.parseColor("#000000"));
                        filterBox.setText(suboption.getString("variant"));
                        // The tag holds the variant_id so the listener can read it from
                        // buttonView.
                        filterBox.setTag(suboption.getString("variant_id"));
                        // Appending "-" and searching for "-id-" matches whole segments only: for
                        // "7-12-3", id "2" finds no "-2-" and id "12" finds "-12-". The leading
                        // filterId has no dash in front of it, so it never counts as a variant.
                        if (!CategoryActivity.filterDataHashMap.isEmpty() && CategoryActivity.filterDataHashMap.containsKey(filterId) && (CategoryActivity.filterDataHashMap.get(filterId) + "-").contains("-" + suboption.getString("variant_id") + "-")) {
                            // The box is checked before its listener is attached at the next step,
                            // so restoring the state does not rewrite the map.
                            filterBox.setChecked(true);
                            filterBox.setTypeface(null, Typeface.BOLD);
                        }

                        filterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                String variantId = (String) buttonView.getTag();
                                // Starts from the bare filterId when there is no entry yet, so the
                                // first check gives "filterId-variantId".
                                String filterValue = filterId;
                                if (!CategoryActivity.filterDataHashMap.isEmpty() && CategoryActivity.filterDataHashMap.containsKey(filterId))
                                    filterValue = CategoryActivity.filterDataHashMap.get(filterId);
                                if (isChecked) {
                                    filterBox.setTypeface(null, Typeface.BOLD);
                                    filterValue += "-" + variantId;
                                } else {
                                    filterBox.setTypeface(null, Typeface.NORMAL);
                                    // Pattern.quote matches the id literally, and the lookahead
                                    // removes "-id" only as a whole segment: unchecking "3" turns
                                    // "7-12-3" into "7-12", while unchecking "1" leaves it
                                    // unchanged.
                                    filterValue = filterValue.replaceAll("-" + Pattern.quote(variantId) + "(?=-|$)", "");
                                }
                                // Once every variant is unchecked only the dash-free filterId is
                                // left ("7-3" minus "3" gives "7"), so the entry is removed
                                // instead of stored.
                                if (!filterValue.contains("-"))
                                    CategoryActivity.filterDataHashMap.remove(filterId);
                                else
                                    CategoryActivity.filterDataHashMap.put("" + filterId, "" + filterValue);

                                Log.d("filter data", "" + CategoryActivity.filterDataHashMap);


                            }
                        });
                        layout.addView(filterBox);
                        layout.addView(line(getResources().getColor(R.color.line_color)));
                    }
                }

            } catch (JSONException e) {
                // A missing key or a wrong type stops building at that point; views already added
                // stay in the layout.
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e,getActivity());
            }


        }

        return rootView;
    }
    /**
     * Returns a full-width view one pixel high in colour c, with 5-pixel top and bottom margins,
     * used as the divider after each checkbox.
     */
    public View line(int c) {
        View v = new View(getActivity());
        v.setBackgroundColor(c);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(0, 5, 0, 5);
        v.setLayoutParams(layoutParams);
        return v;
    }
}
