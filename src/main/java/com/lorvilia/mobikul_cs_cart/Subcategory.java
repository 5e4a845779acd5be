/*
 * Finds the category in MainActivity.categoriesJSONArray by its position among the active ones. It
 * then builds a single list: the category itself as a bold header row, followed by its active
 * children. Each row keeps its name and id, and a tap, including a tap on the header, starts
 * CategoryActivity with them as ID and CATEGORY_NAME. If the category cannot be found or parsed,
 * the error is tracked and the rows read so far are listed.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a category of the drawer, as a header, and its child categories. menuId is the
 * category's index among those the drawer shows (status "A"). A tap opens the products of the
 * category tapped.
 */
public class Subcategory extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final List<CategoryData> categories = new ArrayList<>();
        try {
            // A missing menuId defaults to 0, the first category shown.
            JSONObject category = shownCategory(getIntent().getIntExtra("menuId", 0));
            setTitle(category.getString("category"));
            // The header is added before the children so that it is row 0; its true flag makes
            // getView draw it bold.
            categories.add(new CategoryData(category.getString("category"), category.getString("category_id"), true));
            JSONArray children = category.optJSONArray("children");
            // optJSONArray gives null when there are no children, and the loop condition checks
            // for that before calling length().
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                // Only children with status "A" are listed, the same test shownCategory applies to
                // top-level categories.
                if (child.getString("status").equals("A")) {
                    categories.add(new CategoryData(child.getString("category"), child.getString("category_id"), false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            trackException(e, this);
        }

        ListView list = (ListView) findViewById(R.id.subcategory_list);
        list.setAdapter(new ArrayAdapter<CategoryData>(this, android.R.layout.simple_list_item_1, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass reuses or inflates the simple_list_item_1 TextView; its text is
                // then replaced with categoryName instead of the item's toString().
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).categoryName);
                // The typeface is set on every row, not only the header, because a recycled view
                // may come from the bold header row.
                row.setTypeface(getItem(position).isHeader ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Subcategory.this, CategoryActivity.class);
                intent.putExtra("ID", categories.get(position).categoryPath);
                intent.putExtra("CATEGORY_NAME", categories.get(position).categoryName);
                startActivity(intent);
            }
        });
    }

    /**
     * The menuId-th of the categories that the drawer lists.
     */
    private static JSONObject shownCategory(int menuId) throws JSONException {
        // shown counts only active categories. The post-increment compares the count before this
        // category, so menuId 0 matches the first active one. Example: for statuses D, A, A and
        // menuId 1, the D is skipped, the first A is counted as 0 and the second A is returned.
        int shown = 0;
        for (int i = 0; i < MainActivity.categoriesJSONArray.length(); i++) {
            JSONObject category = MainActivity.categoriesJSONArray.getJSONObject(i);
            if (category.has("status") && category.getString("status").equals("A") && shown++ == menuId) {
                return category;
            }
        }
        // Throwing JSONException lets onCreate's catch handle an out-of-range menuId the same way
        // as a parse error.
        throw new JSONException("No category " + menuId + " in the drawer");
    }
}
