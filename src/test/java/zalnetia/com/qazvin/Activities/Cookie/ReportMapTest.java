/*
 * Drives the report map activity under Robolectric against TestServer as the citizen 101, from map
 * loading and search through subject filtering, voting on a report and sending new reports with
 * attachments. openMap must run first in each test, since it sets the map and progress fields that
 * cameraStops, markerAt, chooseSubject and openCard read. A new report takes a fixed path: attach
 * hands a picker's result back to the form, uploaded waits until the files are listed and done,
 * and send submits the form and finds the report again through listed. Reports made outside the
 * screen come from sendReport, so a test can seed markers before the map opens.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnetia.com.qazvin.Screens.dialogWith;
import static zalnetia.com.qazvin.Screens.layOut;
import static zalnetia.com.qazvin.Screens.notice;
import static zalnetia.com.qazvin.Screens.noticed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.DataHandler;
import zalnetia.com.qazvin.Models.CartbaleAttachmentModel;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.UserModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Reports;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetHandler;

/**
 * The report map (CookieNeshanMapActivity, as the home screen's "report" item starts it, with no
 * extras) and its dialogs, driven as the citizen (101) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportMapTest {
    /** Where the map starts, and the seed reports 1002 (subject 101) and 1000, 1.7 km away. */
    private static final double[] CENTRE = {36.269363, 50.003201}, BAZAAR = {36.2674, 50.0045}, VALIASR = {36.2852, 50.0003};

    private Application context;
    private RequestQueue queue;
    /**
     * Null until openMap runs, so the marker and camera helpers fail if called before it.
     */
    private MapView map;
    /**
     * The map's loading bar: its GONE state is read as "the places asked for have come".
     */
    private View progress;

    @Before
    public void logIn() {
        // The server must be up before the login request below is queued.
        TestServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        queue = Volley.newRequestQueue(context);
        // The stored user id is set before login, as the report screens read it from the shared
        // preferences.
        SpHandler.get(context).setUserId("101");
        // as the login screen will: the report form reads the user of the login's answer
        AtomicReference<UserModel> user = new AtomicReference<>();
        // Only the user of the answer is kept; the wait below ends once it is non-null.
        ApiServices.getShared().login(context, queue, (error, u) -> user.set(u), "citizen", "citizen123");
        TestServer.waitFor(() -> user.get() != null);
        DataHandler.loginResponse = user.get();
        // Granted up front so the screens' checks for storage and audio permission pass without a
        // prompt.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * BAZAAR is near enough to CENTRE to be loaded at zoom 15, while VALIASR, 1.7 km away, is only
     * loaded after the search moves the camera there.
     */
    @Test
    public void theMapShowsTheReportsNearItsCentreAndASearchPickMovesItThereAndLoadsThose() {
        CookieNeshanMapActivity screen = openMap();
        assertEquals(15, map.getZoom(), 0);
        assertNotNull(markerAt(BAZAAR));
        assertNull(markerAt(VALIASR));

        ((EditText) screen.findViewById(R.id.edtSearchMap)).setText("ولیعصر");
        screen.findViewById(R.id.imgSearchMap).performClick();
        // The progress bar shows while the search is in flight, and the popup below is the sign
        // that its answer has come.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressSearch).getVisibility());
        TestServer.waitFor(() -> shadowOf(context).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgSearchMap).getVisibility());
        // Laid out first, so the adapter's rows exist as children to be read.
        View first = layOut(popup.getContentView().findViewById(R.id.rvSearchMapResult)).getChildAt(0);
        assertEquals("میدان ولیعصر", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("قزوین، میدان ولیعصر", ((TextView) first.findViewById(R.id.tvAddress)).getText().toString());

        first.performClick();
        assertFalse(popup.isShowing());
        // The pick moves the camera and then zooms, and each step asks for the places around it.
        cameraStops();
        assertEquals(VALIASR[0], map.getCameraTargetPosition().getLatitude(), 0);
        assertEquals(16, map.getZoom(), 0);
        assertNotNull(markerAt(VALIASR));
    }

    @Test
    public void aChosenSubjectRelabelsTheButtonAndKeepsOnlyItsReportsAndConfirmWantsOneFirst() {
        // Seeded before the map opens, so the map starts with markers of two subjects: this one
        // (302) and BAZAAR's (101).
        double[] garden = {36.2698, 50.0030};
        sendReport("3", "31", "302", garden, "چمن باغچه کنار میدان خشک شده است");
        CookieNeshanMapActivity screen = openMap();
        assertNotNull(markerAt(garden));
        assertNotNull(markerAt(BAZAAR));

        screen.findViewById(R.id.btn_confirm).performClick();
        // The snackbar is posted, so the looper has to run before its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("ابتدا موضوع را انتخاب کنید ", snack.getText().toString());
        assertNull(dialogWith(R.id.edit_message));

        chooseSubject(screen, "آبیاری و نگهداری فضای سبز");
        // The button's label joins class, group and subject with " - ".
        assertEquals("فضای سبز - درختان و پارک‌ها - آبیاری و نگهداری فضای سبز",
                ((Button) screen.findViewById(R.id.btn_select_subject_in_toolbar)).getText().toString());
        assertEquals(1f, screen.findViewById(R.id.btn_confirm).getAlpha(), 0);
        assertNotNull(markerAt(garden));
        // Once a subject is chosen, the reloaded map keeps only that subject's markers, so
        // BAZAAR's report goes.
        assertNull(markerAt(BAZAAR));

        // a second opening lists each subject once (chooseSubject counts them)
        chooseSubject(screen, "ترمیم جدول و پیاده‌رو");
    }

    @Test
    public void aTappedReportOpensItsCardAndAnAgreeingVoteWithACommentIsCounted() {
        double[] kerb = {36.2688, 50.0025};
        CookieLinkedModel report = sendReport("2", "21", "202", kerb, "جدول کنار پیاده‌رو شکسته است");
        openMap();
        // The agree count comes after the card opens, so the wanted label doubles as the signal
        // that it is ready.
        Dialog card = openCard(kerb, "موافقم (۰)");
        assertEquals("ترمیم جدول و پیاده‌رو", ((TextView) card.findViewById(R.id.tv_subject_confirm_dialog)).getText().toString());
        assertEquals("مخالفم (۰)", ((TextView) card.findViewById(R.id.btn_decline_confirm_dialog)).getText().toString());
        assertEquals("جدول کنار پیاده‌رو شکسته است", ((TextView) card.findViewById(R.id.tv_message_content_confirm_dialog)).getText().toString());

        card.findViewById(R.id.btn_agree_confirm_dialog).performClick();
        Dialog comment = dialogWith(R.id.edtComment);
        ((EditText) comment.findViewById(R.id.edtComment)).setText("لبه تیز جدول خطرناک است");
        comment.findViewById(R.id.btnSubmit).performClick();
        // Success is judged by the notice, then by the server's record, whose first comment must
        // be an agreeing vote.
        TestServer.waitFor(() -> "نظر شما ثبت شد".equals(notice()));
        assertFalse(card.isShowing());
        assertFalse(comment.isShowing());
        JsonObject vote = TestServer.record("reports", report.getCookieId()).getAsJsonArray("Comments").get(0).getAsJsonObject();
        assertTrue(vote.get("IsAgree").getAsBoolean());

        // Reopened with the count at one, the card hides its vote buttons and shows that this user
        // has already commented.
        card = openCard(kerb, "موافقم (۱)");
        assertEquals(View.GONE, card.findViewById(R.id.layout_btn_confirm_cookie_dialog).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_is_comment_confirm_cookie_dialog).getVisibility());
        RecyclerView comments = card.findViewById(R.id.recCommentsPrev);
        // The comment list's adapter is set once its request is answered.
        TestServer.waitFor(() -> comments.getAdapter() != null);
        assertEquals("لبه تیز جدول خطرناک است",
                ((TextView) layOut(comments).getChildAt(0).findViewById(R.id.tvComment)).getText().toString());
    }

    @Test
    public void aNewReportAtTheCentreTakesItsAddressTextAndPicturesAndGivesATrackingNumberToCopy() throws IOException {
        CookieNeshanMapActivity screen = openMap();
        chooseSubject(screen, "خاموشی چراغ معابر");
        screen.findViewById(R.id.btn_confirm).performClick();
        Dialog form = dialogWith(R.id.edit_message);
        EditText address = form.findViewById(R.id.etAddress);
        // The form fills the address from the server for the map centre, so the test waits for
        // that text.
        TestServer.waitFor(() -> address.getText().toString().equals("قزوین، میدان آزادی"));

        attach(screen, form, R.id.tvPicGallery, DialoAddAttachType.CAMERA_REQUEST, new Intent().setData(Uri.fromFile(png(30, 20))));
        // Two pictures of different widths, 30 and 40, so the width check at the end shows which
        // one survived the deletion of the second row.
        attach(screen, form, R.id.tvPicGallery, DialoAddAttachType.CAMERA_REQUEST, new Intent().setData(Uri.fromFile(png(40, 10))));
        RecyclerView files = uploaded(form, 2);
        files.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        // Deletion asks for confirmation in its own dialog.
        dialogWith(R.id.btn_delete).findViewById(R.id.btn_delete).performClick();
        TestServer.waitFor(() -> "پیوست پاک شد".equals(notice()));
        assertEquals(1, files.getAdapter().getItemCount());

        CookieLinkedModel sent = send(screen, form, "چراغ‌های ضلع شرقی میدان خاموش است");
        JsonObject report = TestServer.record("reports", sent.getCookieId());
        assertEquals("قزوین، میدان آزادی", report.get("InformAddress").getAsString());
        // A report made from the map takes the camera target, here CENTRE, as its place.
        assertEquals(String.valueOf(CENTRE[0]), report.get("InformLatitude").getAsString());
        JsonObject entry = TestServer.record("cartables", report.get("CartableId").getAsString());
        // The new report opens an entry in the cartable of role 1.
        assertEquals("1", entry.get("RoleId").getAsString());
        assertTrue(entry.get("Open").getAsBoolean());
        List<CartbaleAttachmentModel> kept = Reports.attachmentsOf(context, queue, sent.getCookieId());
        assertEquals(1, kept.size());
        // The kept file is fetched back from the file server and decoded; a width of 30 proves it
        // is the first picture.
        BufferedImage image = ImageIO.read(new URL(NetHandler.BASE_URL_FILES + "/Files/" + kept.get(0).getAttachmentId()));
        assertEquals(30, image.getWidth());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aVideoADocumentAndAVoiceRecordingAreEachUploadedAtOnceUnderTheirTypes() throws IOException {
        CookieNeshanMapActivity screen = openMap();
        chooseSubject(screen, "چاله در سطح آسفالت");
        screen.findViewById(R.id.btn_confirm).performClick();
        Dialog form = dialogWith(R.id.edit_message);

        File video = new File(context.getCacheDir(), "street.mp4");
        // Enough bytes to look like an MP4 header, so the upload is not empty.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The video picker hands back the chosen paths as a string list extra; the number is the
        // request code the picker is started with.
        attach(screen, form, R.id.tvVideoGallery, 53213,
                new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", new ArrayList<>(Arrays.asList(video.getPath()))));
        attach(screen, form, R.id.linUploadDoc, DialoAddAttachType.DOC_REQUEST, document("plan.pdf", "%PDF-1.4".getBytes()));

        form.findViewById(R.id.cell_add).performClick();
        Dialog chooser = dialogWith(R.id.cell_upload_sound);
        // Choosing sound shows the recorder; the first btnAction starts recording and the second
        // stops it.
        chooser.findViewById(R.id.cell_upload_sound).performClick();
        chooser.findViewById(R.id.btnAction).performClick();
        chooser.findViewById(R.id.btnAction).performClick();
        chooser.findViewById(R.id.btnSave).performClick();
        assertFalse(chooser.isShowing());
        // Three files now: the video, the document and the recording.
        uploaded(form, 3);
        // a recording left running stops itself at two minutes and can be saved then
        form.findViewById(R.id.cell_add).performClick();
        chooser = dialogWith(R.id.cell_upload_sound);
        chooser.findViewById(R.id.cell_upload_sound).performClick();
        chooser.findViewById(R.id.btnAction).performClick();
        // Running the looper's clock two minutes ahead lets the recorder's own time limit end the
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.btnSave).getVisibility());
        chooser.findViewById(R.id.btnSave).performClick();
        uploaded(form, 4);

        CookieLinkedModel sent = send(screen, form, "چاله عمیق وسط خیابان");
        // A TreeMap orders its keys, so the expected text lists the types by extension: mp3, mp4,
        // pdf.
        Map<String, String> types = new TreeMap<>();
        for (CartbaleAttachmentModel a : Reports.attachmentsOf(context, queue, sent.getCookieId()))
            types.put(a.getAttachmentFileName().replaceAll(".*\\.", ""), a.getAttachmentTypeId());
        assertEquals("{mp3=9, mp4=10, pdf=7}", types.toString());
    }

    @Test
    public void aShortSearchAnEmptyReportTextAndAFileThatTheServerRefusesAreTurnedAway() throws IOException {
        CookieNeshanMapActivity screen = openMap();
        ((EditText) screen.findViewById(R.id.edtSearchMap)).setText("ول");
        screen.findViewById(R.id.imgSearchMap).performClick();
        // Two letters are too few for a search: no progress bar and no popup.
        assertEquals(View.GONE, screen.findViewById(R.id.progressSearch).getVisibility());
        assertNull(shadowOf(context).getLatestPopupWindow());

        chooseSubject(screen, "شستشوی معابر");
        screen.findViewById(R.id.btn_confirm).performClick();
        Dialog form = dialogWith(R.id.edit_message);
        // the empty file's refusal waits on the main looper while the next file is picked
        attach(screen, form, R.id.linUploadDoc, DialoAddAttachType.DOC_REQUEST, document("empty.pdf", new byte[0]));
        // The empty file's answer is awaited but not yet handled, so the next pick happens before
        // its refusal reaches the form.
        TestServer.awaitAnswers();
        attach(screen, form, R.id.linUploadDoc, DialoAddAttachType.DOC_REQUEST, document("kept.pdf", new byte[]{'%', 'P', 'D', 'F'}));
        // Only kept.pdf remains once the empty file's refusal has removed it.
        RecyclerView files = uploaded(form, 1);
        assertTrue(noticed("فایل پیوست خالی است"));
        // a file removed while it uploads: its answer finds it gone and is no error
        attach(screen, form, R.id.linUploadDoc, DialoAddAttachType.DOC_REQUEST, document("dropped.pdf", new byte[]{'%', 'P', 'D', 'F'}));
        // dropped.pdf is removed before its upload answer arrives; when that answer comes it must
        // not raise the error notice.
        layOut(files).getChildAt(1).findViewById(R.id.imgDelete).performClick();
        dialogWith(R.id.btn_delete).findViewById(R.id.btn_delete).performClick();
        TestServer.awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noticed("خطایی رخ داده است!"));
        assertEquals(1, files.getAdapter().getItemCount());

        // An empty report text is refused before sending: the form stays and no tracking dialog
        // shows.
        form.findViewById(R.id.btn_save_send).performClick();
        assertEquals("پیام نمیتواند خالی باشد", notice());
        assertTrue(form.isShowing());
        assertNull(dialogWith(R.id.btn_copy));
    }

    /** The microphone that Robolectric lacks: a recording holds a few bytes once it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Robolectric's recorder writes nothing, so stop fills the output file with a few bytes;
         * an empty file would be refused as an attachment.
         */
        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first so its state matches a stopped recorder.
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
            } catch (IOException e) {
                // Wrapped because the overridden stop declares no checked exception.
                throw new UncheckedIOException(e);
            }
        }
    }

    private CookieNeshanMapActivity openMap() {
        // setup takes the activity through create, start and resume, so the map starts loading at
        // once.
        CookieNeshanMapActivity screen = Robolectric.buildActivity(CookieNeshanMapActivity.class).setup().get();
        map = screen.findViewById(R.id.map);
        progress = screen.findViewById(R.id.progressBar_cookie_map_activity);
        cameraStops();
        // Compared with zero tolerance: the camera must start exactly at CENTRE.
        assertEquals(CENTRE[0], map.getCameraTargetPosition().getLatitude(), 0);
        return screen;
    }

    /** Lets a camera move end (the move, then the zoom a quarter second later), each with the places it asks for. */
    private void cameraStops() {
        // Runs what is already posted, so the move's request goes out before the first wait.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
        // 300 ms passes the quarter second (250 ms) after which the zoom follows the move, and the
        // zoom then loads its own places.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private Marker markerAt(double[] point) {
        for (Marker m : map.getMarkers())
            if (m.getLatLng().getLatitude() == point[0] && m.getLatLng().getLongitude() == point[1]) return m;
        return null;
    }

    private void chooseSubject(Activity screen, String name) {
        screen.findViewById(R.id.btn_select_subject_in_toolbar).performClick();
        TestServer.waitFor(() -> dialogWith(R.id.rvGroup) != null);
        Dialog list = dialogWith(R.id.rvGroup);
        ((EditText) list.findViewById(R.id.edit_search)).setText(name);
        RecyclerView subjects = layOut(list.findViewById(R.id.rvGroup)).getChildAt(0).findViewById(R.id.rvSubGroup1);
        assertEquals(1, subjects.getAdapter().getItemCount());
        TextView subject = (TextView) subjects.getChildAt(0);
        assertEquals(name, subject.getText().toString());
        subject.performClick();
        assertFalse(list.isShowing());
        // Choosing a subject reloads the map's markers, and the test waits until that is done.
        TestServer.waitFor(() -> progress.getVisibility() == View.GONE);
    }

    private Dialog openCard(double[] point, String agree) {
        // The marker is looked up afresh, so the point must still be on the map.
        map.clickMarker(markerAt(point));
        Dialog card = dialogWith(R.id.btn_agree_confirm_dialog);
        TestServer.waitFor(() -> agree.equals(((TextView) card.findViewById(R.id.btn_agree_confirm_dialog)).getText().toString()));
        return card;
    }

    /** Opens the attachment chooser from the report form, picks with the given choice, and hands the picker's result back. */
    private void attach(Activity screen, Dialog form, int choice, int requestCode, Intent picked) {
        form.findViewById(R.id.cell_add).performClick();
        Dialog chooser = dialogWith(R.id.cell_upload_image);
        chooser.findViewById(R.id.cell_upload_image).performClick(); // shows the image's camera and gallery choices
        chooser.findViewById(R.id.cell_upload_video).performClick(); // and the video's
        chooser.findViewById(choice).performClick();
        // The click must have started an activity for result with the picker's request code, else
        // the assertion fails.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Delivers RESULT_OK with the picked data, as the system would after the picker closes.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, picked);
        // The chooser closes once the result has been taken in.
        TestServer.waitFor(() -> !chooser.isShowing());
    }

    /** Waits until the form lists that many files, each uploaded (its progress bar gone). */
    private RecyclerView uploaded(Dialog form, int count) {
        RecyclerView files = form.findViewById(R.id.rv_attachment);
        TestServer.waitFor(() -> {
            // Laid out on each poll, as rows added by uploads are not children until layout runs.
            if (layOut(files).getChildCount() != count) return false;
            for (int i = 0; i < count; i++)
                if (files.getChildAt(i).findViewById(R.id.pb).getVisibility() != View.GONE) return false;
            return true;
        });
        return files;
    }

    /** Sends the report form with the text, copies the tracking number shown, and gives the report as the map lists it. */
    private CookieLinkedModel send(Activity screen, Dialog form, String text) {
        ((EditText) form.findViewById(R.id.edit_message)).setText(text);
        form.findViewById(R.id.btn_save_send).performClick();
        // The tracking dialog appears only after the server accepts the report, so its copy button
        // is the signal to go on.
        TestServer.waitFor(() -> dialogWith(R.id.btn_copy) != null);
        assertFalse(form.isShowing());
        Dialog done = dialogWith(R.id.btn_copy);
        String shown = ((TextView) done.findViewById(R.id.tvContent)).getText().toString();
        assertTrue(shown, shown.startsWith("پیام شما با موفقت ثبت شد\n کد پیگیری: "));
        // The tracking number is the text after the last space of the success message.
        String trackingNo = shown.substring(shown.lastIndexOf(' ') + 1);
        done.findViewById(R.id.btn_copy).performClick();
        assertEquals("کد پیگیری کپی شد", notice());
        // The clipboard must hold just the number, not the whole message.
        assertEquals(trackingNo, screen.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // Looked up at CENTRE, where form reports are placed.
        return listed(CENTRE, trackingNo);
    }

    /** Sends a report as the citizen, through the app's client, and gives it as the map lists it. */
    private CookieLinkedModel sendReport(String classId, String groupId, String subjectId, double[] at, String text) {
        // Reports.send gives the tracking number, which then finds the report among the places
        // listed around it.
        return listed(at, Reports.send(context, queue, classId, groupId, subjectId, text, String.valueOf(at[0]), String.valueOf(at[1]), List.of()));
    }

    private CookieLinkedModel listed(double[] at, String trackingNo) {
        AtomicReference<List<CookieLinkedModel>> near = new AtomicReference<>();
        // The same places request the map makes, centred on the report's point.
        ApiServices.getShared().getPlacesFromServer(context, queue, new LatLng(at[0], at[1]), "0", near::set);
        TestServer.waitFor(() -> near.get() != null);
        for (CookieLinkedModel r : near.get()) if (r.getCookieTrackingNo().equals(trackingNo)) return r;
        // Fails the test if no nearby report carries that tracking number.
        throw new AssertionError("not on the map: " + trackingNo);
    }

    /** A picked document, as the system's picker hands it back: a content Uri. */
    private Intent document(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://documents.example/" + name);
        // Opening this Uri through the content resolver yields exactly these bytes, as a picked
        // document would.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return new Intent().setData(uri);
    }

    private File png(int width, int height) throws IOException {
        File file = File.createTempFile("photo", ".png");
        // A new TYPE_INT_RGB image is all black; only its size is checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
