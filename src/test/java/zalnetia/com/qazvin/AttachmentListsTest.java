/*
 * Opens the attachment dialogs the way the screens do, against the replacement server, and checks
 * that each file the user taps arrives byte for byte. Each test first uploads files as citizen 101
 * and sends them with a report or a message. It then opens the matching list, as staff or as the
 * sender. The helpers share one pattern: rows() waits for the adapter and checks the file names in
 * order, tap() clicks a row and takes the Intent it starts, and read() maps the FileProvider Uri
 * back to a file under external storage. setUp clears FileProvider's cached roots, so Uris resolve
 * inside the current test's storage.
 */
package zalnetia.com.qazvin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import zalnetia.com.qazvin.Activities.DialogCartableAttachmentList;
import zalnetia.com.qazvin.Activities.ImageViewerActivity;
import zalnetia.com.qazvin.Activities.Nav.Message.DialogMessageAttachmentList;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;

/**
 * The attachment lists as the screens open them, against the replacement server: each list shows
 * the files, an image opens in ImageViewerActivity and any other file in a viewer of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentListsTest {
    private final ApiServices api = ApiServices.getShared();
    private TestActivity host;
    private RequestQueue queue;
    /**
     * Read in setUp from the app's own drawable, so the uploaded image is a real PNG.
     */
    private byte[] photo;
    /**
     * The bytes start with a PDF header, and assertOpensDocument compares them with what the
     * viewer Intent points to.
     */
    private final byte[] document = "%PDF-1.4 a report's document".getBytes();

    @Before
    public void setUp() throws Exception {
        TestServer.ensureStarted();
        host = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The dialogs save the downloads under external storage, which is where read() looks for
        // them.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        queue = Volley.newRequestQueue(host);
        // FileProvider keeps the roots it first resolved, while each test has its own storage.
        // Stale roots would point Uris into an earlier test's directory.
        TestFiles.forgetFileProviderRoots();
        // The path is relative to the module directory, which is the working directory of the test
        // run.
        photo = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_image.png"));
    }

    @Test
    public void aReportsFilesListAndOpenInTheCartableTheSearchAndTheSentReports() throws Exception {
        SpHandler.get(host).setUserId("101");
        File photoFile = file(".png", photo), documentFile = file(".pdf", document);
        // Uploads the image and the document under different attachment type ids. Each answer
        // gives an id that the report then claims.
        List<String> ids = Arrays.asList(Reports.upload(host, queue, 6, photoFile), Reports.upload(host, queue, 7, documentFile));
        // Sent as citizen 101 with both upload ids. The tracking number it returns identifies this
        // report's row later.
        String tracking = Reports.send(host, queue, "2", "21", "202", "چراغ کوچه خاموش است", "36.27", "50.00", ids);

        // Switches to staff user 201. Filtering the role 1 cartable by the tracking number leaves
        // only this report's row.
        SpHandler.get(host).setUserId("201");
        CartableReportModel m = Reports.cartable(host, queue, "1", tracking).get(0);

        // CartableFragment's attachments box; the image also goes through the viewer and back
        DialogCartableAttachmentList list = new DialogCartableAttachmentList(host, "1", m.getCartableId(), m.getCookieStatusId(),
                DialogCartableAttachmentList.Type.cartbale);
        list.show();
        RecyclerView rv = rows(list.dialog, photoFile, documentFile);
        rv.getChildAt(0).performClick(); // tapped twice: once both downloads are in, no progress dialog stays
        // tap() returns the start from one of the two clicks. The other is checked after the
        // answers are in.
        Intent image = tap(rv, 0);
        // Waits, without running the looper, until both downloads have their answers queued.
        // Idling the looper then delivers them together.
        TestServer.awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog holding txtTitle here would be a progress dialog left open by one of the two
        // taps.
        assertNull(Screens.dialogWith(R.id.txtTitle));
        // Each tap starts the viewer once its download answers, so the second start must carry the
        // same image Uri.
        assertEquals(image.getStringExtra("image_uri"), shadowOf(host).getNextStartedActivity().getStringExtra("image_uri"));
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        assertArrayEquals(photo, read(Uri.parse(image.getStringExtra("image_uri"))));
        // Builds the viewer from the very Intent the list started, so it reads the same image_uri
        // extra.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, image).setup().get();
        ImageView shown = viewer.findViewById(R.id.img);
        // The viewer loads the image asynchronously, so the test waits for a drawable to appear.
        TestServer.waitFor(() -> shown.getDrawable() != null);
        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());
        assertOpensDocument(tap(rv, 1));

        // SearchActivity's row (staff) and CookieListActivity's row (the citizen who sent it)
        assertOpensBoth(new DialogCartableAttachmentList(host, "1", m.getCookieId(), m.getCookieStatusId(), DialogCartableAttachmentList.Type.search),
                photoFile, documentFile);
        SpHandler.get(host).setUserId("101");
        // The sender's own list is opened with an empty role and status, as user 101 again.
        assertOpensBoth(new DialogCartableAttachmentList(host, "", m.getCookieId(), "", DialogCartableAttachmentList.Type.sentCookie), photoFile, documentFile);
    }

    @Test
    public void aMessagesFilesListAndOpen() throws Exception {
        SpHandler.get(host).setUserId("101");
        byte[] video = "a short video".getBytes();
        File photoFile = file(".png", photo), videoFile = file(".mp4", video);
        ArrayList<String> ids = new ArrayList<>();
        for (File f : Arrays.asList(photoFile, videoFile)) {
            AtomicReference<String> answer = new AtomicReference<>();
            // The image and the video go up under different attachment type ids. Each answer's
            // resultvalue holds the AttachmentId.
            api.sendAttachmentIntoPersonalMessage(host, queue, f == photoFile ? "12" : "13", f, answer::set);
            TestServer.waitFor(() -> answer.get() != null);
            ids.add(new JSONObject(answer.get()).getJSONObject("resultvalue").getString("AttachmentId"));
        }
        AtomicReference<String> sent = new AtomicReference<>();
        // The message carries both ids. The resultvalue of its answer is what the message list is
        // opened with.
        api.sendMessageToAdmin(host, queue, sent::set, "عکس و فیلم خیابان", ids);
        TestServer.waitFor(() -> sent.get() != null);

        // SendmessagetoAdminActivity's own bubble
        DialogMessageAttachmentList list = new DialogMessageAttachmentList(host, new JSONObject(sent.get()).getString("resultvalue"), true);
        list.show();
        RecyclerView rv = rows(list.dialog, photoFile, videoFile);
        assertArrayEquals(photo, read(Uri.parse(tap(rv, 0).getStringExtra("image_uri"))));
        Intent view = tap(rv, 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A non-image file opens in a generic ACTION_VIEW viewer, typed by its extension, rather
        // than in ImageViewerActivity.
        assertEquals("video/mp4", view.getType());
        assertArrayEquals(video, read(view.getData()));
    }

    /** Shows the report's list, which holds the photo and the document, and opens each. */
    private void assertOpensBoth(DialogCartableAttachmentList list, File photoFile, File documentFile) throws IOException {
        list.show();
        RecyclerView rv = rows(list.dialog, photoFile, documentFile);
        assertArrayEquals(photo, read(Uri.parse(tap(rv, 0).getStringExtra("image_uri"))));
        assertOpensDocument(tap(rv, 1));
    }

    private void assertOpensDocument(Intent view) throws IOException {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());
        // Without the read grant, the outside viewer could not open the content Uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(document, read(view.getData()));
    }

    /** Waits for the shown list and checks that it holds the files' rows, in order. */
    private RecyclerView rows(Dialog dialog, File... files) {
        RecyclerView rv = dialog.findViewById(R.id.rv);
        // The adapter is set only after the server lists the files.
        TestServer.waitFor(() -> rv.getAdapter() != null);
        // The list is laid out by hand, so its rows exist as children that can be counted and
        // clicked.
        Screens.layOut(rv);
        assertEquals(files.length, rv.getChildCount());
        for (int i = 0; i < files.length; i++)
            assertEquals(files[i].getName(), ((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        return rv;
    }

    /** Taps the row and waits for what it starts. */
    private Intent tap(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        // Peeks first, so the Intent is only taken off once the download behind it has finished.
        TestServer.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The bytes of the file behind the app's FileProvider Uri (its one root: external storage). */
    private static byte[] read(Uri uri) throws IOException {
        return Files.readAllBytes(file(uri).toPath());
    }

    private static File file(Uri uri) {
        // Only Uris of the app's own provider can be mapped back to a file this way.
        assertEquals("zalnetia.com.qazvin.provider", uri.getAuthority());
        // Strips the provider's leading "/external/" segment. For example, "/external/x/a.png"
        // becomes "x/a.png" under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", ""));
    }

    private static File file(String extension, byte[] bytes) throws IOException {
        // Keeps the extension, so the name ends as the list rows show it. Temporary files are
        // deleted when the JVM exits.
        File f = File.createTempFile("attachment", extension);
        f.deleteOnExit();
        Files.write(f.toPath(), bytes);
        return f;
    }
}
