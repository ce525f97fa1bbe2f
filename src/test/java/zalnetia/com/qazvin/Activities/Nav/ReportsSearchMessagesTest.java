/*
 * Drives the drawer's report screens against the test server: a citizen's own report list, the
 * feedback form on a finished report, the staff search, the chat with the admin and a report's
 * details dialog. The logged-in user is switched by writing its id into SpHandler through logIn,
 * so one test can act first as a citizen and then as staff. setUp grants storage reading, resets
 * the FileProvider roots and writes two temporary files, a real PNG and an empty file that the
 * server refuses. Screens are driven through clicks, dialogs found with ShadowDialog and simulated
 * activity results, and each network effect is awaited with TestServer.waitFor before the views or
 * the server records read by report are checked. The helpers choose, pick and pickImage share the
 * path through the screen's attachment chooser, and row lays a list out before it reads a holder.
 */
package zalnetia.com.qazvin.Activities.Nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetia.com.qazvin.Screens.layOut;
import static zalnetia.com.qazvin.Screens.notice;
import static zalnetia.com.qazvin.Screens.noticed;
import static zalnetia.com.qazvin.Screens.rebound;
import static zalnetia.com.qazvin.Screens.text;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import zalnetia.com.qazvin.Activities.BazkhordActivity;
import zalnetia.com.qazvin.Activities.Cookie.ReportMapTest;
import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.Activities.DirectionActivity;
import zalnetia.com.qazvin.Activities.Nav.Message.SendmessagetoAdminActivity;
import zalnetia.com.qazvin.Activities.Nav.Persuit.CookieListActivity;
import zalnetia.com.qazvin.Activities.Nav.Persuit.DialogCookieDetail;
import zalnetia.com.qazvin.Activities.Nav.Search.SearchActivity;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Models.CookieModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Reports;
import zalnetia.com.qazvin.TestActivity;
import zalnetia.com.qazvin.TestFiles;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * The drawer's screens of issue 8, against the replacement server: the citizen's own reports, the
 * feedback on one and a report's details (sara, 102), the staff's search (201) and the messages to
 * the admin (citizen, 101).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsSearchMessagesTest {
    private final ApiServices api = ApiServices.getShared();
    private Context context;
    private RequestQueue queue;
    /**
     * Recreated for each test: photo holds a copy of the app's own image drawable, and empty has
     * no content and the default suffix.
     */
    private File photo, empty;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
        // Reading storage is granted to the application for every test; the chat test grants its
        // further permissions itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestFiles.forgetFileProviderRoots();
        photo = File.createTempFile("photo", ".png");
        Files.copy(Paths.get("src/main/res/drawable/ic_image.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A null suffix makes createTempFile use ".tmp", so this file carries neither an image
        // extension nor any bytes.
        empty = File.createTempFile("empty", null);
    }

    @Test
    public void myReportsListNarrowByTheFilterAndOpenARowsFlowFilesAndWay() {
        logIn("102");
        CookieListActivity screen = Robolectric.buildActivity(CookieListActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter() != null);
        // User 102 owns at least two reports in the seed, so the filter below has something to
        // narrow.
        assertTrue(rv.getAdapter().getItemCount() >= 2);
        String tracking = report("1001", "CookieTrackingNo");
        ((EditText) screen.findViewById(R.id.etSearch)).setText(tracking.substring(4));
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        // The list shows the tracking number in Persian digits, which NumberHelper.toPersian
        // gives.
        assertEquals(NumberHelper.toPersian(tracking), text(row, R.id.tvCode));
        assertEquals("ثبت شد - انتقال از مدیر ابلاغ", text(row, R.id.tvStatus));

        row.findViewById(R.id.relExpand).performClick();
        // The row is fetched again after the expand click, through a fresh layout of the list.
        row = row(rv, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottomPart).getVisibility());
        row.findViewById(R.id.llyFlow).performClick();
        RecyclerView flow = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        TestServer.waitFor(() -> flow.getAdapter() != null);
        // The flow dialog lists the report's steps, and the last row holds the latest one.
        assertEquals("گزارش تأیید شد", text(row(flow, flow.getAdapter().getItemCount() - 1), R.id.tvFlow));
        row.findViewById(R.id.llyAttachs).performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        // This report has no attachments, so the files dialog only has to show its empty marker.
        TestServer.waitFor(() -> files.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.imgShowOnMap).performClick();
        // The map button starts a chooser whose EXTRA_INTENT carries the geo intent.
        Intent way = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Double.parseDouble normalises the stored text the way the Uri prints it, for example
        // "50.00" becomes "50.0"; the query part after "?" is stripped before comparing.
        assertEquals("geo:" + Double.parseDouble(report("1001", "InformLatitude")) + "," + Double.parseDouble(report("1001", "InformLongitude")),
                way.getData().toString().replaceAll("\\?.*", ""));
    }

    @Test
    public void feedbackOnAFinishedReportSendsScoreTextAndAnImageThatCanBeRemoved() {
        // Built first, because it logs in as staff; the test switches back to user 102 afterwards.
        String cookieId = finishedReportOfSara(), tracking = report(cookieId, "CookieTrackingNo");
        logIn("102");
        CookieListActivity list = Robolectric.buildActivity(CookieListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter() != null);
        ((EditText) list.findViewById(R.id.etSearch)).setText(tracking);
        row(rv, 0).findViewById(R.id.relExpand).performClick();
        row(rv, 0).findViewById(R.id.btnBazkhord).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // The feedback screen is opened for result under request code 113, and its result is
        // forwarded under the same intent at the end.
        assertEquals(113, open.requestCode);

        // The feedback screen is built from the intent the list started, so it gets the report
        // that the list passed.
        BazkhordActivity feedback = Robolectric.buildActivity(BazkhordActivity.class, open.intent).setup().get();
        // The image attachment type comes from the server, and until it arrives the uploaded image
        // would get no type.
        TestServer.waitFor(() -> imageTypeOf(feedback) == 6);
        // a file that the server refuses goes from the strip
        RecyclerView strip = feedback.findViewById(R.id.rv_attachment);
        // The empty file goes in through the document entry of the chooser; the server refuses it,
        // and its row must leave the strip.
        pick(feedback, new Intent().setData(Uri.fromFile(empty)), DialoAddAttachType.DOC_REQUEST, R.id.linUploadDoc);
        TestServer.waitFor(() -> noticed("فایل پیوست خالی است"));
        assertEquals(0, strip.getAdapter().getItemCount());
        pickImage(feedback, photo);
        ShadowActivity.IntentForResult crop = shadowOf(feedback).getNextStartedActivityForResult();
        // The cropper is only created, and its result code and intent are handed back to the
        // feedback screen as the crop's answer.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(feedback).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // A single row whose progress bar is gone means the upload of the cropped image has
        // finished.
        TestServer.waitFor(() -> strip.getAdapter().getItemCount() == 1 && row(strip, 0).findViewById(R.id.pb).getVisibility() == View.GONE);
        List<CartbaleAttachmentModel> uploaded = Reports.attachmentsOf(context, queue, cookieId);
        assertEquals(1, uploaded.size());
        // The server keeps the attachment under type 6, the image type the screen got from the
        // server.
        assertEquals("6", uploaded.get(0).getAttachmentTypeId());
        row(strip, 0).findViewById(R.id.imgDelete).performClick();
        TestServer.waitFor(() -> strip.getAdapter().getItemCount() == 0);
        // Deleting from the strip also deletes the attachment on the server.
        assertTrue(Reports.attachmentsOf(context, queue, cookieId).isEmpty());

        ((Spinner) feedback.findViewById(R.id.spinnerNextStatus)).setSelection(1);
        // Idling the main looper delivers the spinner's selection before the rating and text are
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.etWorkFlow)).setText("کار به خوبی انجام شد");
        feedback.findViewById(R.id.btnConfirm).performClick();
        TestServer.waitFor(() -> "تغییر وضعیت با موفقیت انجام گرفت".equals(notice()));
        assertEquals("6", report(cookieId, "CookieStatusId"));
        // The server stores the rating of 4 as "4.0".
        assertEquals("4.0", report(cookieId, "SatisfactionScore"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(feedback.isFinishing());
        // The list gets the feedback screen's result code with no data, which makes it reload and
        // show the new status.
        shadowOf(list).receiveResult(open.intent, shadowOf(feedback).getResultCode(), null);
        TestServer.waitFor(() -> "رضایت شهروند".equals(text(row(rv, 0), R.id.tvStatus)));
    }

    @Test
    public void searchShowsEachSearchsOwnResultsATapMarksARowVisitedAndItsWayIsShown() {
        logIn("201");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The search screen opens its filter dialog by itself on start, so the test waits for that
        // dialog.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.etCookieText)).setText("خودروها");
        filter.findViewById(R.id.btnDone).performClick();
        RecyclerView rv = screen.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter() != null);
        // Only report 1000 matches this text, so the result list must be exactly its code.
        assertEquals(List.of(code("1000")), codes(rv));

        screen.findViewById(R.id.btnFilter).performClick();
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.tvSentDateUntill).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(filter.getWindow().getDecorView(), R.id.tvSentDateUntill).startsWith("تا: "));
        ((EditText) filter.findViewById(R.id.etCookieText)).setText("زباله");
        filter.findViewById(R.id.btnDone).performClick();
        // The second search replaces the first one's results: reports 1004 and 1002, in that
        // order.
        TestServer.waitFor(() -> codes(rv).equals(List.of(code("1004"), code("1002"))));

        String cartable = report("1004", "CartableId");
        assertFalse(TestServer.record("cartables", cartable).get("Visited").getAsBoolean());
        RecyclerView.ViewHolder unvisited = rv.getChildViewHolder(row(rv, 0));
        // An unvisited cartable row shows its code in bold.
        assertEquals(Typeface.BOLD, ((TextView) unvisited.itemView.findViewById(R.id.tvCode)).getTypeface().getStyle());
        unvisited.itemView.findViewById(R.id.relExpand).performClick();
        // Expanding the row tells the server the cartable was visited, and the code then turns
        // normal.
        TestServer.waitFor(() -> ((TextView) row(rv, 0).findViewById(R.id.tvCode)).getTypeface().getStyle() == Typeface.NORMAL);
        assertTrue(TestServer.record("cartables", cartable).get("Visited").getAsBoolean());
        // Rebinding the old holder at position 0 shows normal as well, so the adapter's data
        // changed and not only the view on screen.
        assertEquals(Typeface.NORMAL, ((TextView) rebound(rv, unvisited, 0).findViewById(R.id.tvCode)).getTypeface().getStyle());

        row(rv, 0).findViewById(R.id.llyAttachs).performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> files.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        row(rv, 0).findViewById(R.id.imgShowOnMap).performClick();
        // The map button starts DirectionActivity, which is built from that intent to check the
        // address and its own way intent.
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(report("1004", "InformAddress"), text(direction.getWindow().getDecorView(), R.id.tvAddress));
        direction.findViewById(R.id.btnDirection).performClick();
        Intent way = shadowOf(direction).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(way.getData().toString().startsWith("geo:" + Double.parseDouble(report("1004", "InformLatitude")) + ","));
    }

    @Test
    @Config(shadows = ReportMapTest.Microphone.class)
    public void messagesToTheAdminShowTheHistoryInTimeOrderAndSendATextWithAnUploadedImage() {
        logIn("101");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SendmessagetoAdminActivity chat = Robolectric.buildActivity(SendmessagetoAdminActivity.class).setup().get();
        RecyclerView rv = chat.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() >= 2);
        // The history lists the citizen's message first and the admin's reply after it, in time
        // order.
        assertEquals("چراغ‌های بلوار نوروزیان چند شب است خاموش است.", text(row(rv, 0), R.id.tvTitle));
        assertTrue(text(row(rv, 1), R.id.tvTitle).startsWith("با سلام، پیام شما درباره روشنایی بلوار نوروزیان"));

        ((EditText) chat.findViewById(R.id.et)).setText("عکس چراغ‌های خاموش");
        // a file that the server refuses goes from the strip
        RecyclerView strip = chat.findViewById(R.id.rv_attachment);
        // The empty file comes in as a gallery video under request 53213, through the video cell
        // and its gallery entry.
        pick(chat, new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", new ArrayList<>(List.of(empty.getPath()))), 53213,
                R.id.cell_upload_video, R.id.tvVideoGallery);
        TestServer.waitFor(() -> noticed("فایل پیوست خالی است"));
        assertEquals(0, strip.getAdapter().getItemCount());
        // Unlike on the feedback screen, the chat takes the picked image without a crop step.
        pickImage(chat, photo);
        TestServer.waitFor(() -> strip.getAdapter().getItemCount() == 1 && row(strip, 0).findViewById(R.id.pb).getVisibility() == View.GONE);
        int shown = rv.getAdapter().getItemCount();
        chat.findViewById(R.id.btnSend).performClick();
        // a voice note recorded while the message is on its way stays for the next one
        choose(chat, R.id.cell_upload_sound, R.id.btnAction, R.id.btnAction, R.id.btnSave);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > shown);
        // Waiting for every server answer and idling the main looper lets the send finish before
        // the strip is counted.
        TestServer.awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        // The sent image has left the strip, and the voice note recorded during the send stays in
        // it.
        assertEquals(1, strip.getAdapter().getItemCount());

        // A freshly built chat loads its history from the server, which proves the message was
        // stored.
        chat = Robolectric.buildActivity(SendmessagetoAdminActivity.class).setup().get();
        RecyclerView history = chat.findViewById(R.id.rv);
        TestServer.waitFor(() -> history.getAdapter().getItemCount() > 2
                && "عکس چراغ‌های خاموش".equals(text(row(history, history.getAdapter().getItemCount() - 1), R.id.tvTitle)));
        View sent = row(history, history.getAdapter().getItemCount() - 1);
        sent.findViewById(R.id.imgOpenAttach).performClick();
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        TestServer.waitFor(() -> files.getAdapter() != null);
        // The stored message has exactly one attachment, the image, and not the voice note
        // recorded later.
        assertEquals(1, files.getAdapter().getItemCount());
    }

    @Test
    public void aReportsDetailsShowByItsTrackingNumber() {
        logIn("102");
        CookieModel model = new CookieModel();
        model.setCookieTrackingNo(report("1001", "CookieTrackingNo"));
        // The dialog needs a running activity, and the model carries nothing but the tracking
        // number, so the details come from the server.
        DialogCookieDetail details = new DialogCookieDetail(Robolectric.buildActivity(TestActivity.class).setup().get(), model);
        details.show();
        RecyclerView rv = details.dialog.findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter() != null);
        assertEquals("شماره پیگیری : " + model.getCookieTrackingNo(), text(row(rv, 0), R.id.tvContent));
        // Row 2 holds the status, the same text that the list shows for this report.
        assertEquals("وضعیت : ثبت شد - انتقال از مدیر ابلاغ", text(row(rv, 2), R.id.tvContent));
    }

    /** A report of sara's, walked by the staff (201) to "done", where it asks for her feedback. */
    private String finishedReportOfSara() {
        logIn("102");
        // Sent as user 102 with no attachments; Reports.send returns the new report's tracking
        // number.
        String tracking = Reports.send(context, queue, "2", "21", "202", "آب از لوله شکسته کوچه بیرون می‌زند", "36.27", "50.00", List.of());
        AtomicReference<List<CookieModel>> mine = new AtomicReference<>();
        // The user's sent list is fetched to find the id of the report with that tracking number.
        api.getSentCookiesList(context, queue, (error, list) -> mine.set(list));
        TestServer.waitFor(() -> mine.get() != null);
        String cookieId = mine.get().stream().filter(m -> m.getCookieTrackingNo().equals(tracking)).findFirst().get().getCookieId();
        logIn("201");
        // As staff, the report is moved through statuses 2 to 5 in this order, passing "2" as the
        // last argument on the step to 3 and an empty one on every other step.
        for (String next : new String[]{"2", "3", "4", "5"})
            Reports.moveOn(context, queue, report(cookieId, "CartableId"), next, "", next.equals("3") ? "2" : "");
        return cookieId;
    }

    /** Picks the image through the attachment chooser's gallery, which answers under its request 101. */
    private static void pickImage(Activity screen, File image) {
        pick(screen, new Intent().setData(Uri.fromFile(image)), DialoAddAttachType.CAMERA_REQUEST, R.id.cell_upload_image, R.id.tvPicGallery);
    }

    /** Picks through those items of the attachment chooser, which asks under that request and gets the result. */
    private static void pick(Activity screen, Intent result, int request, int... items) {
        choose(screen, items);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Confirms the chooser asked under the expected request, so the result reaches the right
        // handler.
        assertEquals(request, pick.requestCode);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, result);
    }

    /** Opens the screen's attachment chooser and taps those of its items. */
    private static void choose(Activity screen, int... items) {
        // Every chooser item is tapped on the same dialog that this click opens, in the order
        // given.
        screen.findViewById(R.id.cell_add).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        for (int item : items) chooser.findViewById(item).performClick();
    }

    /** The attachment type of images that the feedback screen has from the server; it shows nowhere. */
    private static int imageTypeOf(BazkhordActivity feedback) {
        try {
            // The field is private and not shown on screen, so it is read through reflection.
            Field imageType = BazkhordActivity.class.getDeclaredField("imageType");
            imageType.setAccessible(true);
            return imageType.getInt(feedback);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than reading as a type of 0.
            throw new AssertionError(e);
        }
    }

    private void logIn(String userId) {
        // Only the user id changes; the names stored in SpHandler stay as they were.
        SpHandler.get(context).setUserId(userId);
    }

    private static String report(String id, String field) {
        return TestServer.record("reports", id).get(field).getAsString();
    }

    private static String code(String reportId) {
        return NumberHelper.toPersian(report(reportId, "CookieTrackingNo"));
    }

    private static List<String> codes(RecyclerView rv) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) codes.add(text(row(rv, i), R.id.tvCode));
        return codes;
    }

    /** The row at the position, after a layout of the list. */
    private static View row(RecyclerView rv, int position) {
        // Holders exist only for laid-out positions, so the list is laid out before the holder is
        // read.
        return layOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }
}
