// Stand-in for the alhazmy13 MediaPicker library, which no registry serves. build() starts VideoActivity,
// which records a video with the system's camera or picks one from its gallery; the video's path comes
// back in a list under EXTRA_VIDEO_PATH, with VIDEO_PICKER_REQUEST_CODE.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public final class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { CAMERA, GALLERY }

    /** Where the video is kept: DEFAULT is the app's cache folder. */
    public enum Directory { DEFAULT }

    public enum Extension {
        MP4(".mp4");

        final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }
    }

    public static final class Builder {

        private final Activity activity;
        private Mode mode = Mode.CAMERA;
        private Directory directory = Directory.DEFAULT;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder directory(Directory directory) {
            this.directory = directory;
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            File video = new File(activity.getCacheDir(), "VID_" + System.currentTimeMillis() + extension.suffix);
            activity.startActivityForResult(new Intent(activity, VideoActivity.class)
                    .putExtra(VideoActivity.EXTRA_CAMERA, mode == Mode.CAMERA)
                    .putExtra(VideoActivity.EXTRA_FILE, video.getAbsolutePath())
                    .putExtra(VideoActivity.EXTRA_DEBUG, debug), VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
