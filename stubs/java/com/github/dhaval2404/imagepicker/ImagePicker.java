// Stand-in for the dhaval2404 ImagePicker library, which no registry serves. It starts the system's
// gallery pick, or its camera through ImagePickerActivity, and the picked image's Uri comes back as the
// data under the given request code. crop, compress and maxResultSize are taken and not applied: the
// app compresses what comes back itself.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {

        private final Activity activity;
        private boolean camera;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cameraOnly() {
            camera = true;
            return this;
        }

        public Builder galleryOnly() {
            camera = false;
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start(int requestCode) {
            Intent pick = camera
                    ? new Intent(activity, ImagePickerActivity.class)
                        .putExtra(ImagePickerActivity.EXTRA_FILE_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(pick, requestCode);
        }
    }
}
