package zalnetia.com.qazvin.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import zalnetia.com.qazvin.R;

/**
 * Shows one image: the "image_uri" extra, a FileProvider content Uri of a file that the attachment
 * lists wrote into the images folder.
 */
public class ImageViewerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        Glide.with(this).load(Uri.parse(getIntent().getStringExtra("image_uri"))).into((ImageView) findViewById(R.id.img));
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack)
            onBackPressed();
    }
}
