/*
 * compress() starts one worker thread that makes the result, either the scaled JPEG path or a
 * local path, and posts it to the main looper for the listener. An image is read twice from the
 * content resolver: first for its size only, then at a power-of-two sample size, and the result is
 * scaled down exactly before it is written. Any exception or OutOfMemoryError during the work
 * turns into the local-path result.
 */
package zalnetia.com.qazvin.Activities.Video;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Util.FileHandler;

/**
 * Makes a picked image smaller before it is attached: at most MAX_SIDE pixels on its long side, as a
 * JPEG under FileHandler.getImagesPath(). A video is handed on as it is (re-encoding it would need
 * MediaCodec), as a local file, and reported as not compressed. The work runs on a worker thread;
 * the listener is called once, on the main thread, also when something fails: then with the
 * original (local) file and false.
 */
public class CompressMediaAsync {

    private static final String TAG = "CompressMediaAsync";
    /**
     * The longest side, in pixels, of a written image; smaller images keep their size.
     */
    private static final int MAX_SIDE = 1080;
    /**
     * JPEG quality (0–100) passed to Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 80;

    private final Context context;
    private final Uri input;
    private final MyMediaType type;
    /**
     * Not final: it is read on the main thread when the result is delivered, so it must be set by
     * then for the result to be received.
     */
    private CompressMediaListener listener;

    public CompressMediaAsync(Context context, Uri input, MyMediaType type) {
        this.context = context;
        this.input = input;
        this.type = type;
    }

    public void setListener(CompressMediaListener listener) {
        this.listener = listener;
    }

    public void compress() {
        // The Handler is bound to the main looper, so compress() can be called from any thread and
        // the listener still runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompressMediaResult result;
                try {
                    result = type == MyMediaType.IMAGE
                            ? new CompressMediaResult(compressImage(), true)
                            : new CompressMediaResult(localPath(), false);
                } catch (Exception | OutOfMemoryError e) {
                    Log.e(TAG, "compress: " + input, e);
                    // localPath() catches its own copy failures and falls back to the Uri's path.
                    result = new CompressMediaResult(localPath(), false);
                }
                // An effectively final copy so the posted Runnable can capture it.
                final CompressMediaResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onComplete(done);
                    }
                });
            }
        }).start();
    }

    private String compressImage() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels. The stream is
        // opened again below because this read uses it up.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // When the data is not an image, the decoder leaves the sizes at -1, so the long side is
        // not positive.
        if (longSide <= 0)
            throw new IOException("Not an image: " + input);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while a further halving would still leave at least MAX_SIDE. For
        // a 4000 px long side: 4000/2 = 2000 gives 2, then 4000/4 = 1000 < 1080 stops, so about
        // 2000 px is decoded.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE)
            options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null)
            throw new IOException("Cannot decode " + input);

        // The exact factor to MAX_SIDE: 1080/2000 = 0.54 for the example above.
        float scale = MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A scale of 1 or more means the image already fits; it is never enlarged (an 800 px side
        // keeps 800).
        if (scale < 1)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);

        // System.nanoTime() makes the file name different for each call.
        File output = new File(FileHandler.getImagesPath(), "IMG_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            // compress() returns false when it could not write the bitmap.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out))
                throw new IOException("Cannot write " + output);
        }
        return output.getAbsolutePath();
    }

    private InputStream open() throws IOException {
        // The content resolver opens content and file Uris alike; a null stream is treated as a
        // failure.
        InputStream in = context.getContentResolver().openInputStream(input);
        if (in == null)
            throw new IOException("Cannot open " + input);
        return in;
    }

    /** The input's own path when it is a local file, else its copy under FileHandler.getFilesPath(). */
    private String localPath() {
        // A Uri that is not content (for example a file Uri) already names a local path.
        if (!ContentResolver.SCHEME_CONTENT.equals(input.getScheme()))
            return input.getPath();
        try {
            return FileHandler.from(context, input).getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy: " + input, e);
            // If the copy fails, the Uri's own path is returned.
            return input.getPath();
        }
    }

    public interface CompressMediaListener {
        void onComplete(CompressMediaResult result);
    }
}
