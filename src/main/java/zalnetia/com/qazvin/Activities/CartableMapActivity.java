/*
 * Shows the reports that match a filter as markers on a Google map, and opens a report's status
 * screen when its marker or info window is tapped. onCreate reads the filter from the intent,
 * wires the back button, asks for the map asynchronously and connects a location API client.
 * Everything else starts in onMapReady. Each time the camera comes to rest, a fetch is scheduled
 * one second later with the filter and the current map centre. The result adds markers for
 * coordinates not yet marked, then moves the camera to the reports. The map, the filter and the
 * set of marked points are shared by these steps, so no fetch may run before the map is ready.
 */
package zalnetia.com.qazvin.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.LastCartableFilter;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.NotifDialog;

public class CartableMapActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        View.OnClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap mMap;
    /**
     * Starting camera target, shown at zoom 14 until the first reports arrive.
     */
    private LatLng karajLatLang = new LatLng(35.840019, 50.939091);

    private ProgressBar progressBar;
    private ImageView imgBack;

    private SupportMapFragment mapFragment;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;

    /**
     * Set once in getIntentData and never reassigned. Every fetch reads its fields and every
     * marker tap reads its role id.
     */
    private LastCartableFilter lastCartableFilter;


    /**
     * Points that already carry a marker. The list is kept across fetches and never cleared, so
     * each coordinate pair is drawn at most once while the screen lives.
     */
    private List<LatLng> markerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartable_map);

        getIntentData();

        initViews();

        initMap();

        buildGoogleAPIClient();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The first fetch is posted one second later on the main thread. When this animation ends,
        // the idle listener set below also fires and schedules another fetch, so two fetches run
        // at start.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(karajLatLang, 14));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCartableList();
            }
        }, 1000);


        // Every stop of the camera, whether from a user pan or from the animations that follow a
        // fetch, schedules another fetch for the new centre after one second. Several stops in a
        // row give several fetches, and their markers merge through markerList.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCartableList();
                    }
                }, 1000);
            }
        });


    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Leaves lastCartableFilter null when the extra is absent. A failed cast is caught and logged,
     * with the same result.
     */
    private void getIntentData(){
        try {
            lastCartableFilter = (LastCartableFilter) getIntent().getSerializableExtra("cartableFilter");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The client is connected here and disconnected in onDestroy. None of its callbacks in this
     * class act on the connection.
     */
    private synchronized void buildGoogleAPIClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * getMapAsync calls onMapReady later with this activity as the callback, and mMap stays null
     * until then.
     */
    public void initMap() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Adds one marker per report with parseable coordinates. A report whose latitude or longitude
     * is missing or fails to parse is skipped and dropped from the list, and the rest still load.
     */
    private void createMarkers(List<CartableReportModel> cartableList) {
        // The list is edited in place, and the caller reads the same list afterwards to place the
        // camera.
        for (int i = 0; i < cartableList.size(); i++) {
            try{
                // Double.parseDouble throws NumberFormatException on text that is not a number and
                // NullPointerException on null, so both cases lead to the catch below.
                LatLng latLng = new LatLng(Double.parseDouble(cartableList.get(i).getInformLatitude()),
                        Double.parseDouble(cartableList.get(i).getInformLongitude()));

                // isMarkerExist also records the point. A second report at exactly the same
                // coordinates, in this fetch or any later one, gets no marker of its own but stays
                // in the list.
                if(!isMarkerExist(latLng)){
                    // A report with no decodable image gets the map's default marker (icon null).
                    Bitmap icon = getSubjectIMG(cartableList.get(i).getSubjectGroupImage());
                    Marker temMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                            .title(cartableList.get(i).getSubjectname())
                            .icon(icon != null ? BitmapDescriptorFactory.fromBitmap(icon) : null));
                    // The tag is the report itself, so a marker from an earlier fetch still opens
                    // its own report after the listeners below have been replaced.
                    temMarker.setTag(cartableList.get(i));
                }
            }catch (NumberFormatException | NullPointerException e){
                // Removing at i and then decrementing brings the loop back to the same index,
                // where the next report now sits. For example, removing entry 2 of 5 moves the old
                // entry 3 into slot 2, which is checked on the next pass.
                e.printStackTrace();
                // so that the camera fits only the reports that have a place
                cartableList.remove(i--);
            }
        }

        // Both listeners are set again after every fetch and replace the previous ones. Returning
        // true consumes the tap, so the map's default handling of a marker click does not run.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                handleMarkerClick((CartableReportModel) marker.getTag(), lastCartableFilter.getRoleId());
                return true;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                handleMarkerClick((CartableReportModel) marker.getTag(), lastCartableFilter.getRoleId());
            }
        });
    }

    /**
     * The argument is image data encoded as Base64 text, not a URL. Null when there is none, when
     * it is not Base64, or when the bytes are not a decodable image.
     */
    public Bitmap getSubjectIMG(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        try {
            byte[] decodedString = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Linear scan with exact double equality, so points that differ only in the last decimal count
     * as distinct. When no match is found the point is added before returning false, so one call
     * both tests and records.
     */
    private boolean isMarkerExist(LatLng latLng){

        for (int j = 0; j <markerList.size() ; j++) {
            if(latLng.longitude == markerList.get(j).longitude && latLng.latitude == markerList.get(j).latitude){
                return true;
            }
        }

        markerList.add(latLng);
        return false;
    }

    /**
     * Fits the camera to the box from findSouthWest to findNorthEast with 10 pixels of padding.
     * The list must hold at least one report whose coordinates parse as floats; createMarkers has
     * already removed the others.
     */
    public void moveCamera(List<CartableReportModel> cartableList) {
        mMap.animateCamera
                (CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds(findSouthWest(cartableList), findNorthEast(cartableList)),
                        10)
                );
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The request carries every filter field plus the map centre. The centre is read when this
     * method runs, after the one-second delay, not when the fetch was scheduled.
     */
    private void getCartableList() {
        ApiServices.getShared().getCartableOnMap(this, ApiServices.getQueue(this),
                new ApiServices.OnCartableRecievedListener() {
                    @Override
                    public void onCartableRecieved(NetErrorModel error, ArrayList<CartableReportModel> cartableList) {
                        // The spinner is hidden on the first response, failed or not, and nothing
                        // in this class shows it again.
                        progressBar.setVisibility(View.GONE);
                        if (error != null) {
                            new NotifDialog(CartableMapActivity.this)
                                    .setMessage(error.getMessage())
                                    .setType(NotifDialog.ERROR)
                                    .show();
                        } else {
                            // The emptiness check runs before createMarkers, which can remove
                            // every entry. If every report had bad coordinates, both size checks
                            // below fail and the camera stays where it is.
                            if (!cartableList.isEmpty()) {
                                createMarkers(cartableList);

                                // Two or more reports fit the camera to their bounding box, and a
                                // single report is centred at zoom 16 instead. The single point is
                                // parsed as float, so a value such as 35.840019 is kept only to
                                // within a few millionths of a degree.
                                if(cartableList.size() > 1){
                                    moveCamera(cartableList);
                                } else if (cartableList.size() == 1) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(Float.parseFloat(cartableList.get(0).getInformLatitude()),
                                                    Float.parseFloat(cartableList.get(0).getInformLongitude())),16
                                    ));
                                }
                            } else {
                                // An empty answer is shown as an error dialog after every fetch
                                // that returns none, including fetches started by camera moves.
                                new NotifDialog(CartableMapActivity.this)
                                        .setMessage("کارتابلی جهت نمایش روی نقشه وجود ندارد")
                                        .setType(NotifDialog.ERROR)
                                        .show();
                            }
                        }
                    }
                },lastCartableFilter.getRoleId(), lastCartableFilter.getSelectedSubject(),
                lastCartableFilter.getSelectedSubGroup(), lastCartableFilter.getSelectedDepartement(),
                lastCartableFilter.getSelectedChannel(), lastCartableFilter.getSelectedSentDateFrom(),
                lastCartableFilter.getSelectedSentDateUntill(), lastCartableFilter.getSelectedConfirmedDateFrom(),
                lastCartableFilter.getSelectedConfirmedDateUntill(), lastCartableFilter.getSelectedStatus(), lastCartableFilter.getTrackingNo(),
                getCenterOfMap());
    }

    /**
     * The camera target. This class sets no map padding, so the target is the point at the view's
     * centre. Requires mMap to be set.
     */
    private LatLng getCenterOfMap() {
        return mMap.getCameraPosition().target;
    }

    /**
     * Opens CookieChangeStatusActivity with the report under "cartable_model" and the role under
     * "roleId". Putting the report in an extra means its type is Serializable or Parcelable.
     */
    private void handleMarkerClick(CartableReportModel model, String roleId) {
        Intent intent = new Intent(this, CookieChangeStatusActivity.class);
        intent.putExtra("cartable_model", model);
        intent.putExtra("roleId",roleId);
        startActivity(intent);
    }

    /**
     * The corner of the least latitude and the least longitude. For
     * example, (35.8, 50.9) and (36.1, 50.5) give a south-west corner of (35.8, 50.5).
     */
    private LatLng findSouthWest(List<CartableReportModel> cartableList){
        // Both extremes start from the first report, so the list must not be empty. Each
        // coordinate is parsed as float again on every comparison.
        float minLat =  Float.parseFloat(cartableList.get(0).getInformLatitude());
        float minLng = Float.parseFloat(cartableList.get(0).getInformLongitude());

        for(int i = 0 ; i< cartableList.size(); i++){

            if(Float.parseFloat(cartableList.get(i).getInformLatitude()) < minLat){
                minLat = Float.parseFloat(cartableList.get(i).getInformLatitude());
            }

            if(Float.parseFloat(cartableList.get(i).getInformLongitude()) < minLng){
                minLng = Float.parseFloat(cartableList.get(i).getInformLongitude());
            }
        }

        return new LatLng(minLat, minLng);
    }

    /**
     * Mirror of findSouthWest using maxima: (35.8, 50.9) and (36.1, 50.5) give a north-east corner
     * of (36.1, 50.9).
     */
    private LatLng findNorthEast(List<CartableReportModel> cartableList){
        float maxLat = Float.parseFloat(cartableList.get(0).getInformLatitude());
        float maxLng = Float.parseFloat(cartableList.get(0).getInformLongitude());

        for (int i = 0; i< cartableList.size(); i++){

            if(Float.parseFloat(cartableList.get(i).getInformLatitude()) > maxLat){
                maxLat = Float.parseFloat(cartableList.get(i).getInformLatitude());
            }

            if(Float.parseFloat(cartableList.get(i).getInformLongitude()) > maxLng){
                maxLng = Float.parseFloat(cartableList.get(i).getInformLongitude());
            }

        }

        return new LatLng(maxLat, maxLng);
    }

    /**
     * No location updates are requested in this class, and these listener and client callbacks do
     * nothing.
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
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    protected void onDestroy() {
        // Ends the connection opened in buildGoogleAPIClient before the activity is torn down.
        googleApiClient.disconnect();
        super.onDestroy();
    }
}
