// Stand-in for the alhazmy13 MediaPicker library, which no registry serves: records a video with the
// system's camera into the given file, or copies the one picked in the system's gallery there, and hands
// back the file's path in a list under EXTRA_VIDEO_PATH.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;

public class VideoActivity extends Activity {

    static final String EXTRA_CAMERA = "VIDEO_PICKER_CAMERA";
    static final String EXTRA_FILE = "VIDEO_PICKER_FILE";
    static final String EXTRA_DEBUG = "VIDEO_PICKER_DEBUG";
    private boolean camera;
    private File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = getIntent().getBooleanExtra(EXTRA_CAMERA, true);
        video = new File(getIntent().getStringExtra(EXTRA_FILE));
        if (savedInstanceState == null) {
            Intent pick = camera
                    ? new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", video))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
        if (resultCode == RESULT_OK) {
            try {
                if (!camera) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         BufferedSink out = Okio.buffer(Okio.sink(video))) {
                        out.writeAll(Okio.source(in));
                    }
                }
                ArrayList<String> paths = new ArrayList<>();
                paths.add(video.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
                if (getIntent().getBooleanExtra(EXTRA_DEBUG, false)) {
                    Log.d("VideoPicker", "video: " + video.getAbsolutePath());
                }
            } catch (IOException e) {
                Log.e("VideoPicker", "the picked video could not be copied", e);
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
