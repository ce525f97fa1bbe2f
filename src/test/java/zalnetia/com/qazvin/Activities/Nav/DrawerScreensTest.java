/*
 * Drives the navigation drawer's screens under Robolectric against the test server, with a session
 * for user 102 written into SpHandler before each test. Each test builds an activity, acts on it
 * through clicks and simulated activity results, then polls TestServer.waitFor until the view or
 * the server record shows the change before it asserts. The profile and password tests undo their
 * server changes at the end, so later tests see the seed state again. The helper type fills and
 * submits the password form, and visitsOfMessage1 counts this user's visits from the server's
 * message record.
 */
package zalnetia.com.qazvin.Activities.Nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetia.com.qazvin.Screens.layOut;
import static zalnetia.com.qazvin.Screens.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import zalnetia.com.qazvin.Activities.AppGuideActivity;
import zalnetia.com.qazvin.Activities.ChangePasswordActivity;
import zalnetia.com.qazvin.Models.UserModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Util.Network.NetHandler;

/**
 * The screens of the home screen's drawer, driven as the citizen sara (102) against the
 * replacement server: profile, change of password, system messages, about and help.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private Context context;
    /**
     * Used only by the direct ApiServices calls that check or undo server state; the screens make
     * their own requests.
     */
    private RequestQueue queue;

    @Before
    public void logIn() {
        // Started before anything else, because the screens request from the server as soon as
        // they are set up.
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
        // The profile screen shows first and last name joined by one space, which the profile test
        // checks.
        SpHandler session = SpHandler.get(context);
        session.setUserId("102");
        session.setUsername("sara");
        session.setFirstName("سارا");
        session.setLastName("محمدی");
    }

    @Test
    public void profileShowsTheUserUploadsAPickedPictureAndOpensChangePassword() throws IOException {
        // setup() runs create, start and resume, so the name is already on screen when the first
        // assertion reads it.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("سارا محمدی", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        ShadowActivity shadow = shadowOf(profile);
        profile.findViewById(R.id.btnChangePassword).performClick();
        // getNextStartedActivity takes that intent off the queue, so the picker started next is
        // the one read by getNextStartedActivityForResult.
        assertEquals(ChangePasswordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.btnChangeImage).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 5 grayscale PNG, so its odd size identifies it once it is shown, and its bytes
        // can be compared after the upload.
        ImageIO.write(new BufferedImage(6, 5, BufferedImage.TYPE_BYTE_GRAY), "png", png);
        File picked = File.createTempFile("face", ".png");
        Files.write(picked.toPath(), png.toByteArray());
        // Hands the picker's answer back to the profile screen under the same intent, as if a file
        // had been chosen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ImageView image = profile.findViewById(R.id.imgProfile);
        // Waits until the upload has been shown, by polling until the image's width is 6.
        TestServer.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 6);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(5, shown.getHeight());
        // The server stores the new attachment's id on the user's record, and that id is used to
        // download the file byte for byte.
        String attachmentId = TestServer.record("users", "102").get("ProfileImage").getAsString();
        try (InputStream in = new URL(NetHandler.BASE_URL_FILES + "/Files/" + attachmentId).openStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }

        // put back sara's picture of the seed (none)
        AtomicReference<String> deleted = new AtomicReference<>();
        // Deletes the uploaded attachment to restore the seed state; the callback stores the
        // answer, so a non-null value means the request finished.
        ApiServices.getShared().attachmentDeleteFromChangeStatus(context, queue, 0, 0, 0, Integer.parseInt(attachmentId), deleted::set);
        TestServer.waitFor(() -> deleted.get() != null);
    }

    @Test
    public void changePasswordIsRefusedWithAWrongOldPasswordAndTakenWithTheRightOne() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The old password here is one character short of the right one, so the server must refuse
        // it and the screen must stay open.
        type(screen, "sara12", "sara4567");
        TestServer.waitFor(() -> "رمز عبور فعلی اشتباه است".equals(notice()));
        assertFalse(screen.isFinishing());

        type(screen, "sara123", "sara4567");
        TestServer.waitFor(() -> "تغییر رمز عبور با موفقیت انجام شد!".equals(notice()));
        // Advances the main looper by one second, so the finish that follows the success notice
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        AtomicReference<UserModel> user = new AtomicReference<>();
        // Logging in with the new password proves the server took it.
        ApiServices.getShared().login(context, queue, (error, u) -> user.set(u), "sara", "sara4567");
        TestServer.waitFor(() -> user.get() != null);
        // Starts as a non-null error, so the null that the callback passes on success is what the
        // wait looks for.
        AtomicReference<NetErrorModel> back = new AtomicReference<>(new NetErrorModel("not yet"));
        // Sets the password back to the seed value for later tests.
        ApiServices.getShared().changePassword(context, queue, back::set, "sara", "sara4567", "sara123");
        TestServer.waitFor(() -> back.get() == null);
    }

    @Test
    public void systemMessagesListAndATapOpensOneAndMarksItVisited() {
        // Counted before the screen opens, because opening a message adds a visit on the server.
        int visits = visitsOfMessage1();
        SystemMessagesActivity screen = Robolectric.buildActivity(SystemMessagesActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(3, rv.getAdapter().getItemCount());
        TextView first = layOut(rv).getChildAt(0).findViewById(R.id.tvMessage);
        assertTrue(first.getText().toString().startsWith("طرح پاکسازی و شستشوی معابر مرکزی شهر"));
        // Collapsed rows show at most two lines; after a tap the tapped row allows 100 while the
        // others stay at two.
        assertEquals(2, first.getMaxLines());

        rv.getChildAt(0).performClick();
        TestServer.waitFor(() -> visitsOfMessage1() == visits + 1);
        assertEquals(100, ((TextView) layOut(rv).getChildAt(0).findViewById(R.id.tvMessage)).getMaxLines());
        assertEquals(2, ((TextView) rv.getChildAt(1).findViewById(R.id.tvMessage)).getMaxLines());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("سامانه ۱۳۷ قزوین", ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("نسخه: ۱.۰.۲ (۲)", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void helpOpensOnTheGuidesAddress() {
        AppGuideActivity help = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        // Reads the last URL that the WebView's shadow recorded as loaded.
        assertEquals(NetHandler.URL_APP_GUIDE, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The same new password goes into both the new and confirm fields, so only the old password
     * decides the outcome.
     */
    private static void type(Activity screen, String old, String fresh) {
        ((EditText) screen.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.edtNewPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edtConfirmNewPassword)).setText(fresh);
        screen.findViewById(R.id.btnDone).performClick();
    }

    private static int visitsOfMessage1() {
        String visitedBy = TestServer.record("messages", "1").has("VisitedBy") ? TestServer.record("messages", "1").get("VisitedBy").getAsString() : "";
        // Counts the occurrences of " 102" in the field; a limit of -1 keeps trailing empty
        // pieces, so "5 102" splits into "5" and "" and yields 1, while "" yields 0.
        return visitedBy.split(" 102", -1).length - 1;
    }
}
