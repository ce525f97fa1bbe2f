// Stand-in for the Android Image Cropper library, which no registry serves: its crop screen hands back
// the image that it was given, whole; an image that cannot be read comes back as an error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getData();
        Intent result = new Intent().setData(image);
        try (InputStream in = getContentResolver().openInputStream(image)) {
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
