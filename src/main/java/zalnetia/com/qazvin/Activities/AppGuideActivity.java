/*
 * Builds the guide screen once in onCreate: inflates the layout, makes the back button close the
 * activity and loads the guide address into the WebView; nothing is saved across recreation, so a
 * new instance loads the page again.
 */
package zalnetia.com.qazvin.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.NetHandler;

/**
 * The app's help page (NetHandler.URL_APP_GUIDE), shown in a WebView; its links open in it too.
 */
public class AppGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        // Without a WebViewClient, the WebView hands each link the user follows to another app
        // instead of loading it in place.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(NetHandler.URL_APP_GUIDE);
    }
}
