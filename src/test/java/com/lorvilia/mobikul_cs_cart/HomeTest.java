/*
 * Drives the home screen of MainActivity: the newsletter field and its subscribe button, the
 * drawer's language and currency lists, and the banner pager's timer thread. Each test starts the
 * app with startApp. Store answers arrive after a click rather than during it, so tests wait for
 * them with waitUntil. The choose helper follows the restart that a language or currency choice
 * sets off, first SplashScreen and then a fresh MainActivity. It hands back the new activity so
 * later steps never touch the one that was replaced.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class HomeTest extends StoreTestBase {

    /**
     * Clearing an earlier error first means that a later getError call sees only the error this
     * submission sets.
     */
    private static void subscribe(MainActivity main, String email) {
        EditText field = find(main, R.id.news_letter_field);
        field.setText(email);
        field.setError(null);
        find(main, R.id.subscribe).performClick();
    }

    @Test
    public void subscribingTheSameAddressTwiceIsRefused() {
        MainActivity main = startApp();
        subscribe(main, "ann@example.com");
        // The first answer only has to appear; its text is checked next, with the snackbar text
        // given as the failure message.
        waitUntil("the store's answer", () -> !snackbar(main).isEmpty());
        assertTrue(snackbar(main), snackbar(main).startsWith("Congratulations"));

        subscribe(main, "ann@example.com");
        // The same address sent a second time must be refused, so the wait is for the refusal text
        // itself.
        waitUntil("the refusal", () -> snackbar(main).contains("already subscribed"));
    }

    @Test
    public void anEmptyOrWrongAddressIsRefusedOnTheScreen() {
        MainActivity main = startApp();
        EditText field = find(main, R.id.news_letter_field);
        // A blank address is refused on the field before anything reaches the store, which is why
        // the snackbar is still empty at the end.
        subscribe(main, "  ");
        assertNotNull(field.getError());
        subscribe(main, "not-an-address");
        assertEquals(main.getString(R.string.enter_valid_email), field.getError().toString());
        assertEquals("", snackbar(main));
    }

    /**
     * Opens the list row and then the choice inside it. The choice restarts the app through
     * SplashScreen, whose next started activity is the new MainActivity. More than one text in
     * product_layout shows that the home page has loaded again.
     */
    private static MainActivity choose(MainActivity main, String list, String choice) {
        RecyclerView drawer = find(main, R.id.nav_drawer_recycler_view);
        clickRow(drawer, list);
        clickRow(drawer, choice);
        SplashScreen splash = open(nextStarted(main));
        MainActivity restarted = open(nextStarted(splash));
        waitUntil("the home page", () -> texts(restarted.findViewById(R.id.product_layout)).size() > 1);
        return restarted;
    }

    /**
     * A highlighted row has a ColorDrawable background; any other background, or none, counts as
     * unmarked.
     */
    private static boolean marked(RecyclerView drawer, String text) {
        return row(drawer, text).getBackground() instanceof ColorDrawable;
    }

    @Test
    public void choosingALanguageThenACurrencyRestartsTheAppInThem() {
        MainActivity main = startApp();
        main = choose(main, "Languages", "Français");
        assertTrue(texts(find(main, R.id.product_layout)).contains("Nouveautés"));
        assertTrue(rows(find(main, R.id.nav_drawer_recycler_view)).contains("Électronique"));

        main = choose(main, "Currency", "Euro");
        // The Euro price is expected with a space for grouping and a decimal comma, because the
        // French language chosen before it still applies.
        assertTrue(texts(find(main, R.id.product_layout)).toString(),
                texts(find(main, R.id.product_layout)).contains("1 169,10 €"));

        RecyclerView drawer = find(main, R.id.nav_drawer_recycler_view);
        clickRow(drawer, "Languages");
        clickRow(drawer, "Currency");
        assertTrue(marked(drawer, "Français"));
        assertTrue(!marked(drawer, "English"));
        assertTrue(marked(drawer, "Euro"));
    }

    /** The timer threads running, of which the home page's banner pager starts one. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // Counts every live thread whose name starts with Timer-, the default name java.util.Timer
        // gives its threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void goingHomeAgainLeavesOneBannerTimerRunning() {
        // Timers already running before the app starts are removed later, so only the ones the app
        // starts are counted.
        Set<Thread> before = timers();
        MainActivity main = startApp();
        RecyclerView drawer = find(main, R.id.nav_drawer_recycler_view);
        // Choosing Home twice while the home page is already open must not pile up banner timers;
        // the wait passes when exactly one new timer is left.
        clickRow(drawer, "Home");
        clickRow(drawer, "Home");
        waitUntil("one banner timer", () -> {
            Set<Thread> started = timers();
            started.removeAll(before);
            return started.size() == 1;
        });
    }
}
