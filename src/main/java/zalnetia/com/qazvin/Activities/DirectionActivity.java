package zalnetia.com.qazvin.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NavigationApi;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * A report's place, from the search: the "address_lat", "address_long" and "address_txt" extras.
 * It shows the address and the point, and its button hands the way there to NavigationApi.
 */
public class DirectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);
        final LatLng place = new LatLng(Double.parseDouble(getIntent().getStringExtra("address_lat")),
                Double.parseDouble(getIntent().getStringExtra("address_long")));
        ((TextView) findViewById(R.id.tvAddress)).setText(NumberHelper.toPersian(getIntent().getStringExtra("address_txt")));
        ((TextView) findViewById(R.id.tvLocation)).setText(NumberHelper.toPersian(place.latitude + "، " + place.longitude));
        findViewById(R.id.btnDirection).setOnClickListener(v -> NavigationApi.start(this, place));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
