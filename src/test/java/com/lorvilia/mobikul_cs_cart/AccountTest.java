/*
 * Robolectric tests that drive the account screens through the helpers of StoreTestBase, such as
 * startApp, menu, open, type, click and waitUntil. They check both what the screens show and what
 * is written to the customerData preferences. Each test starts the app afresh, and waitUntil is
 * used wherever a reply from the store must arrive before checking.
 */
package com.lorvilia.mobikul_cs_cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends StoreTestBase {

    /**
     * customerData is the preferences file the app keeps the customer's state in; mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences customer(Activity activity) {
        return activity.getSharedPreferences("customerData", 0);
    }

    /** Opens sign-up from the overflow menu and fills the form. */
    private static LoginActivity signUp(MainActivity main, String email, String password, String confirmation) {
        menu(main, R.id.signup);
        LoginActivity login = open(nextStarted(main));
        // The title is checked here so that a wrong screen fails at this point, not at a later
        // field lookup.
        assertEquals("Register", login.getTitle().toString());
        // The fields are looked up inside fragment_container, which holds RegisterFragment's form.
        View form = find(login, R.id.fragment_container);
        type(form, R.id.registerFirstName, "Ann");
        type(form, R.id.registerLastName, "Lee");
        type(form, R.id.registerEmail, email);
        type(form, R.id.registerPassword, password);
        type(form, R.id.registerConfirmPassword, confirmation);
        // Returns without waiting; each caller waits for the outcome it expects.
        click(form, "Register");
        return login;
    }

    /**
     * Covers the whole path: sign-up ends LoginActivity with RESULT_OK and stores the customer's
     * state, the login menu item then logs out, and logging back in fills the drawer header with
     * name and e-mail.
     */
    @Test
    public void aNewCustomerSignsUpLogsOutAndLogsBackIn() {
        MainActivity main = startApp();
        LoginActivity signUp = signUp(main, "ann@example.com", "annpass", "annpass");
        // isFinishing turns true only once the host finishes after the follow-up login.
        waitUntil("the new customer's login", signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(customer(main).getBoolean("isLoggedIn", false));
        // customerName is the first and last name joined by a space.
        assertEquals("Ann Lee", customer(main).getString("customerName", ""));

        // While a customer is logged in, this item logs out: the test expects its title to read
        // Logout, isLoggedIn to be cleared and an intent with a logout extra to be started.
        menu(main, R.id.login);
        assertEquals("Logout", main.menu.findItem(R.id.login).getTitle().toString());
        assertFalse(customer(main).getBoolean("isLoggedIn", false));
        assertTrue(nextStarted(main).hasExtra("logout"));
        // Once logged out, the header's first text returns to the login prompt.
        assertEquals("Login or Register", texts(find(main, R.id.nav_header_email_n_menu_switcher)).get(0));

        logIn(main, "ann@example.com", "annpass");
        assertEquals("[Ann Lee, ann@example.com]", texts(find(main, R.id.nav_header_email_n_menu_switcher)).toString());
    }

    /**
     * The guest's add to cart gives the guest a customerId before login. After logging in, the id
     * is the known customer's "1" and the item count is "1", showing that the item went along.
     */
    @Test
    public void aGuestsCartIsKeptWhenLoggingIn() {
        MainActivity main = startApp();
        CategoryActivity phones = browse(main, "Electronics", "Phones");
        click(row(find(phones, R.id.my_recycler_view), "Smartphone X"), "Add to Cart");
        // The add counts as done once the guest has a non-empty customerId.
        waitUntil("the guest's cart", () -> !customer(main).getString("customerId", "").isEmpty());

        logIn(main, "jane@example.com", "secret1");
        assertEquals("1", customer(main).getString("customerId", ""));
        assertEquals("1", customer(main).getString("cartItems", ""));
    }

    /**
     * Both refusals arrive as Snackbar messages; the login screen stays open and no one ends up
     * logged in.
     */
    @Test
    public void theStoreRefusesAWrongPasswordAndAnEmailItHas() {
        MainActivity main = startApp();
        menu(main, R.id.login);
        LoginActivity login = open(nextStarted(main));
        submitLogin(login, "jane@example.com", "secret2");
        waitUntil("the refusal", () -> snackbar(login).equals("The e-mail or password is incorrect."));
        assertFalse(login.isFinishing());

        // This e-mail differs from the known one only in letter case and is still refused, so the
        // test expects the store to compare e-mails without regard to case.
        LoginActivity signUp = signUp(main, "JANE@example.com", "annpass", "annpass");
        waitUntil("the refusal", () -> snackbar(signUp).contains("already exists"));
        assertFalse(customer(main).getBoolean("isLoggedIn", false));
    }

    /**
     * Each step expects exactly the error that the form's order of checks reaches first, and no
     * request reaches the store.
     */
    @Test
    public void theFormsCheckTheirFieldsBeforeAskingTheStore() {
        MainActivity main = startApp();
        menu(main, R.id.login);
        LoginActivity login = open(nextStarted(main));
        View form = login.getWindow().getDecorView();
        submitLogin(login, "", "abc");
        // Both login fields get their errors at once: the empty e-mail and the 3-character
        // password.
        assertEquals("Email  is required", error(form, R.id.username12));
        assertEquals("Password  must be at least 4 characters long", error(form, R.id.password));
        submitLogin(login, "jane", "secret1");
        assertEquals("Please enter a valid email address.", error(form, R.id.username12));

        // With the e-mail, the length and the match all wrong, only the e-mail error shows; each
        // fix then uncovers the next check.
        LoginActivity signUp = signUp(main, "ann@example", "ann", "annpass");
        View register = find(signUp, R.id.fragment_container);
        assertEquals("Please enter a valid email address.", error(register, R.id.registerEmail));
        type(register, R.id.registerEmail, "ann@example.com");
        click(register, "Register");
        assertEquals("Password must be at least 4 characters long", error(register, R.id.registerPassword));
        // A six-character password passes the length check but no longer matches the confirmation.
        type(register, R.id.registerPassword, "annpas");
        click(register, "Register");
        assertEquals("Passwords do not match.", error(register, R.id.registerConfirmPassword));
        // Emptying a name field brings back its isFilled error even though the later checks now
        // pass.
        type(register, R.id.registerFirstName, "");
        click(register, "Register");
        assertEquals("First Name is required", error(register, R.id.registerFirstName));
        // Runs pending main-looper work so that any reply or Snackbar would have appeared; none
        // should, since no request was sent.
        shadowOfLooperIdle();
        assertEquals("", snackbar(login) + snackbar(signUp));
        assertFalse(login.isFinishing() || signUp.isFinishing());
    }

    /**
     * A known and an unknown e-mail each get a reply naming that e-mail; the message for the
     * unknown one is checked word for word.
     */
    @Test
    public void aForgottenPasswordIsAskedForAKnownAndAnUnknownAddress() {
        MainActivity main = startApp();
        menu(main, R.id.login);
        LoginActivity login = open(nextStarted(main));
        for (String email : new String[]{"jane@example.com", "nobody@example.com"}) {
            click(login.getWindow().getDecorView(), "Forgot your password?");
            shadowOfLooperIdle();
            // The forgot-password dialog is the latest AlertDialog Robolectric has seen; it is
            // read after the looper has run so that it has been shown.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.username)).setText(email);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil("the store's answer", () -> snackbar(login).contains(email));
        }
        assertEquals("No customer has the e-mail nobody@example.com.", snackbar(login));
    }

    /** The account form of MyProfile once the store's answer fills it. */
    private static View profile(Activity activity) {
        // The form counts as loaded only once the container exists and is visible.
        waitUntil("the account", () -> activity.findViewById(R.id.accinfoContainer) != null
                && activity.findViewById(R.id.accinfoContainer).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.accinfoContainer);
    }

    private static String selected(View form, int id) {
        // Reads the text of the spinner's selected row view, so it checks what the user sees, not
        // the adapter's item.
        return ((TextView) ((Spinner) form.findViewById(id)).getSelectedView()).getText().toString();
    }

    /**
     * Loads the account, changes the city, country, state and password, then reopens the form from
     * the drawer to check that the saved values come back.
     */
    @Test
    public void accountInformationIsLoadedChangedAndSaved() {
        MainActivity main = startApp();
        logIn(main, "jane@example.com", "secret1");
        menu(main, R.id.accountinfo);
        CustomerActivity account = open(nextStarted(main));
        View form = profile(account);
        View billing = form.findViewById(R.id.billingAddressForm);
        assertEquals("jane@example.com", ((EditText) form.findViewById(R.id.accinfoemailValueai)).getText().toString());
        assertEquals("Springfield", ((EditText) billing.findViewById(R.id.addBookCityValue)).getText().toString());
        assertEquals("California", selected(billing, R.id.statesSpinner));

        type(billing, R.id.addBookCityValue, "Toronto");
        ((Spinner) billing.findViewById(R.id.countrySpinner)).setSelection(2);
        shadowOfLooperIdle();
        ((Spinner) billing.findViewById(R.id.statesSpinner)).setSelection(1);
        type(form, R.id.accinfonewpasswordValueai, "secret2");
        type(form, R.id.accinfonewconfirmpasswordValueai, "secret3");
        // A mismatched confirmation blocks the save with a field error; once it matches, the save
        // goes through.
        click(form, "Save");
        assertEquals("Passwords do not match.", error(form, R.id.accinfonewconfirmpasswordValueai));
        type(form, R.id.accinfonewconfirmpasswordValueai, "secret2");
        click(form, "Save");
        waitUntil("the save", () -> snackbar(account).equals("Your account information has been saved."));

        // Clicking the header switcher swaps the drawer to the account menu, where Account
        // Information opens the form inside MainActivity.
        find(main, R.id.nav_header_email_n_menu_switcher).performClick();
        RecyclerView drawer = find(main, R.id.nav_drawer_recycler_view);
        clickRow(drawer, "Account Information");
        View again = profile(main).findViewById(R.id.billingAddressForm);
        assertEquals("Toronto", ((EditText) again.findViewById(R.id.addBookCityValue)).getText().toString());
        assertEquals("Canada", selected(again, R.id.countrySpinner));
        assertEquals("Quebec", selected(again, R.id.statesSpinner));
    }
}
