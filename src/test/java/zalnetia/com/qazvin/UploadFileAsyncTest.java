/*
 * Uploads a 300,000-byte random image file through UploadFileAsync to TestServer under
 * Robolectric, then checks three things: a non-zero numeric attachment id comes back, the progress
 * reports reach the full body length, and downloading the file by that id gives back the same
 * bytes.
 */
package zalnetia.com.qazvin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.github.lizhangqu.coreprogress.ProgressUIListener;
import okhttp3.Call;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.Network.NetHandler;
import zalnetia.com.qazvin.Util.Network.UploadFileAsync;

@RunWith(RobolectricTestRunner.class)
public class UploadFileAsyncTest {

    @Test
    public void uploadSendsTheFileWithProgressAndTheServerHoldsIt() throws IOException {
        TestServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        SpHandler.get(context).setUserId("101");
        byte[] photo = new byte[300_000];
        // The fixed seed 7 gives the same bytes on every run, so a failure can be repeated.
        new Random(7).nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);

        // The total starts at -1 so that it can't equal the written count of 0 before any progress
        // report arrives.
        AtomicLong written = new AtomicLong(), total = new AtomicLong(-1);
        AtomicReference<String> attachmentId = new AtomicReference<>();
        UploadFileAsync upload = new UploadFileAsync(context);
        upload.setListener(new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent) {
                written.set(numBytes);
                total.set(totalBytes);
            }
        }, new UploadFileAsync.OnResponse() {
            @Override
            public void onFail(Call call, IOException e) {
                // A failure is stored as text that can never pass the digits check below, and that
                // text becomes the assertion's message.
                attachmentId.set("failed: " + e);
            }

            @Override
            public void onResponse(String id, String description) {
                attachmentId.set(id);
            }
        });
        upload.upload(NetHandler.URL_UPLOAD, new InternalFileModel(file, InternalFileModel.FileType.image), "1", null);

        // The response and the progress reports arrive through separate callbacks, so the test
        // waits for both; written equals total only after the last chunk is reported.
        TestServer.waitFor(() -> attachmentId.get() != null && written.get() == total.get());
        assertTrue(attachmentId.get(), attachmentId.get().matches("\\d+") && !attachmentId.get().equals("0"));
        // The request body is larger than the photo alone, so the reported total must exceed the
        // photo's 300,000 bytes.
        assertTrue(total.get() > photo.length);
        try (InputStream in = new URL(NetHandler.BASE_URL_FILES + "/Files/" + attachmentId.get() + ".jpg").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
