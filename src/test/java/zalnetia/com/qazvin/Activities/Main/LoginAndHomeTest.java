/*
 * Drives the login screen, the forgotten-password dialog, the home activity, its drawer and
 * log-out under Robolectric, with every network call answered by TestServer. Each test builds a
 * fresh activity and types or clicks as a user would. It then polls with TestServer.waitFor until
 * the asynchronous answer shows up in views, dialogs, the SpHandler session or
 * DataHandler.loginResponse. Where the app writes to the server, the test reads TestServer's
 * stored records back to check what was sent. Helpers seed a session before opening home, fire the
 * pull-to-refresh listener directly, and count Volley dispatcher threads to show that reloads
 * reuse one request queue.
 */
package zalnetia.com.qazvin.Activities.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetia.com.qazvin.Screens.dialogWith;
import static zalnetia.com.qazvin.Screens.layOut;
import static zalnetia.com.qazvin.Screens.notice;
import static zalnetia.com.qazvin.Screens.text;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zalnetia.com.qazvin.Activities.AppGuideActivity;
import zalnetia.com.qazvin.Activities.Cookie.CookieNeshanMapActivity;
import zalnetia.com.qazvin.Activities.LoginActivity;
import zalnetia.com.qazvin.Activities.Nav.AboutUsActivity;
import zalnetia.com.qazvin.Activities.Nav.Cartable.CartableActivity;
import zalnetia.com.qazvin.Activities.Nav.Message.SendmessagetoAdminActivity;
import zalnetia.com.qazvin.Activities.Nav.Persuit.CookieListActivity;
import zalnetia.com.qazvin.Activities.Nav.Search.SearchActivity;
import zalnetia.com.qazvin.Activities.Nav.SystemMessagesActivity;
import zalnetia.com.qazvin.Activities.Nav.UserProfileActivity;
import zalnetia.com.qazvin.DataHandler;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;

/**
 * Log in, the forgotten password, the home screen, its report cards and log out, driven against
 * the replacement server. Log in is typed as citizen (101); forgot password sets a new password
 * for hosseini (202), whom no other test logs in as.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {
    /**
     * The application context, fetched again before each test, through which SpHandler and the
     * remember-me preferences are read and written.
     */
    private Context context;

    @Before
    public void start() {
        // Runs before any activity is built, so the app's first request has a server to answer it.
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // The static login response outlives a single test, so it is cleared here; otherwise an
        // earlier test's login would satisfy the null and non-null checks below.
        DataHandler.loginResponse = null;
    }

    @Test
    public void theRightPasswordFillsTheSessionAndOpensHomeAndRememberMeSkipsTheFormNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "citizen", "citizen123", true);
        // The login answer arrives off the main thread, so the test polls for a recorded activity
        // start instead of asserting at once; peek leaves the intent queued for the get on the
        // next line.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        SpHandler session = SpHandler.get(context);
        assertEquals("101", session.getUserId());
        assertEquals("citizen", session.getUsername());
        assertEquals("علی رضایی", session.getFirstName() + " " + session.getLastName());
        assertEquals("09121234567", DataHandler.loginResponse.getCellPhone());

        // Clearing the response first shows that the remembered login fetches it again; the second
        // activity starts home during setup, with no form filled in.
        DataHandler.loginResponse = null;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("09121234567", DataHandler.loginResponse.getCellPhone());
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreRefusedWithAReasonAndTheFormStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "citizen", "citizen12", true);
        TestServer.waitFor(() -> "نام کاربری یا رمز عبور اشتباه است".equals(notice()));
        // The first error dialog is kept so the next wait can tell a new dialog from the old one,
        // since the notice text is the same both times and text alone could not.
        Dialog first = dialogWith(R.id.tvError);
        // Empty fields with remember-me unticked are expected to bring the same notice as the
        // wrong password.
        logIn(login, "", "", false);
        TestServer.waitFor(() -> dialogWith(R.id.tvError) != first && "نام کاربری یا رمز عبور اشتباه است".equals(notice()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty user id shows that neither attempt stored a session.
        assertEquals("", SpHandler.get(context).getUserId());
        assertNull(DataHandler.loginResponse);

        // unticked, a stored user still sees the form
        SpHandler.get(context).setUserId("101");
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void forgotPasswordSendsUserNameAndPhoneAndShowsTheServersAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("hosseini");
        // The dialog opened here is expected to copy the user name typed on the login form into
        // its own field, as the next line checks.
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("hosseini", ((EditText) ask.findViewById(R.id.edtUserName)).getText().toString());
        ((EditText) ask.findViewById(R.id.edtPhone)).setText("09130000000");
        // This phone does not belong to the user, so the server refuses and the password is left
        // as it was.
        ask.findViewById(R.id.btnSend).performClick();
        TestServer.waitFor(() -> "نام کاربری و شماره همراه با هم نمی‌خوانند".equals(notice()));

        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edtPhone)).setText("۰۹۱۳۱۱۱۲۲۳۳");
        // The second dialog keeps the prefilled name; the phone is typed in Persian digits, yet
        // the expected notice shows the same number in Latin digits.
        again.findViewById(R.id.btnSend).performClick();
        TestServer.waitFor(() -> "رمز عبور تازه به شماره 09131112233 پیامک شد".equals(notice()));
        // Only inequality with the seed's password is checked, not the new value.
        assertFalse("hosseini123".equals(TestServer.record("users", "202").get("Password").getAsString()));
    }

    @Test
    public void homeShowsTheUserVersionMessagesAndBestReportersAndRefreshReloads() throws Exception {
        MainActivity home = homeAs("101", "علی", "رضایی");
        assertEquals("علی رضایی", text(home.getWindow().getDecorView(), R.id.tvUserName));
        // The version label is expected with Persian digits.
        assertEquals("نسخه: ۱.۰.۲ (۲)", text(home.getWindow().getDecorView(), R.id.txtAppVersion));

        RecyclerView rv = home.findViewById(R.id.rv);
        // An adapter is set only when the answer arrives, so a non-null adapter marks the load as
        // finished.
        TestServer.waitFor(() -> rv.getAdapter() != null);
        assertEquals(4, rv.getAdapter().getItemCount());
        TextView first = layOut(rv).getChildAt(0).findViewById(R.id.tvMessage);
        assertTrue(first.getText().toString().startsWith("طرح پاکسازی و شستشوی معابر مرکزی شهر"));
        // VisitedBy is read before the click so the wait below can detect it growing, whatever it
        // already held.
        String visitedBefore = visitorsOfMessage1();
        rv.getChildAt(0).performClick();
        // The tap expands the message to 100 lines at once, before any server reply.
        assertEquals(100, first.getMaxLines());
        TestServer.waitFor(() -> visitorsOfMessage1().length() > visitedBefore.length());
        // The ending, with its leading space, shows user 101 was the last visitor recorded.
        assertTrue(visitorsOfMessage1().endsWith(" 101"));

        RecyclerView best = home.findViewById(R.id.recBestUsers);
        TestServer.waitFor(() -> best.getAdapter() != null);
        // The best-reporters section is expected to be visible once its list has loaded.
        assertEquals(View.VISIBLE, home.findViewById(R.id.linBestUsers).getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < layOut(best).getChildCount(); i++) names.add(text(best.getChildAt(i), R.id.tvName));
        assertTrue(names.toString(), names.contains("علی رضایی"));

        // Both adapters are kept because a refresh is expected to install new adapter objects, so
        // identity tells whether each list reloaded.
        RecyclerView.Adapter<?> messages = rv.getAdapter(), bestUsers = best.getAdapter();
        SwipeRefreshLayout pull = home.findViewById(R.id.srl_main_activity);
        refresh(pull);
        TestServer.waitFor(() -> rv.getAdapter() != messages && best.getAdapter() != bestUsers);
        assertEquals(4, rv.getAdapter().getItemCount());
        // The spinner must be off once both reloads have finished.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void eachDrawerItemStartsItsScreenAndACitizenSeesTheCartableItemToo() {
        // Map.of gives no fixed iteration order, so each of the nine items is checked on its own
        // against the intent it starts.
        Map<Integer, Class<?>> items = Map.of(R.id.nav_user, UserProfileActivity.class, R.id.nav_report, CookieNeshanMapActivity.class,
                R.id.nav_my_messages, CookieListActivity.class, R.id.nav_message_to_admin, SendmessagetoAdminActivity.class,
                R.id.nav_messages_of_system, SystemMessagesActivity.class, R.id.navHelp, AppGuideActivity.class,
                R.id.nav_about, AboutUsActivity.class, R.id.navSearch, SearchActivity.class, R.id.nav_cartable, CartableActivity.class);
        // nothing in the drawer looks at the user's roles; the drawer must lie on the right to open
        MainActivity home = homeAs("101", "علی", "رضایی");
        home.findViewById(R.id.btnNavDrawer).performClick();
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            View view = home.findViewById(item.getKey());
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            // getNextStartedActivity removes the intent it returns, so the next loop pass sees
            // only the start caused by its own click.
            assertEquals(item.getValue().getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reportCardsShowAndVotesOnTwoOfThemRemoveJustThoseAndTheCommentShowsAfterRefresh() throws Exception {
        MainActivity home = homeAs("101", "علی", "رضایی");
        RecyclerView cards = home.findViewById(R.id.rv_markers_main_activity);
        TestServer.waitFor(() -> cards.getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.relMarkers).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_markers_not_exists_main_activity).getVisibility());
        // The count before voting; two votes must lower it by exactly two.
        int count = cards.getAdapter().getItemCount();
        // the citizen's reports that have moved on, in the order sent: the seed's 1000, then its 1004 (1002 has not moved on)
        View first = card(cards, "1000"), second = cards.getChildAt(1);
        // Both header lines are saved so the check after voting can show neither card is still
        // listed.
        String firstLine = text(first, R.id.txtNotificationText), secondLine = text(second, R.id.txtNotificationText);
        // A card with no votes yet shows zero, in Persian digits, on its agree button.
        assertEquals("موافقم (۰)", text(first, R.id.btn_agree_marker_recycler));
        assertEquals(TestServer.record("reports", "1000").get("CookieText").getAsString(), text(first, R.id.tv_message_content_marker_recycler));

        // Agreeing opens a comment dialog, and the typed text must reach the server as the vote's
        // Comment.
        first.findViewById(R.id.btn_agree_marker_recycler).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.edtComment)).setText("این مخزن هنوز شکسته است");
        comment.findViewById(R.id.btnSubmit).performClick();
        TestServer.waitFor(() -> "نظر شما ثبت شد".equals(notice()));
        Dialog accepted = dialogWith(R.id.tvError);
        second.findViewById(R.id.btn_decline_marker_recycler).performClick();
        // The decline vote is submitted with its comment field left empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        TestServer.waitFor(() -> dialogWith(R.id.tvError) != accepted && "نظر شما ثبت شد".equals(notice()));
        // The server's record of report 1000 is expected to hold user 101's vote, found through
        // vote().
        JsonObject vote = vote("1000");
        assertTrue(vote.get("IsAgree").getAsBoolean());
        assertEquals("این مخزن هنوز شکسته است", vote.get("Comment").getAsString());

        // Removal is checked only after the main looper has advanced a second, letting any delayed
        // work posted by the votes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(count - 2, cards.getAdapter().getItemCount());
        for (int i = 0; i < layOut(cards).getChildCount(); i++) {
            String line = text(cards.getChildAt(i), R.id.txtNotificationText);
            assertFalse(line, line.equals(firstLine) || line.equals(secondLine));
        }

        RecyclerView.Adapter<?> before = cards.getAdapter();
        // Counted before the refresh; an equal count afterwards shows that neither the reload nor
        // the comment fetches started another request queue.
        long threads = volleyThreads();
        refresh(home.findViewById(R.id.srl_main_activity));
        TestServer.waitFor(() -> cards.getAdapter() != before);
        View again = card(cards, "1000");
        // Comments load per card after the list itself, so the test waits for the comment section
        // to appear.
        TestServer.waitFor(() -> again.findViewById(R.id.linComments).getVisibility() == View.VISIBLE);
        assertEquals("the reload and the cards' comments go through the app's one queue", threads, volleyThreads());
        RecyclerView preview = layOut(again.findViewById(R.id.recCommentsPrev));
        // The one comment left by this test is the only one expected, both in the preview and in
        // the full dialog.
        assertEquals(1, preview.getAdapter().getItemCount());
        assertEquals("این مخزن هنوز شکسته است", text(preview.getChildAt(0), R.id.tvComment));
        again.findViewById(R.id.txtSeeOtherComments).performClick();
        RecyclerView all = layOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvComments));
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("این مخزن هنوز شکسته است", text(all.getChildAt(0), R.id.tvComment));
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndRememberMeAndStartsLoginAfresh() {
        MainActivity home = homeAs("101", "علی", "رضایی");
        // Remember-me is ticked first so the test can show that log-out clears it.
        new LoginActivity.LoginSharedPrefManager(context).setCheckBox(true);
        home.findViewById(R.id.btnNavDrawer).performClick();
        home.findViewById(R.id.nav_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // Right after confirming, the progress bar shows while the session is still intact, so
        // clearing it waits on the looper.
        assertEquals(View.VISIBLE, home.findViewById(R.id.pbExit).getVisibility());
        assertEquals("101", SpHandler.get(context).getUserId());

        // Advancing 1200 ms of main-looper time lets the delayed log-out run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("", SpHandler.get(context).getUserId());
        assertFalse(new LoginActivity.LoginSharedPrefManager(context).getCheckBox());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Exactly these two flags and no others: the login screen starts in a new task with the
        // old task cleared beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    /**
     * Fills both fields and the remember-me box, then taps the button; the answer comes later, so
     * callers wait on it.
     */
    private static void logIn(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(remember);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Writes the session directly instead of logging in, so home opens as that user without a
     * request; the activity is returned after setup.
     */
    private MainActivity homeAs(String id, String firstName, String lastName) {
        SpHandler session = SpHandler.get(context);
        session.setUserId(id);
        session.setFirstName(firstName);
        session.setLastName(lastName);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user's pull: what SwipeRefreshLayout calls once the spinner has been dragged down. */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // getDeclaredField reads the listener the activity registered on the layout, and calling
        // it skips the drag; if the library lacks this field, NoSuchFieldException fails the test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The first card, which shows that report's tracking number. */
    private static View card(RecyclerView cards, String reportId) {
        // The report id does not drive a search: the assertion only confirms that the first child
        // carries that report's tracking number, and fails the test otherwise.
        View card = layOut(cards).getChildAt(0);
        assertTrue(text(card, R.id.txtNotificationText).contains(TestServer.record("reports", reportId).get("CookieTrackingNo").getAsString()));
        return card;
    }

    /** Volley's network threads alive now: each queue has its own. */
    private static long volleyThreads() {
        // Counts NetworkDispatcher threads across the whole process, so a queue left alive by
        // another test adds equally to both counts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Scans the report's Comments array for an entry by user 101, returning the first match and
     * failing the test when there is none.
     */
    private static JsonObject vote(String reportId) {
        for (JsonElement c : TestServer.record("reports", reportId).getAsJsonArray("Comments"))
            if ("101".equals(c.getAsJsonObject().get("UserId").getAsString())) return c.getAsJsonObject();
        throw new AssertionError("no vote of 101 on " + reportId);
    }

    private static String visitorsOfMessage1() {
        JsonObject m = TestServer.record("messages", "1");
        // A missing VisitedBy counts as no visitors, so the length comparison in the home test
        // starts from zero.
        return m.has("VisitedBy") ? m.get("VisitedBy").getAsString() : "";
    }
}
