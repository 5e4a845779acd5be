/*
 * Feeds push messages to MyFcmListenerService the way FCM hands them over. It then checks three
 * results: the system notification posted under the message id, the count on the toolbar bell's
 * badge, and where a tap leads. The tap can come from the notification or from its entry in
 * NotificationActivity. The type extra picks the destination: P opens ViewProductSimple with
 * type_data as the product id, C opens CategoryActivity with type_data as the category id, and O
 * shows the message itself. Unread counts after reading are checked after comeBack, which pauses
 * and resumes MainActivity.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvilia.mobikul_cs_cart.gcm.MyFcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class NotificationTest extends StoreTestBase {

    private static String bell(BaseActivity activity) {
        // Reads the count from the badge layer of the bell icon's LayerDrawable. The count is a
        // String, so tests compare it against "3", "1" or "0".
        return ((Utils.BadgeDrawable) ((LayerDrawable) activity.itemBell.getIcon()).findDrawableByLayerId(R.id.ic_badge)).count;
    }

    private MainActivity startWithBell() {
        MainActivity main = startApp();
        // itemBell is null until the activity has set it, which can happen after startApp returns,
        // so the bell is only read once it is there.
        waitUntil("the bell", () -> main.itemBell != null);
        return main;
    }

    /** The shopper leaves the screen and comes back to it. */
    private static void comeBack(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** A push as FCM hands it to the app: a service intent whose extras are the message's data. */
    private static void push(String id, String type, String typeData, String title) {
        Intent intent = new Intent().putExtra("id", id).putExtra("type", type).putExtra("type_data", typeData)
                .putExtra("title", title).putExtra("content", "<b>" + title + "</b> inside");
        // startCommand hands the intent to the service's onStartCommand with flags 0 and start id
        // 1.
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static Notification posted(int id) {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are filed under the push id as an int, so push "13" is looked up as 13.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the system notification with that id, and hands back the intent it starts. */
    private static Intent tap(int id) throws Exception {
        // Sending the PendingIntent records the activity start on the application's shadow without
        // running it, so the next started activity is the one the tap produced.
        posted(id).contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushesCountOnTheBellAndTheirTapsOpenThem() throws Exception {
        MainActivity main = startWithBell();
        push("11", "P", "101", "Phone deal");
        push("12", "C", "4", "Clothing sale");
        push("13", "O", "", "Hello");
        // Three pushes give a badge of 3, whatever their types.
        waitUntil("the badge", () -> bell(main).equals("3"));
        assertEquals("Hello inside", posted(13).extras.getString(Notification.EXTRA_TEXT));
        // The notification asks for the default vibration and sound, combined as bit flags.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, posted(13).defaults);

        Intent product = tap(11);
        assertEquals(ViewProductSimple.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("idOfProduct"));
        assertEquals("11", product.getStringExtra("notificationId"));

        // The category screen takes its title from the push title.
        CategoryActivity category = open(tap(12));
        assertEquals("Clothing sale", category.getTitle().toString());
        waitUntil("the products", () -> category.myAdapter != null);
        assertTrue(rows(find(category, R.id.my_recycler_view)).contains("Running Shoes"));

        NotificationActivity message = open(tap(13));
        assertEquals(List.of("Hello", "Hello inside"), texts(find(message, R.id.mainFrame)));

        // The product tap's intent was never opened as an activity, and after the resume the bell
        // shows 1.
        comeBack(main);
        assertEquals("1", bell(main));
    }

    /** The row of the list whose title is the text. */
    private static View entry(NotificationActivity list, String title) {
        // The title text sits two levels below its row, so the row that takes the click is its
        // grandparent.
        return (View) withTextIn(find(list, R.id.notificationContainer), title).getParent().getParent();
    }

    @Test
    public void theListMarksTheUnreadAndOpensEachKind() throws Exception {
        MainActivity main = startWithBell();
        push("1", "O", "", "Welcome");
        push("2", "C", "4", "Clothing sale");
        // Opens the notification list through the bell's menu action, as a tap on the bell would.
        main.menu.performIdentifierAction(R.id.action_bell, 0);
        NotificationActivity list = open(nextStarted(main));
        // Eight texts: each of the two new pushes gives New, a title and a content line, and the
        // Smartphone X entry gives only a title and content.
        waitUntil("the list", () -> texts(find(list, R.id.notificationContainer)).size() == 8);
        assertEquals(List.of("New", "Welcome", "Thank you for shopping with us.", "New", "Clothing sale",
                "Shirts and shoes at new prices.", "Smartphone X is back", "Now in stock again."),
                texts(find(list, R.id.notificationContainer)));

        entry(list, "Welcome").performClick();
        // Opening an entry runs through posted main-looper work, so the looper is idled before the
        // detail frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Welcome", "Thank you for shopping with us."), texts(find(list, R.id.mainFrame)));
        list.onBackPressed();
        // Back empties the detail frame only after looper time passes; one second of idling covers
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), texts(find(list, R.id.mainFrame)));
        // The opened Welcome entry now comes first, with no New marker in front of it.
        assertEquals("Welcome", texts(find(list, R.id.notificationContainer)).get(0));

        entry(list, "Clothing sale").performClick();
        Intent category = nextStarted(list);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("4", category.getStringExtra("ID"));
        assertEquals("Clothing sale", category.getStringExtra("CATEGORY_NAME"));

        entry(list, "Smartphone X is back").performClick();
        Intent product = nextStarted(list);
        assertEquals(ViewProductSimple.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("idOfProduct"));

        comeBack(main);
        // Both pushes were opened from the list, so after the resume the bell shows 0.
        assertEquals("0", bell(main));
    }
}
