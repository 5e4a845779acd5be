/*
 * Turns the category's layered navigation JSON array into filter entries when constructed. Each
 * array object becomes a MyFilterData, which is appended to the static ITEMS list with its
 * position recorded in ITEM_MAP. The collections are static and never cleared here, so each new
 * instance appends to them.
 */
package com.lorvilia.mobikul_cs_cart;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the list of filter entries from the category's layered navigation data.
 */
public class DummyContent {

    /**
     * The filter entries.
     */
    public static List<MyFilterData> ITEMS = new ArrayList<MyFilterData>();

    /**
     * Position of each filter entry, by filter id.
     */
    public static Map<String, Integer> ITEM_MAP = new HashMap<String, Integer>();
    /**
     * Per-instance counter giving the position each added item takes in ITEM_MAP; it starts at 0
     * for every new instance.
     */
    private int count = 0;

    public DummyContent() {
        Log.d("dummyContent---->", "" + CategoryActivity.layernavigation);

        for (int i = 0; i < CategoryActivity.layernavigation.length(); i++) {
            try {
                JSONObject mainFilters = CategoryActivity.layernavigation.getJSONObject(i);
                // The description is used as the display name when present; otherwise the filter
                // id is used for both. For example, {"filter_id":"5"} gives name "5" and id "5".
                if (mainFilters.has("description")) {
                    addItem(new MyFilterData(mainFilters.getString("description"), mainFilters.getString("filter_id")));
                } else {
                    addItem(new MyFilterData(mainFilters.getString("filter_id"), mainFilters.getString("filter_id")));
                }


            } catch (JSONException e) {
                // An entry missing a required key is skipped and reported, and the loop continues
                // with the next one.
                e.printStackTrace();
                BaseActivity.trackerObject.trackException(e, null);
            }

        }
    }


    private void addItem(MyFilterData item) {
        ITEMS.add(item);
        // An id that repeats overwrites the earlier position with the later one.
        ITEM_MAP.put(item.id, count++);
    }


    /**
     * A filter entry: display name and filter id.
     */
    public static class MyFilterData {
        String name;
        String id;

        MyFilterData(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public String toString() {
            // Anything that renders the entry as text shows its display name.
            return name;
        }
    }
}
