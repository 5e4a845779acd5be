/*
 * Parses the sortingLabels extra into two lists filled side by side: the labels shown, and the
 * sort_by and sort_order pair behind each label. A row's position picks its pair. A tap ends the
 * screen with RESULT_OK and that pair as a String array extra; backing out sets no result.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the sort choices of a product list (sortingLabels, the store's "sorting" array) and hands
 * the one tapped back to CategoryActivity as sortData = {sort_by, sort_order}.
 */
public class Sorter extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.category_sort_btn);

        // Filled side by side so that position i in the list maps to sortData.get(i).
        final List<String[]> sortData = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Without sortingLabels (no sorting in the list's response) the list stays empty.
        try {
            JSONArray sortings = new JSONArray(getIntent().getStringExtra("sortingLabels"));
            for (int i = 0; i < sortings.length(); i++) {
                JSONObject sorting = sortings.getJSONObject(i);
                labels.add(sorting.getString("label"));
                sortData.add(new String[]{sorting.getString("sort_by"), sorting.getString("sort_order")});
            }
        } catch (Exception e) {
            e.printStackTrace();
            trackException(e, this);
        }

        ListView list = (ListView) findViewById(R.id.sort_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The pair is passed as a String[] extra in the order sort_by, sort_order.
                result.putExtra("sortData", sortData.get(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
