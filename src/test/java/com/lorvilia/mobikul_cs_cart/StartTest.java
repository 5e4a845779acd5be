/*
 * Checks how the app starts: the home page and drawer built from the store's data, and the two
 * retry paths when loading cannot happen. With the store stopped, SplashScreen shows a connection
 * screen whose Retry restarts the splash. With no active network, MainActivity shows an alert
 * whose positive button restarts it. Both retries run the normal start again and end on a home
 * page that lists New arrivals.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.store.StoreServer;

public class StartTest extends StoreTestBase {

    @Test
    public void theAppOpensTheStoresHomePage() {
        MainActivity main = startApp();
        List<String> home = texts(find(main, R.id.product_layout));
        assertTrue(home.toString(), home.contains("New arrivals"));
        assertTrue(home.toString(), home.contains("Laptop Pro 15"));
        assertTrue(home.toString(), home.contains("$1,299.00"));
        assertTrue(home.toString(), home.contains("$1,499.00"));
        // The store supplies two banners, so the pager has two pages.
        assertEquals(2, ((ViewPager) find(main, R.id.banner_pager)).getAdapter().getCount());
        List<String> drawer = rows(find(main, R.id.nav_drawer_recycler_view));
        assertTrue(drawer.toString(), drawer.contains("Electronics"));
        assertTrue(drawer.toString(), drawer.contains("Books"));
        // The Archive category is left out of the drawer, while the language and currency lists
        // are added to it.
        assertTrue(drawer.toString(), !drawer.contains("Archive"));
        assertTrue(drawer.toString(), drawer.contains("Languages"));
        assertTrue(drawer.toString(), drawer.contains("Currency"));
    }

    @Test
    public void withoutTheStoreTheAppOffersRetry() throws Exception {
        // With the store stopped, the splash cannot load and shows its connection screen, the one
        // holding imageView.
        store.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil("the connection screen", () -> splash.findViewById(R.id.imageView) != null);

        store = StoreServer.start();
        // AppCredential.URL is pointed at the restarted server, so the retry reaches it.
        AppCredential.URL = store.url();
        click(splash.getWindow().getDecorView(), "Retry");
        // Retry starts SplashScreen again, and that splash then starts MainActivity.
        SplashScreen again = open(nextStarted(splash));
        MainActivity main = open(nextStarted(again));
        waitUntil("the home page", () -> texts(main.findViewById(R.id.product_layout)).contains("New arrivals"));
    }

    @Test
    public void launchedOfflineTheHomePageOffersRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        MainActivity offline = open(nextStarted(splash));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(offline.getString(R.string.intenet_unavailable), shadowOf(dialog).getMessage().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network comes back before the tap, so the restarted MainActivity can load the home
        // page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivity main = open(nextStarted(offline));
        waitUntil("the home page", () -> texts(main.findViewById(R.id.product_layout)).contains("New arrivals"));
    }
}
