/*
 * Checks CompressMediaAsync from the outside: a large picked photo comes back as a smaller JPEG in
 * the images directory, a missing image comes back unchanged, and a video behind a content Uri is
 * copied, not re-encoded. The helper compress starts the work, polls until the listener has
 * delivered, then idles the main looper and asserts that the listener ran once, on the main
 * thread.
 */
package zalnetia.com.qazvin.Activities.Video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.TestServer;
import zalnetia.com.qazvin.Util.FileHandler;

@RunWith(RobolectricTestRunner.class)
public class CompressMediaAsyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPickedPhotoComesBackAsASmallerJpegOfAtMost1080PixelsOnTheMainThread() throws IOException {
        // Random noise with the fixed seed 3 compresses poorly, so halving the size takes real
        // downscaling, and each run sees the same pixels.
        BufferedImage noise = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(3);
        for (int y = 0; y < 2000; y++)
            for (int x = 0; x < 3000; x++)
                noise.setRGB(x, y, random.nextInt(0x1000000));
        File photo = new File(context.getCacheDir(), "photo.jpg");
        ImageIO.write(noise, "jpeg", photo);

        CompressMediaResult result = compress(Uri.fromFile(photo), MyMediaType.IMAGE);

        assertTrue(result.isComressionSuccessfull());
        File output = new File(result.getOutputPath());
        assertEquals(new File(FileHandler.getImagesPath()), output.getParentFile());
        // The message shows both sizes if the output is not under half of the input.
        assertTrue(output.length() + " < " + photo.length(), output.length() < photo.length() / 2);
        BufferedImage smaller = ImageIO.read(output);
        // 3000 by 2000 is scaled so the longer side is 1080, and keeping the 3:2 ratio gives 720
        // for the height.
        assertEquals(1080, smaller.getWidth());
        assertEquals(720, smaller.getHeight());
    }

    @Test
    public void whatIsNotCompressedComesBackAsTheOriginalLocalFileAndFalse() throws IOException {
        File gone = new File(context.getCacheDir(), "gone.jpg");
        CompressMediaResult image = compress(Uri.fromFile(gone), MyMediaType.IMAGE);
        assertFalse(image.isComressionSuccessfull());
        // The path of the missing file comes back unchanged, together with false.
        assertEquals(gone.getPath(), image.getOutputPath());

        // a video is never re-encoded; one behind a content Uri (a gallery's) is copied to a local file
        Uri galleryVideo = Uri.parse("content://media/external/video/media/clip.mp4");
        shadowOf(context.getContentResolver()).registerInputStream(galleryVideo, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        CompressMediaResult video = compress(galleryVideo, MyMediaType.VIDEO);
        assertFalse(video.isComressionSuccessfull());
        // The copy goes under the files directory with the Uri's last segment, clip.mp4, as its
        // name.
        assertEquals(new File(FileHandler.getFilesPath(), "clip.mp4").getPath(), video.getOutputPath());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(video.getOutputPath()).toPath()));
    }

    /** Runs the compression and returns its one result, which must reach the listener on the main thread. */
    private CompressMediaResult compress(Uri uri, MyMediaType type) {
        // Thread-safe lists, because which thread the listener runs on is the thing under test.
        List<CompressMediaResult> results = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        CompressMediaAsync async = new CompressMediaAsync(context, uri, type);
        async.setListener(result -> {
            threads.add(Thread.currentThread());
            results.add(result);
        });
        async.compress();
        TestServer.waitFor(() -> !results.isEmpty());
        // Idling after the first result drains anything else the task posted, so the next
        // assertion also catches a second call.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call, made on the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
        return results.get(0);
    }
}
