/*
 * Shows an order's shipments, given as a JSON array string in the "shipments" intent extra, as one
 * card per shipment listing the carrier, tracking number, products and comments. onCreate sets up
 * the toolbar with an up arrow and then calls fillShipmentLayout, which builds and adds the cards.
 * Tapping a tracking number opens its "tracking_url" with ACTION_VIEW. Tapping a product name
 * opens ViewProductSimple with that product's id and name. The first exception stops the build,
 * and cards added before it stay on screen.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipmentActivity extends BaseActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        fillShipmentLayout();
    }

    private void fillShipmentLayout() {

        Intent intent = getIntent();
        // A missing or malformed extra throws inside the try below, which leaves the layout with
        // no cards.
        String shipmentJsonData = intent.getStringExtra("shipments");
        Log.d("DEBUG", "fillShipmentLayout: " + shipmentJsonData);
        try {
            JSONArray shipmentJSONArray = new JSONArray(shipmentJsonData);
            // One slot per shipment, indexed through the view tag set below, so each listener
            // reads its own URL. Slots for shipments without "tracking_url" stay null, but those
            // rows get no listener.
            final String[] trackingUrls = new String[shipmentJSONArray.length()];

            for (int i = 0; i < shipmentJSONArray.length(); i++) {
                JSONObject eachShipmentJSON = shipmentJSONArray.getJSONObject(i);

                // Inflated against the container only for layout params; the card is attached at
                // the end of the iteration, after all its fields have been filled.
                CardView eachShipmentLayout = (CardView) getLayoutInflater().inflate(R.layout.shipment_info, (LinearLayout) findViewById(R.id.shipment_layout), false);
                ((TextView) eachShipmentLayout.findViewById(R.id.shipment_no_tv)).setText("Shipment# " + eachShipmentJSON.getString("shipment_id"));
                ((TextView) eachShipmentLayout.findViewById(R.id.tracking_carier)).setText("Carrier : " + eachShipmentJSON.getString("carrier"));

                TextView trackingNumber = ((TextView) eachShipmentLayout.findViewById(R.id.tracking_no_tv));
                trackingNumber.setText(eachShipmentJSON.getString("tracking_number"));
                // The tag holds the shipment index; for example, the third card's number carries
                // tag 2 and opens trackingUrls[2].
                trackingNumber.setTag(i);
                if (eachShipmentJSON.has("tracking_url")) {
                    trackingUrls[i] = eachShipmentJSON.getString("tracking_url");
                    trackingNumber.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Uri uri = Uri.parse(trackingUrls[(Integer) view.getTag()]);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            ShipmentActivity.this.startActivity(intent);
                        }
                    });
                }
                final JSONArray productArray = eachShipmentJSON.getJSONArray("products_detail");

                LinearLayout productsLayout = (LinearLayout) eachShipmentLayout.findViewById(R.id.product);
                // These arrays are per shipment and captured by that card's listeners. The
                // product-name tag set below selects the entry.
                final String[] productName = new String[productArray.length()];
                final String[] productId = new String[productArray.length()];

                for (int productIndex = 0; productIndex < productArray.length(); productIndex++) {
                    LinearLayout shipmentProductInfoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.shipment_product_info, productsLayout, false);
                    ((TextView) shipmentProductInfoLayout.findViewById(R.id.product_name)).setText(productArray.getJSONObject(productIndex).getString("product_name"));
                    ((TextView) shipmentProductInfoLayout.findViewById(R.id.quantity)).setText(productArray.getJSONObject(productIndex).getString("quantity"));
                    final LinearLayout optionLL = (LinearLayout) shipmentProductInfoLayout.findViewById(R.id.option_ll);
                    productId[productIndex] = productArray.getJSONObject(productIndex).getString("product_id");
                    productName[productIndex] = productArray.getJSONObject(productIndex).getString("product_name");

                    try {
                        shipmentProductInfoLayout.findViewById(R.id.product_name).setTag(productIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    shipmentProductInfoLayout.findViewById(R.id.product_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ViewProductSimple.class);
                            intent.putExtra("idOfProduct", productId[(Integer) view.getTag()]);
                            intent.putExtra("nameOfProduct", productName[(Integer) view.getTag()]);
                            ShipmentActivity.this.startActivity(intent);
                        }
                    });

                    // An org.json null value equals null, so a JSON null "options" hides the
                    // options row. A missing key throws and stops the whole build.
                    if (!productArray.getJSONObject(productIndex).get("options").equals(null)) {
                        for (int optionIndex = 0; optionIndex < productArray.getJSONObject(productIndex).getJSONArray("options").length(); optionIndex++) {
                            TextView optionTV = new TextView(this);
                            optionTV.setTextColor(Color.BLACK);
                            Log.d("DEBUG", "fillShipmentLayout: " + productArray.getJSONObject(productIndex).getJSONArray("options").getJSONObject(optionIndex).getString("option_name"));
                            // Each option appears as "option_name : variant_name".
                            optionTV.setText(productArray.getJSONObject(productIndex).getJSONArray("options").getJSONObject(optionIndex).getString("option_name") + " : " + productArray.getJSONObject(productIndex).getJSONArray("options").getJSONObject(optionIndex).getString("variant_name"));
                            optionLL.addView(optionTV);
                        }
                    } else {
                        shipmentProductInfoLayout.findViewById(R.id.product_option).setVisibility(View.GONE);
                    }

                    // The row is added only after its options are filled, so a failure partway
                    // through leaves it out.
                    productsLayout.addView(shipmentProductInfoLayout);
                }
                ((TextView) eachShipmentLayout.findViewById(R.id.comment)).setText("Comments : " + eachShipmentJSON.getString("comments"));
                ((LinearLayout) findViewById(R.id.shipment_layout)).addView(eachShipmentLayout);
            }
        } catch (Exception e) {
            // Any exception ends the loop. Cards and rows already attached stay visible.
            e.printStackTrace();
        }
    }
}
