/*
 * Parses the "filters" extra into the shared static CategoryActivity.layernavigation, rebuilds
 * DummyContent's static lists from it, and shows them as a single-choice list. Tapping a row swaps
 * an ItemDetailFragment for that filter's id into the detail pane. Both applyFilter and
 * clearFilter end the screen with RESULT_OK.
 */
package com.lorvilia.mobikul_cs_cart;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists a category's filters (the extra filters, kept as CategoryActivity.layernavigation and
 * listed through DummyContent) beside the options of the one tapped (ItemDetailFragment), which
 * write CategoryActivity.filterDataHashMap. Apply hands the choice back to CategoryActivity;
 * Clear empties it first.
 */
public class FilterNavigation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.category_filter_btn);

        try {
            // This must run before new DummyContent() below, which lists the filters from
            // layernavigation; on a parse failure the earlier array is left in place.
            CategoryActivity.layernavigation = new JSONArray(getIntent().getStringExtra("filters"));
        } catch (JSONException e) {
            e.printStackTrace();
            trackException(e, this);
        }
        // DummyContent appends to its static lists, so those of an earlier visit are dropped first.
        DummyContent.ITEMS.clear();
        DummyContent.ITEM_MAP.clear();
        // The constructor is called only to fill ITEMS and ITEM_MAP; the object itself is dropped.
        new DummyContent();

        ListView list = (ListView) findViewById(R.id.item_list);
        // Single choice with simple_list_item_activated_1 keeps the tapped filter highlighted.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<DummyContent.MyFilterData>(this, android.R.layout.simple_list_item_activated_1, DummyContent.ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = new Bundle();
                // The fragment is given only the filter's id; position indexes ITEMS, the same
                // list the adapter shows.
                arguments.putString(ItemDetailFragment.ARG_ITEM_ID, DummyContent.ITEMS.get(position).id);
                ItemDetailFragment fragment = new ItemDetailFragment();
                fragment.setArguments(arguments);
                // replace removes the pane of the filter tapped before, so only one filter's
                // options are shown at a time.
                getFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
            }
        });
    }

    public void applyFilter(View v) {
        // The result carries no data: the caller reads the choice from the static
        // filterDataHashMap.
        setResult(RESULT_OK);
        finish();
    }

    public void clearFilter(View v) {
        // Clearing the shared map before applying means the caller gets an empty selection back.
        CategoryActivity.filterDataHashMap.clear();
        applyFilter(v);
    }
}
