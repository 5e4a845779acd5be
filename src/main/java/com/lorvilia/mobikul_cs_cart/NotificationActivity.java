/*
 * Shows the store's notification list, or a single notification when the screen is opened from a
 * push message. onCreate either puts the intent extras straight into an OtherNotification fragment
 * or calls GetNotification. GetNotification fetches the list over Volley and stores the parsed
 * array in the mainObject field for onPostExecute. onPostExecute inflates one row per notification
 * and marks a row as new when its id is still stored in the local DataBaseHandler. It wires each
 * row's click to a fragment, a category screen or a product screen, depending on the row's type.
 * Opening a new notification deletes its id from the database, and the row's highlight is cleared
 * one second later.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;

import com.lorvilia.mobikul_cs_cart.analytics.MobikulApplication;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationActivity extends BaseActivity {
    Object response = null;
    private static String URL;
    private static String NAMESPACE;
    private static String soapUserName;
    private static String soapPassword;
    private static String websiteId;
    Object mainResponse = null;
    private static String NAME = "name";
    private static String CHILDREN = "children";
    private static String ID = "category_id";
    /**
     * Holds the notification array from the last successful fetch. onPostExecute and every row's
     * click handler read from it by position, so it must be set before onPostExecute runs.
     */
    JSONArray mainObject;
    /**
     * Reassigned on every pass of the loop in onPostExecute, so click handlers copy what they need
     * into locals instead of reading this field later.
     */
    JSONObject eachNotification;
    LinearLayout notificationLayout;
    private Toolbar toolbar;
    private Bundle extras;
    private DataBaseHandler db;
    MenuItem itemCart;
    private MobikulApplication mMobikulApplication;
    private ProgressBar spinner;

    @Override
    protected void onResume() {
        // The badge refresh is skipped while itemCart is still null. The count comes from the
        // "cartItems" preference and defaults to "0".
        if (itemCart != null) {
            SharedPreferences customerDataShared = getSharedPreferences("customerData", MODE_PRIVATE);
            LayerDrawable icon = (LayerDrawable) itemCart.getIcon();
            Utils.setBadgeCount(this, icon, customerDataShared.getString("cartItems", "0"));
        }
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mMobikulApplication = (MobikulApplication) this.getApplication();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
        // Kept hidden until onPostExecute has the list; that method shows the list and hides the
        // progress bar.
        notificationLayout.setVisibility(View.GONE);

        db = new DataBaseHandler(this);

        // Converts 6dp to whole pixels, truncating any fraction. A density of 2.0 gives 12 px of
        // padding on every side, and a density of 1.5 gives 9 px.
        int marginInDp = (int) (6 * getResources().getDisplayMetrics().density);
        LinearLayout productInfoLayout = (LinearLayout) findViewById(R.id.notificationContainer);
        productInfoLayout.setPadding(marginInDp, marginInDp, marginInDp, marginInDp);
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        // Launched from a push message: the notification is marked read at once and no list is
        // fetched. Its title and "shortDiscription" extras go into an OtherNotification fragment,
        // which replaces the main frame without a back-stack entry.
        if (extras != null && extras.containsKey("isNotification")) {
            deleteNotificationIdFromDataBase(extras.getString("notificationId"));
            Fragment newFragment = new OtherNotification();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("title", extras.getString("title"));
            bundle.putString("content", extras.getString("shortDiscription"));
            setTitle(extras.getString("title"));
            newFragment.setArguments(bundle);
            transaction.replace(R.id.mainFrame, newFragment);
            transaction.commit();

        } else {
            GetNotification();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is not applied in place. The activity restarts, so onCreate reads the new
        // extras and chooses the single-notification path or the list path again.
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    /**
     * Sends a GET with no body to AppCredential.URL + "Notification". JSONTokener peeks at the
     * reply. An object is treated as a possible error reply and is shown in a Snackbar when it has
     * an "error" key. An array is stored in mainObject for onPostExecute. Parse failures are
     * logged and tracked, and the list stays hidden.
     */
    public void GetNotification() {
        String url = AppCredential.URL + "Notification";
        new GetVolleyResponse(this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJSON = null;
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject) {
                        responseJSON = new JSONObject(result);
                    } else {
                        mainObject = new JSONArray(result);
                    }
                    if (responseJSON != null && responseJSON.has("error")) {
                        Snackbar.make(findViewById(R.id.checkoutContainer), "" + responseJSON.getString("message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        onPostExecute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    trackerObject.trackException(e, NotificationActivity.this);

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the bell action on this screen.
        menu.findItem(R.id.action_bell).setVisible(false);
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only applies after the default back handling, and only when the screen was opened from a
        // push message. Closing that notification then leads to MainActivity.
        if (extras != null && extras.containsKey("isNotification")) {
            Intent i = new Intent(NotificationActivity.this, MainActivity.class);
            // bring the existing main screen to the front
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    HashSet<String> unreadNotifications;
    SharedPreferences notificationShared;
    int screen_width;
    String notificationId;

    /**
     * Builds the list from mainObject, which must already hold the fetched array. Ids still in the
     * local notification table are the unread ones. Each row's tag is "containnew/<id>" when
     * unread and "/<id>" otherwise, so splitting on "/" always puts the id at index 1. For
     * example, "containnew/42" gives ["containnew", "42"] and "/42" gives ["", "42"]. An error in
     * one row is caught for that row only, while an error outside the loop stops the rest of the
     * build.
     */
    protected void onPostExecute() {


        try {
            spinner = (ProgressBar) findViewById(R.id.main_progress_bar);
            spinner.setVisibility(View.GONE);
            notificationLayout.setVisibility(View.VISIBLE);


            // Read once before the loop. Membership tests below use this snapshot, so deletions
            // made by clicks do not change which rows render as new.
            List<String> notificationIdList = db.getAllNotification();
            for (String notificationIdItem : notificationIdList) {
                Log.d("DEBUG notificationId: ", notificationIdItem);
            }


            LinearLayout notificationContainer = (LinearLayout) findViewById(R.id.notificationContainer);

            // An empty array shows one line of text in place of rows.
            if (mainObject.length() == 0) {
                TextView noItemTV = new TextView(this);
                noItemTV.setText(getResources().getString(R.string.no_notification_to_show));
                notificationContainer.addView(noItemTV);
            } else {
                for (int i = 0; i < mainObject.length(); i++) {
                    // Each row joins the container before its fields are read, so a row whose JSON
                    // fails to parse still appears without content.
                    View child = getLayoutInflater().inflate(R.layout.item_notification, null);
                    notificationContainer.addView(child);
                    eachNotification = mainObject.getJSONObject(i);

                    try {
                        notificationId = eachNotification.getString("id");

                        ImageView notificationImage = (ImageView) child.findViewById(R.id.notificationImage);
                        final LinearLayout notificationPanel = (LinearLayout) child.findViewById(R.id.notificationPanel);


                        // Replaced just below by the prefixed tag that the click handlers split.
                        notificationPanel.setTag(notificationId);

                        // unread notifications are highlighted and tagged with "containnew/"
                        if (notificationIdList.contains(notificationId)) {
                            Log.d("DEBUG", "notificationId " + notificationId + " MATCHEs with DATABSE");

                            child.findViewById(R.id.newNotificationTitle).setVisibility(View.VISIBLE);
                            child.findViewById(R.id.notificationPanel).setBackgroundColor(Color.parseColor("#ff0097A7"));
                            ((View) child.findViewById(R.id.notificationPanel).getParent()).setPadding(1, 1, 1, 1);
                            notificationPanel.setTag("containnew" + "/" + notificationId);
                        } else {
                            Log.d("DEBUG", "notificationId " + notificationId + " DONOT MATCHEs with DATABSE");
                            notificationPanel.setTag("/" + notificationId);

                        }


                        // Copied into final locals so the click handler keeps this row's values
                        // after eachNotification moves on to later rows.
                        final String title = eachNotification.getString("title");
                        final String shortDiscription = eachNotification.getString("content");
                        final int position = i;
                        // The type is compared ignoring case. "O" opens the text in a fragment,
                        // "C" opens a category, and any other type is treated as a product.
                        if (eachNotification.getString("type").equalsIgnoreCase("O")) {
                            notificationImage.setImageResource(R.drawable.ic_notify);
                            notificationPanel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String tag = (String) v.getTag();
                                    if (tag != null) {
                                        final String[] tagArr = tag.split("/");
                                        Log.d("tag", "" + tagArr[1]);

                                        Fragment newFragment = new OtherNotification();
                                        setTitle(title);
                                        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", title);
                                        bundle.putString("content", shortDiscription);
                                        newFragment.setArguments(bundle);
                                        // The fragment is added on top with a back-stack entry, so
                                        // Back pops it and returns to the list instead of closing
                                        // the activity.
                                        transaction.add(R.id.mainFrame, newFragment);
                                        transaction.addToBackStack(null);
                                        transaction.commit();

                                        // Only unread rows are marked read. The id is deleted from
                                        // the database right away, and the highlight is removed
                                        // one second later on the main thread.
                                        if (tag.contains("containnew")) {

                                            deleteNotificationIdFromDataBase(tagArr[1]);

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    removeNewPanel(v, tagArr[1]);
                                                }
                                            }, 1000);
                                        }

                                    }
                                }
                            });
                        } else if (eachNotification.getString("type").equalsIgnoreCase("C")) {
                            notificationImage.setImageResource(R.drawable.ic_notify);
                            notificationPanel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NotificationActivity.this, CategoryActivity.class);
                                    String tag = (String) v.getTag();
                                    final String[] tagArr = tag.split("/");
                                    try {
                                        // Reads "type_data" and "title" from mainObject by the
                                        // captured position and passes them as the category's ID
                                        // and name.
                                        intent.putExtra("ID", mainObject.getJSONObject(position).getString("type_data"));
                                        intent.putExtra("CATEGORY_NAME", mainObject.getJSONObject(position).getString("title"));
                                        startActivity(intent);

                                        if (tag.contains("containnew")) {

                                            deleteNotificationIdFromDataBase(tagArr[1]);

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    removeNewPanel(v, tagArr[1]);
                                                }
                                            }, 1000);
                                        }

                                    } catch (JSONException e) {
                                        Log.d("type2", "C" + e);
                                    }
                                }
                            });
                        } else {
                            notificationImage.setImageResource(R.drawable.ic_notify);

                            notificationPanel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        String tag = v.getTag().toString();
                                        final String[] tagArr = tag.split("/");
                                        Intent intent = new Intent(NotificationActivity.this, ViewProductSimple.class);
                                        // Here "type_data" is passed as the product id. Any
                                        // exception from the tag or the JSON is logged.
                                        intent.putExtra("idOfProduct", mainObject.getJSONObject(position).getString("type_data"));
                                        intent.putExtra("nameOfProduct", mainObject.getJSONObject(position).getString("title"));
                                        startActivity(intent);

                                        if (tag.contains("containnew")) {
                                            deleteNotificationIdFromDataBase(tagArr[1]);

                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    removeNewPanel(v, tagArr[1]);
                                                }
                                            }, 1000);
                                        }

                                    } catch (Exception e) {
                                        Log.d("type3", "P" + e);
                                    }
                                }
                            });
                        }


                        TextView notificationTitle = (TextView) child.findViewById(R.id.notificationTitle);
                        TextView shortDescriptionNotify = (TextView) child.findViewById(R.id.shortDescriptionNotify);
                        notificationTitle.setText(eachNotification.getString("title"));
                        notificationTitle.setTextColor(getResources().getColor(R.color.green_font_color));
                        shortDescriptionNotify.setText(eachNotification.getString("content"));
                        shortDescriptionNotify.setTextColor(getResources().getColor(R.color.gray));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void deleteNotificationIdFromDataBase(String notificationId) {
        Log.d("DEBUG", "deleteNotificationIdFromDataBase notificationId " + notificationId);

        db.deleteNotification(notificationId);
        db.close();
    }

    private void removeNewPanel(View v, String notificationId) {
        // Undoes the unread styling on the clicked panel: hides its "new" label and sets a white
        // background.
        v.findViewById(R.id.newNotificationTitle).setVisibility(View.GONE);
        v.setBackgroundColor(Color.parseColor("#FFFFFF"));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow runs onBackPressed, so it includes the return to MainActivity for
        // screens opened from a push message.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
