/*
 * Applies the stored language as the app locale, shows the splash layout with a fade-in, then asks
 * the server for homepage data sized to the screen width. An error reply prepares a snackbar whose
 * retry action repeats the request. Any other reply saves the company id and cart count to
 * preferences, compares the server's versionCode with the installed one, and either shows an
 * update dialog or opens MainActivity with the response as a string. onResume forwards a kept
 * response, so coming back from the store page continues into the app.
 */
package com.lorvilia.mobikul_cs_cart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Holds customerId, read for the homepage URL, and receives cartItems after a successful
     * reply.
     */
    private SharedPreferences customerDataShared;
    private SharedPreferences.Editor customerDataSharedEditor;
    SharedPreferences.Editor editor;
    SharedPreferences configShared;
    Boolean isInternetAvailable = false;
    private String languageToLoad;
    private int screen_width;

    public JSONObject mainResponse;
    /**
     * Takes a View so it can serve as a layout click handler; the activity relaunches itself
     * through its own intent and finishes the old instance.
     */
    public void retryConnection(View v){
        //restart current activity
        Intent intent = getIntent();
        intent.putExtra("Reload", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passing zero for both animations suppresses the transition, so the restart is not
        // visibly animated.
        overridePendingTransition(0, 0);
        startActivity(intent);
        finish();
    }
    public void onCancel(View v){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configShared = getSharedPreferences("configurationPreference", Context.MODE_PRIVATE);
        editor = configShared.edit();
        // Rewrites the flag with its own value, defaulting to false, so the key exists in the file
        // even on first launch.
        editor.putBoolean("isMainCreated", configShared.getBoolean("isMainCreated", false));
        editor.apply();
        customerDataShared = getSharedPreferences("customerData", Context.MODE_PRIVATE);
        // The fallback language depends on the build's application id: "fa" for one id, "en" for
        // all others, unless a storeCode was saved earlier.
        if(BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.clubvarzesh.android"))
            languageToLoad = configShared.getString("storeCode", "fa");
        else
            languageToLoad = configShared.getString("storeCode", "en");
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Runs before setContentView so the layout inflates with strings for the chosen locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_splashscreen);

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.splashscreen_fade_in);
        findViewById(R.id.container).startAnimation(animationFadeIn);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels goes to the server as a query parameter, for example 1080 gives
        // "?width=1080".
        screen_width = size.x;
        getHomepageData();
    }

    /**
     * method to get homepage data
     */
    public void getHomepageData(){
        // With no saved customerId the path segment is empty, giving ".../homepage/?width=1080".
        String url = AppCredential.URL+"homepage"+"/"+customerDataShared.getString("customerId", "")+"?width="+screen_width;
        new GetVolleyResponse(SplashScreen.this).getResponse(Request.Method.GET, url, null, new GetVolleyResponse.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject response = new JSONObject(result);
                    // Kept for every homepage response that is not an error, so onResume can forward
                    // it, for example when the user returns from the store page opened by the update
                    // dialog.
                    if (!response.has("error"))
                        mainResponse = response;
                    Log.d("data",""+result);
                    if (response.has("error")){
                        View parentLayout = findViewById(R.id.container);
                        Snackbar sb = BaseActivity.snackbarObj.getCustomSnackBar(parentLayout, response.getString("message"), BaseActivity.MY_SNACK_DURATION);
                        sb.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap sends a fresh request; an earlier reply is not reused.
                                getHomepageData();
                            }
                        });
                    }
                    else {
                        customerDataSharedEditor = customerDataShared.edit();
                        // The same company id is written to both the configurationPreference and
                        // configureView files.
                        if (response.has("company_id")) {
                            editor = configShared.edit();
                            editor.putString("company_id", ""+response.getString("company_id"));
                            editor.apply();
                            SharedPreferences configureView = getSharedPreferences("configureView", Context.MODE_PRIVATE);
                            SharedPreferences.Editor configureViewEditor = configureView.edit();
                            configureViewEditor.putString("company_id", ""+response.getString("company_id"));
                            configureViewEditor.apply();
                        }
                        // A missing product_total resets the stored cart count to "0" rather than
                        // leaving the previous value.
                        if (response.has("product_total"))
                            customerDataSharedEditor.putString("cartItems", response.getString("product_total"));
                        else
                            customerDataSharedEditor.putString("cartItems", "0");
                        customerDataSharedEditor.apply();
                        if (response.has("versionCode")) {
                            // Stays 1 if the package lookup fails, so any server versionCode above
                            // 1 then triggers the update dialog.
                            int currentVersionCode = 1;
                            PackageInfo pInfo = null;
                            try {
                                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (pInfo != null)
                                currentVersionCode = pInfo.versionCode;
                            // Example: installed 5 and server "6" shows the dialog; server "5" or
                            // lower goes straight to MainActivity.
                            if (currentVersionCode < Integer.parseInt(response.getString("versionCode"))) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The store page opens without finishing this
                                                // activity, so when the user returns onResume
                                                // forwards the kept response.
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvilia.mobikul_cs_cart"));
                                                startActivity(i);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // "Remind later" continues exactly as the no-update
                                                // path does.
                                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                                intent.putExtra("homePageResponse", "" + response);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                                finish();
                                                break;

                                            default:
                                                break;
                                        }

                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                                // Not cancelable, so back or an outside tap cannot dismiss the
                                // dialog and one of the two buttons must be chosen.
                                builder.setCancelable(false).setMessage(getResources().getString(R.string.new_version_available))
                                        .setNegativeButton(getResources().getString(R.string.remind_later), dialogClickListener).setPositiveButton(getResources().getString(android.R.string.ok), dialogClickListener)
                                        .show();
                                setFinishOnTouchOutside(false);
                            } else {
                                // The response travels as its JSON text; the receiving side must
                                // parse it back.
                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                                intent.putExtra("homePageResponse", "" + response);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                finish();
                            }
                        } else {
                            Intent i = new Intent(SplashScreen.this, MainActivity.class);
                            i.putExtra("homePageResponse", "" + response);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            finish();
                        }
                    }
                } catch(JSONException e){
                    // A parse failure is only logged, leaving the splash screen shown with no
                    // navigation.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // On the first resume after onCreate the request is still pending, so this is null and the
        // splash stays.
        if (mainResponse != null){
            Intent intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.putExtra("homePageResponse", "" + mainResponse);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            finish();
        }
        super.onResume();
    }
}
