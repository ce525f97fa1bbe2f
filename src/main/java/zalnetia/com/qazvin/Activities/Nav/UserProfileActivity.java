/*
 * On create, shows the user's name from the saved session and fetches the current picture from the
 * server. The change-picture button starts the image picker; its result comes back through
 * onActivityResult, which copies the picked image to a file and uploads it. A successful upload
 * fetches the picture again, so the screen shows what the server now holds.
 */
package zalnetia.com.qazvin.Activities.Nav;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.github.dhaval2404.imagepicker.ImagePicker;


import java.io.File;
import java.io.IOException;

import zalnetia.com.qazvin.Activities.ChangePasswordActivity;
import zalnetia.com.qazvin.Models.BasicResponseModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Cache.SpHandler;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * The user's profile: name and picture. A picture picked from the gallery is sent to the server
 * as the new profile picture; the other button opens ChangePasswordActivity.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Passed to the picker and checked in onActivityResult, so results from other requests are
     * ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 301;
    private ImageView imgProfile;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        queue = ApiServices.getQueue(this);
        imgProfile = findViewById(R.id.imgProfile);
        ((TextView) findViewById(R.id.tvName)).setText(SpHandler.get(this).getFirstName() + " " + SpHandler.get(this).getLastName());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnChangePassword).setOnClickListener(v -> startActivity(new Intent(this, ChangePasswordActivity.class)));
        // Gallery only, with a crop step, a compress limit of 1024 (KB in that library) and at
        // most 1080×1080 pixels; the result arrives in onActivityResult under PICK_IMAGE_REQUEST.
        findViewById(R.id.btnChangeImage).setOnClickListener(v -> ImagePicker.with(this)
                .galleryOnly()
                .crop()
                .compress(1024)
                .maxResultSize(1080, 1080)
                .start(PICK_IMAGE_REQUEST));
        loadImage();
    }

    /** The picture that the server holds; none leaves the layout's avatar. */
    private void loadImage() {
        // The error is ignored; only a non-empty picture string changes the image.
        ApiServices.getShared().getUserImage(this, queue, (error, image) -> {
            if (image != null && !image.isEmpty()) {
                // The server sends the picture as Base64 text, decoded here to raw image bytes.
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                // If the bytes are not a decodable image, decodeByteArray gives null and the view
                // is cleared.
                imgProfile.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, another request code or a result without a Uri leaves everything
        // as it is.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        File file;
        try {
            // The picked content Uri is turned into a file that the upload can send.
            file = FileHandler.from(this, data.getData());
        } catch (IOException e) {
            new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("تصویر خوانده نشد").show();
            return;
        }
        // The progress dialog is cancelled in the callback, whatever the outcome.
        MyProgressDialog.show(this, "در حال ارسال تصویر ...");
        ApiServices.getShared().uploadProfileImage(this, queue, response -> {
            MyProgressDialog.cancel();
            // a call that failed on its way answers "", which holds no answer
            BasicResponseModel answer = new Gson().fromJson(response, BasicResponseModel.class);
            // There are three outcomes: no parseable answer, an answer the server marks invalid
            // (its description is shown), or success.
            if (answer == null) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage("خطایی پیش آمد").show();
            } else if (!answer.getIsValidResult()) {
                new NotifDialog(this).setType(NotifDialog.ERROR).setMessage(answer.getDescription()).show();
            } else {
                new NotifDialog(this).setType(NotifDialog.SUCCESS).setMessage("تصویر پروفایل تغییر کرد").show();
                // Fetches the picture again so the view matches the server.
                loadImage();
            }
        }, "", file);
    }
}
