/*
 * Drives each screen of Main2Activity under Robolectric with a stored user and the local server
 * running, checking both what the screen shows and what the server recorded. start builds the
 * activity and waits for the home fragment. current returns the fragment in the frame, and view
 * finds ids inside it. open selects a menu item and waits until the target fragment has a view,
 * and toast waits for an exact toast text. Many tests then check balances, sent lists and
 * statement lines through api, because the screens only show the server's reply.
 */
package com.welreria.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Each screen of Main2Activity with a stored user, against the API replacement. */
public class ScreensTest extends ApiTestBase {
    Main2Activity activity;

    private Main2Activity start() throws InterruptedException {
        activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Home is added by a fragment transaction that commits later, so the test waits for it.
        waitFor(() -> current() instanceof HomeFragment);
        return activity;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    private <T extends View> T view(int id) {
        // Searches only the current fragment's view, so ids shared across screens, such as
        // to_number, resolve on the visible screen.
        return current().getView().findViewById(id);
    }

    private void open(int menuItem, Class<? extends Fragment> screen) throws InterruptedException {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Calls the handler directly with the real menu item, so the title and back stack change
        // just as they would on a tap.
        activity.onOptionsItemSelected(bar.getMenu().findItem(menuItem));
        // Also waits for the view, since the fragment can be in the frame before its view exists.
        waitFor(() -> screen.isInstance(current()) && current().getView() != null);
    }

    private void toast(String text) throws InterruptedException {
        // A toast from an earlier step may still be the latest one, so the wait is for this exact
        // text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitForSenderIds() throws InterruptedException {
        // The seed data has three sender IDs. Waiting for all three means the spinner is filled
        // before a test selects by position.
        waitFor(() -> ((Spinner) view(R.id.myspinner)).getCount() == 3);
    }

    @Test
    public void homeShowsFreshBalance() throws InterruptedException {
        // The stored balance differs from the server's, so the test can tell that home showed the
        // fetched value and saved it locally.
        storeUser("asha123", "1.00");
        start();
        waitFor(() -> ((TextView) view(R.id.userbalance)).getText().toString().equals("Balance: 500.00 ₹"));
        assertEquals("Hello, Asha (9876543210)", ((TextView) view(R.id.textView)).getText().toString());
        assertEquals("500.00", new LocalDatabase(activity).GetUserData().getBalance());
    }

    @Test
    public void homeLogsOutWhenPasswordChanged() throws InterruptedException {
        // The server rejects this stored password, so home clears the local user, starts
        // MainActivity and finishes.
        storeUser("old-password", "500.00");
        start();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new LocalDatabase(activity).userisloggedin());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAndHomeRowsOpenEachScreen() throws InterruptedException {
        storeUser("asha123", "500.00");
        start();
        open(R.id.nav_sendsms, SendSmsFragment.class);
        assertEquals("Send SMS", activity.getTitle());
        open(R.id.nav_bulksms, BulkSmsFragment.class);
        open(R.id.nav_sent, SentFragment.class);
        open(R.id.nav_statement, StatementFragment.class);
        open(R.id.nav_transfer, TransferMoneyFragment.class);
        open(R.id.nav_home, HomeFragment.class);
        // The home screen's own rows open three of the screens. Each is popped off the back stack
        // to return home before the next row is tried.
        int[] rows = {R.id.home_sendsms, R.id.home_sentsms, R.id.home_statement};
        Class<?>[] screens = {SendSmsFragment.class, SentFragment.class, StatementFragment.class};
        for (int i = 0; i < rows.length; i++) {
            view(rows[i]).performClick();
            Class<?> screen = screens[i];
            waitFor(() -> screen.isInstance(current()));
            // The immediate pop runs synchronously, so current() is home again for the next
            // iteration.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals(HomeFragment.class, current().getClass());
    }

    @Test
    public void sendSmsSubmitsAndShowsRefusals() throws Exception {
        storeUser("asha123", "500.00");
        start();
        open(R.id.nav_sendsms, SendSmsFragment.class);
        waitForSenderIds();
        view(R.id.send_msgbtn).performClick();
        // The empty-field check runs on click and sends nothing.
        assertEquals("Some fields are empty!", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.to_number)).setText("9000000001");
        ((EditText) view(R.id.message_body)).setText("Hello");
        ((Spinner) view(R.id.myspinner)).setSelection(1); // ASHAPR, still pending
        view(R.id.send_msgbtn).performClick();
        // The server refuses a sender ID that is still pending.
        toast("INVALID SENDERID");
        ((Spinner) view(R.id.myspinner)).setSelection(2); // ASHAVM, approved
        view(R.id.send_msgbtn).performClick();
        // The approved ID goes through, and the message field is cleared afterwards.
        toast("Message submitted!");
        assertEquals("", ((EditText) view(R.id.message_body)).getText().toString());
        // 500.00 less 499.75 means one message to one number cost 0.25.
        assertTrue(api("getuserupdate", ASHA).contains("\"balance\":\"499.75\""));
        assertTrue(api("getstatement", ASHA).contains("SMS to 1 number(s) from ASHAVM"));
    }

    @Test
    public void bulkSmsChecksAddedNumbersAndSendsOnce() throws Exception {
        storeUser("asha123", "500.00");
        start();
        open(R.id.nav_bulksms, BulkSmsFragment.class);
        waitForSenderIds();
        LinearLayout rows = view(R.id.to_numlayout);
        // Three extra number rows are added, then the third is removed with its DEL button,
        // leaving two.
        for (int i = 0; i < 3; i++) view(R.id.addnum).performClick();
        ((LinearLayout) rows.getChildAt(2)).getChildAt(1).performClick(); // DEL
        assertEquals(2, rows.getChildCount());
        ((EditText) view(R.id.to_number)).setText("9000000001");
        ((EditText) view(R.id.message_body)).setText("Win the lottery");
        ((EditText) ((LinearLayout) rows.getChildAt(0)).getChildAt(0)).setText("9000000002");
        EditText second = (EditText) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
        // Nine digits, one short, so the screen reports incomplete fields and sends nothing.
        second.setText("900000000");
        view(R.id.send_msgbtn).performClick();
        assertEquals("Some fields are incomplete", ShadowToast.getTextOfLatestToast());
        second.setText("9000000003");
        view(R.id.send_msgbtn).performClick();
        // The server rejects the message text, and the entered numbers stay in place for the
        // retry.
        toast("Your message contains unallowed words");
        ((EditText) view(R.id.message_body)).setText("Sale today");
        view(R.id.send_msgbtn).performClick();
        toast("Message submitted!");
        String sent = api("getsentmsgs", ASHA);
        for (String n : new String[] {"9000000001", "9000000002", "9000000003"}) assertTrue(sent.contains(n));
        // The main number and the two added rows give three recipients in one submission.
        assertTrue(api("getstatement", ASHA).contains("SMS to 3 number(s) from MSGRVL"));
    }

    @Test
    public void sendScreensWithoutSenderIdsSayWhy() throws InterruptedException {
        storeUser("asha123", "500.00");
        // With the server down the sender ID list cannot load, so each send screen must refuse to
        // send and say why.
        server.stop(0);
        start();
        int[] items = {R.id.nav_sendsms, R.id.nav_bulksms};
        Class<?>[] screens = {SendSmsFragment.class, BulkSmsFragment.class};
        for (int i = 0; i < items.length; i++) {
            open(items[i], screens[i].asSubclass(Fragment.class));
            // The failed sender ID load shows the no-connection toast first.
            toast("No connection: check your internet and try again");
            ((EditText) view(R.id.to_number)).setText("9000000001");
            ((EditText) view(R.id.message_body)).setText("Hello");
            view(R.id.send_msgbtn).performClick();
            assertEquals("No sender ID to send from", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sentListsMessagesWithDateAndCount() throws Exception {
        storeUser("asha123", "500.00");
        // A message is sent directly to the server, without the UI, so the sent list holds exactly
        // one entry.
        api("sendmsg", ASHA + "&requestid=" + new AppConfig().getSecretId() + "&senderid=MSGRVL&tonum=9000000001&message=Hi");
        start();
        open(R.id.nav_sent, SentFragment.class);
        waitFor(() -> ((ListView) view(R.id.sentlistview)).getAdapter() != null);
        assertEquals("Messages sent: 1", ((TextView) view(R.id.sentmsgsinfo)).getText().toString());
        ListView list = view(R.id.sentlistview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9000000001", ((TextView) row.findViewById(R.id.mobileno)).getText().toString());
        // The date shows a two-digit day and month, a four-digit year, 12-hour time and AM or PM.
        assertTrue(((TextView) row.findViewById(R.id.msgdate)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void statementShowsNewestFirst() throws Exception {
        storeUser("asha123", "500.00");
        api("sendmsg", ASHA + "&requestid=" + new AppConfig().getSecretId() + "&senderid=MSGRVL&tonum=9000000001&message=Hi");
        api("sendmoney", ASHA + "&to_num=9123456780&amount=10");
        start();
        open(R.id.nav_statement, StatementFragment.class);
        TableLayout table = view(R.id.mytable);
        // One header row plus the two entries.
        waitFor(() -> table.getChildCount() == 3);
        // Row 1 is the transfer made after the message, which confirms newest-first order.
        assertEquals("Transfer to 9123456780", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("SMS to 1 number(s) from MSGRVL", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText().toString());
    }

    @Test
    public void transferMovesBalanceOrShowsWhyNot() throws Exception {
        storeUser("asha123", "500.00");
        start();
        open(R.id.nav_transfer, TransferMoneyFragment.class);
        ((EditText) view(R.id.to_number)).setText("9123456780");
        ((EditText) view(R.id.to_amount)).setText("25");
        view(R.id.send_moneybtn).performClick();
        // The recipient's name and the two-decimal amount come from the server's reply.
        toast("Transferred 25.00 to Ravi (9123456780)");
        // The recipient's balance rises by 25, to 45.00 from a seeded 20.00.
        assertTrue(api("getuserupdate", "mobile=9123456780&password=ravi123").contains("\"balance\":\"45.00\""));
        ((EditText) view(R.id.to_amount)).setText("1000");
        view(R.id.send_moneybtn).performClick();
        // 500.00 less the 25.00 just sent leaves 475.00, which is less than 1000.
        toast("Insufficient balance: you have 475.00");
    }

    @Test
    public void senderIdRequestShowsPending() throws Exception {
        storeUser("asha123", "500.00");
        start();
        open(R.id.nav_sendsms, SendSmsFragment.class);
        // gotonewid on the send screen opens AddSenderidFragment.
        view(R.id.gotonewid).performClick();
        waitFor(() -> current() instanceof AddSenderidFragment && current().getView() != null);
        ListView list = view(R.id.senderid_list);
        waitFor(() -> list.getAdapter() != null);
        view(R.id.add_senderid).performClick();
        assertEquals("Enter a sender ID", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.new_senderid)).setText("NEWIDS");
        view(R.id.add_senderid).performClick();
        toast("Sender ID NEWIDS requested; you can use it once it is approved");
        // The list reloads after the request and gains a third row for the new ID.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("NEWIDS  (pending)", list.getAdapter().getItem(2));
    }
}
