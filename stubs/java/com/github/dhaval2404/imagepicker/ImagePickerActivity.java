// Stand-in for the dhaval2404 ImagePicker library, which no registry serves: takes a photo with the
// system's camera into a file of the app's cache and hands back that file's Uri as the data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class ImagePickerActivity extends Activity {

    static final String EXTRA_FILE_NAME = "IMAGE_PICKER_FILE_NAME";
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), getIntent().getStringExtra(EXTRA_FILE_NAME));
        if (savedInstanceState == null) {
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, new Intent().setData(Uri.fromFile(photo)));
        finish();
    }
}
