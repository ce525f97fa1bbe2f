/*
 * Lets the user choose a location by moving a map, and returns the point under the centre of the
 * map view to the caller. The caller can pass an original point, a newer point and an address
 * text. onMapReady uses them to put a blue marker on the original point and to zoom to the newer
 * point when there is one, or else to the original. Without an original point, the map zooms to
 * the newer point, or shows a warning and goes to a fixed default point. Confirming puts the
 * centre into the result as two strings and closes the screen; back closes it without setting a
 * result.
 */
package zalnetia.com.qazvin.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.NumberHelper;
import zalnetia.com.qazvin.Views.NotifDialog;

public class ChangeLocationActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Request code for the permission prompt in onCreate, matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    private static final String TAG = "address_map";
    public static final int LOCATION_PERMISSION_CODE = 1234;
    public static final int ERROR_DIALOG_REQUEST = 9001;
    /**
     * Used only for the fallback point; the other camera moves use zoom 17.
     */
    public static final float DEFAULT_ZOOM = 15f;
    private GoogleMap mMap;

    private ImageView imgBack;
    private Button btnConfirm;
    private ImageView imgLocation;
    private ProgressBar progressBar;
    /**
     * Extras read in onCreate. Each is null when the caller did not pass it, and onMapReady
     * branches on the two points.
     */
    private LatLng originalLatLng;
    private LatLng newLatLng;
    private String address;
    private LatLng selectedLatLng = null;

    private SupportMapFragment mapFragment;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    /**
     * Fallback target, used with a warning only when neither point was passed.
     */
    private LatLng karajLatLang = new LatLng(35.840019, 50.939091);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);

        originalLatLng = getIntent().getParcelableExtra("original_latlng");
        newLatLng = getIntent().getParcelableExtra("new_latlng");
        address = getIntent().getStringExtra("address_txt");

        init();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Updates start only when both fine and coarse access are granted. Otherwise only fine
        // access is asked for, and the map loads either way.
        if (ActivityCompat.checkSelfPermission(this, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A minimum time and distance of 0 ask for every fix the GPS provider gives.
            // onLocationChanged ignores them, so these updates never move the map.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }

        initMap();

        buildGoogleAPIClient();
    }

    @Override
    protected void onDestroy() {
        // The GPS updates and the API client end with the screen.
        locationManager.removeUpdates(this);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    private synchronized void buildGoogleAPIClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * The location and API client callbacks are empty, so the device position never reaches the
     * map in this class.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Animated move used by the branch without an original point; the other branch animates the
     * camera directly.
     */
    public void moveCamera(LatLng latLng, float zoom) {
        Log.d(TAG, "moving the camera to : lat " + latLng.latitude + "lng " + latLng.longitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // With an original point, the marker and the camera move wait two seconds; without one,
        // the camera waits one second. The spinner is hidden only when the delayed task runs.
        if (originalLatLng != null) {
            Log.i(TAG, "onMapReady: called ! address: " + originalLatLng.longitude + " , " + originalLatLng.longitude);
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // The blue marker always sits on the original point, titled with the address
                    // passed through NumberHelper.toPersian, while the camera may go to the newer
                    // point instead.
                    mMap.addMarker(new MarkerOptions()
                            .position(originalLatLng)
                            .title(NumberHelper.toPersian(address))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                    );
                    if (newLatLng != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 17));
                    } else {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(originalLatLng, 17));
                    }
                }
            }, 2000);
        } else {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    progressBar.setVisibility(View.GONE);
                    // Without either point the screen still opens, showing the warning and the
                    // default point, so a location can still be picked and confirmed.
                    if (newLatLng != null) {
                        moveCamera(newLatLng, 17);
                    } else {
                        new NotifDialog(ChangeLocationActivity.this).setMessage("موقعیتی برای این پیام روی نقشه یافت نشد!").setType(NotifDialog.WARNING).show();
                        moveCamera(karajLatLang, DEFAULT_ZOOM);
                    }
                }
            }, 1000);


        }
    }

    public void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * The back button, the location image and the confirm button all route to onClick. The
     * location image has no case there, so tapping it does nothing.
     */
    private void init() {

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        imgLocation = findViewById(R.id.img_location);
        imgLocation.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Takes the screen points of the visible region's top-right and bottom-left corners and halves
     * their x and y. For a 1080 by 1920 view, the corners are (1080, 0) and (0, 1920), giving
     * (540, 960), which is turned back into a LatLng. Integer halving drops half a pixel on odd
     * sizes.
     */
    private LatLng getCenterOfMap() {
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        Point farRightPoint = mMap.getProjection().toScreenLocation(visibleRegion.farRight);
        Point nearLeftPoint = mMap.getProjection().toScreenLocation(visibleRegion.nearLeft);
        Point center = new Point(farRightPoint.x / 2, nearLeftPoint.y / 2);
        LatLng centerFromPoint = mMap.getProjection().fromScreenLocation(center);
        Log.d("heyhey", "Center Of Map : lat " + centerFromPoint.latitude + "lng " + centerFromPoint.longitude);
        Log.d("center map", centerFromPoint + "map");
        return centerFromPoint;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnConfirm:
                // The chosen point is whatever lies under the view centre. It is returned as
                // "newLat"/"newLong" strings made with String.valueOf(double). Before the map has
                // come there is no centre, and the tap does nothing.
                if (mMap == null) break;
                LatLng cameraCenter = getCenterOfMap();
                Intent returnIntent = new Intent();
                Log.i(TAG, "onClick: lat: " + cameraCenter.latitude + " , long: " + cameraCenter.longitude);
                returnIntent.putExtra("newLat", String.valueOf(cameraCenter.latitude));
                returnIntent.putExtra("newLong", String.valueOf(cameraCenter.longitude));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }
    }

    /**
     * Only the request code from onCreate is handled, and the grant is read again through
     * checkSelfPermission rather than from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                if (ActivityCompat.checkSelfPermission(this, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.checkSelfPermission(this, COARSE_LOCATION);
                }
                break;
        }
    }
}
