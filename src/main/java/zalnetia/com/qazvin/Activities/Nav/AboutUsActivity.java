/*
 * Runs once in onCreate: it wires the back button, shows the app label from the application info,
 * and fills the version line from the package manager's entry for this app.
 */
package zalnetia.com.qazvin.Activities.Nav;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * About the app: its name and its version, both read from the package.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvAppName)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Flag 0 asks only for the basic package fields, which include versionName and
            // versionCode.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.tvVersion)).setText(NumberHelper.toPersian(String.format("نسخه: %s (%s)", info.versionName, info.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the version line keeps whatever text the layout gives it.
            e.printStackTrace();
        }
    }
}
