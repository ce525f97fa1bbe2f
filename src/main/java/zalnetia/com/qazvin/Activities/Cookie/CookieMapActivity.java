/*
 * Shows a map for picking a point and a subject, loads places for that subject around the map's
 * center, and draws them as markers, as well as gathering media attachments for an add dialog.
 * onCreate wires the views, registers for GPS provider events, asks for the map asynchronously and
 * connects the fused-location client; onMapReady and onConnected then center the camera. Every
 * time the camera settles, getPlacesBasedOnSubject fetches places for selectedSubjectId, appends
 * them to placesReport and calls createMarkers, which uses markerList to skip positions already
 * drawn. The map, markerList and placesReport are cleared together whenever the subject changes or
 * the camera is recentered. onActivityResult chains picker, cropper and compressor results into
 * dialoAddCookie.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.Volley;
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
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Activities.Video.CompressMediaAsync;
import zalnetia.com.qazvin.Activities.Video.CompressMediaResult;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * Acts as its own map-ready callback, click listener, platform location listener and listener for
 * fused-client connection events, so each of those callbacks below runs on this one instance and
 * shares its fields.
 */
public class CookieMapActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        View.OnClickListener,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MainActivity";
    private AlertDialog.Builder gpsDialog;


    private Button selectSubjectBtn;

    private GoogleMap mMap;
    private EditText editSearch;
    private AutocompleteSupportFragment searchPlace;
    private ImageView imgLocation;
    private SupportMapFragment mapFragment;
    private FloatingActionButton floatingActionButton;
    private ProgressDialog progressDialog;
    /**
     * LOCATION_PERMISSION_REQUEST_CODE and LOCATION_PERMISSION_CODE hold the same value, 1234, so
     * a permission result sent under either one matches the check in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    public static final int ERROR_DIALOG_REQUEST = 9001;
    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final int LOCATION_PERMISSION_CODE = 1234;
    /**
     * Zoom level passed to every moveCamera call in this class.
     */
    public static final float DEFAULT_ZOOM = 14;
    private DialoAddCookie dialoAddCookie =null;
    private ImageView imgBack;
    private LinearLayout rootLayout;
    /**
     * Built with this activity when the instance is constructed, before onCreate runs; each
     * attachment path in onActivityResult closes its dialog once a file has been added.
     */
    DialoAddAttachType dialoAddAttachType = new DialoAddAttachType(this);

    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    /**
     * Fallback center, used when location is off, a permission is missing or no last fix exists.
     */
    private LatLng qazvinLatLang = new LatLng(36.269363, 50.003201);

    boolean gps_enabled = false;
    boolean network_enabled = false;

    public static final int DOC_REQUEST=333;

    private Button btnConfirm;


    private ArrayList<SubjectSuggestModel> subjectList = new ArrayList<>();


    private LatLng selectedLatLng = null;
    /**
     * Starts as "0", the id sent to the server for every place request made before a subject is
     * chosen, including those in onMapReady.
     */
    private String selectedSubjectId = "0";
    private SubjectSuggestModel selectedSubject = null;


    private boolean isFirstTimeGetCenterOfMap = true;
    private int screenHeight;

    private AVLoadingIndicatorView progressBar;

    /**
     * Holds every place received since the last clear; a marker's tag is its index in this list.
     */
    private List<CookieLinkedModel> placesReport = new ArrayList<>();

    private SubjectSuggestModel preSelectedSubject = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookie_map);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // three quarters of the screen height, used for the subject list dialog
        screenHeight =  displaymetrics.heightPixels - (displaymetrics.heightPixels/4) ;

        init();


        // Kept in a field so onDestroy can remove the update registration made just below.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // GPS updates are requested with zero minimum time and distance; onLocationChanged
            // ignores fixes, so the registration matters only for the provider callbacks, where
            // onProviderEnabled recenters the map.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } else {

            // Only fine location is requested here, under LOCATION_PERMISSION_CODE, so
            // onRequestPermissionsResult handles this request too.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }


        // The map arrives later through onMapReady, and the client's onConnected may fire first;
        // getDeviceLocation returns early while mMap is null, so either order works.
        initMap();
        buildGoogleAPIClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the providers on every resume, but gpsDialog is built and shown only once per
        // activity, so later resumes with location still off show no new prompt.
        checkLocationEnabled();
    }

    /**
     * Fetches the subject list once and caches it in subjectList; showSubjectDialog only calls
     * this while that cache is empty.
     */
    private void getSubjectsFromServer() {
        MyProgressDialog.show(this, "چند لحظه صبر کنید ...");
        ApiServices.getShared().getSubjectsSuggestion(this, ApiServices.getQueue(this), new ApiServices.OnGetSubjectSuggestionRecieved() {
            @Override
            public void onGetSubjectSuggestionRecieved(NetErrorModel errorModel, ArrayList<SubjectSuggestModel> subjectSuggestModelArrayList) {
                MyProgressDialog.cancel();
                // A null list shows no dialog and adds nothing, so subjectList stays empty and the
                // next tap on the subject button fetches again.
                if (subjectSuggestModelArrayList != null) {

                    subjectList.addAll(subjectSuggestModelArrayList);

                    // Height is three quarters of the screen, as computed in onCreate.
                    DialogSubjectList2 di = new DialogSubjectList2(CookieMapActivity.this ,subjectList , screenHeight);
                    di.setListener(new DialogSubjectList2.OnsubjectSelectedListener() {
                        @Override
                        public void onSubjectSelected(SubjectSuggestModel subjectSuggestModel) {

                            selectedSubject = subjectSuggestModel;
                            selectedSubjectId = subjectSuggestModel.SubjectId;

                            btnConfirm.setAlpha(1f);

                            selectSubjectBtn.setText(String.format("%s - %s - %s", subjectSuggestModel.SubjectClassName, subjectSuggestModel.SubjectGroupName, subjectSuggestModel.SubjectName));
                            selectSubjectBtn.setCompoundDrawablePadding(8);
                            selectSubjectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit, 0);

                            // The dialog is closed before the map is reset, so places for the new
                            // subject load around the camera's current target instead of moving
                            // it.
                            di.cancel();

                            // Removes the drawn markers, their positions and reports before places
                            // for the newly chosen subject are loaded around the current center.
                            mMap.clear();
                            markerList.clear();
                            placesReport.clear();

                            getPlacesBasedOnSubject(getCenterOfMap() , selectedSubjectId);

                        }
                    });

                    di.show();


                }
            }
        });
    }


    /**
     * The client reports to onConnected or onConnectionFailed on this activity; onDestroy
     * disconnects it.
     */
    private synchronized void buildGoogleAPIClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }


    private void geoLocate() {

        // The text typed in the search box is geocoded; the IME action listener in init calls this
        // method.
        String searchString = editSearch.getText().toString();

        Geocoder geocoder = new Geocoder(this);
        List<Address> list = new ArrayList<>();
        try {
            // Asks for at most one match, and on IOException the log runs and the list stays
            // empty, so the camera does not move.
            list = geocoder.getFromLocationName(searchString, 1);
        } catch (IOException e) {
            Log.d("exception", e.getMessage());
        }

        if (list.size() > 0) {
            Address address = list.get(0);

            Log.d("addressSearch", "getLatitude" + address.getLatitude());
            // A successful search animates the camera there; its places load when it stops.
            moveCamera(new LatLng(address.getLatitude(), address.getLongitude()), DEFAULT_ZOOM);
        }
    }


    public void moveCamera(LatLng latLng, float zoom) {
        Log.d(TAG, "moving the camera to : lat " + latLng.latitude + "lng " + latLng.longitude);
        // Animated, not instant, so the camera-idle listener set in onMapReady fires when the move
        // ends and loads places there after its one-second delay.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }


    /**
     * Clears the map, then centers on the last known fix. If there is no fix, or the location
     * client is not connected yet, it uses the Qazvin point. Both permissions must be granted,
     * otherwise it only asks for them. Before the map is ready it does nothing, and onMapReady
     * centers the map.
     */
    private void getDeviceLocation() {
        if (mMap == null)
            return;
        mMap.clear();
        markerList.clear();
        placesReport.clear();

        double lon;
        double lat;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation is called only while the client is connected; before onConnected
            // this falls to the Qazvin point.
            Location mLastLocation = googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
            if (mLastLocation != null) {
                lon = mLastLocation.getLongitude();
                lat = mLastLocation.getLatitude();

                moveCamera(new LatLng(lat, lon), DEFAULT_ZOOM);

            } else {

                moveCamera(qazvinLatLang, DEFAULT_ZOOM);
            }
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    /**
     * Returns the Qazvin point whenever there is no last fix (the location client not yet
     * connected has none) or a permission is missing. The
     * permission request is asynchronous, so this call still returns the fallback.
     */
    private LatLng getCurrentLocation() {
        double lon;
        double lat;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLastLocation = googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
            if (mLastLocation != null) {
                lon = mLastLocation.getLongitude();
                lat = mLastLocation.getLatitude();

                return new LatLng(lat, lon);
            } else {
                return qazvinLatLang;
            }
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }

        return qazvinLatLang;
    }


    /**
     * Returns true only when the GPS provider is on; a device with only the network provider gets
     * no prompt but still gets false, so onMapReady and the floating button use the fallback path.
     */
    public boolean checkLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // An exception from isProviderEnabled is swallowed, leaving the flag at its previous
            // value, which is false until first set.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {

        }

        if (!gps_enabled && !network_enabled) {
            // The builder is kept in gpsDialog, so this prompt appears at most once per activity
            // instance; the floating button builds its own prompt each time instead.
            if (gpsDialog == null) {
                gpsDialog = new AlertDialog.Builder(this).
                        setMessage("لطفا لوکیشن دستگاه خود را فعال کنید").
                        setPositiveButton("باز کردن لوکیشن", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                                // Set to true as soon as settings are opened, without reading the
                                // provider; the next checkLocationEnabled call overwrites it with
                                // the real state.
                                gps_enabled = true;

                            }
                        }).
                        setNegativeButton("لغو", null);

                gpsDialog.show();
            }
        }


        if (gps_enabled && network_enabled) {

        }

        // Example: GPS off, network on gives gps_enabled false and network_enabled true, so no
        // dialog is shown and the result is false.
        return gps_enabled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the GPS registration from onCreate and the fused client connection from
        // buildGoogleAPIClient.
        locationManager.removeUpdates(this);
        googleApiClient.disconnect();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // With GPS on, getDeviceLocation clears and centers the map, then places are requested
        // around the last fix or the fallback with subject "0".
        if (checkLocationEnabled()) {
            getDeviceLocation();
            getPlacesBasedOnSubject(getCurrentLocation() , "0");
        } else {
            // Without GPS the camera animates to the fallback, and the first load waits one second
            // so getCenterOfMap reads the target after the move.
            moveCamera(qazvinLatLang, DEFAULT_ZOOM);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlacesBasedOnSubject(getCenterOfMap() , "0");
                }
            }, 1000);

        }


        // Each camera stop schedules a load one second later around the center as it is then, with
        // the current subject; results are appended, so panning back and forth keeps adding to
        // placesReport while createMarkers skips positions it has drawn.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPlacesBasedOnSubject(getCenterOfMap() , selectedSubjectId);
                    }
                }, 1000);
            }
        });


    }


    public void initMap() {
        // getMapAsync hands the map to onMapReady on this activity.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    private void init() {

        imgBack = findViewById(R.id.imgBack);
        rootLayout = findViewById(R.id.drawer_layout);
        editSearch = findViewById(R.id.editSearch);
        imgLocation = findViewById(R.id.img_location);
        imgLocation.setOnClickListener(this);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(this);


        progressBar = findViewById(R.id.progressBar_cookie_map_activity);
        btnConfirm = findViewById(R.id.btn_confirm);
        // The confirm button is dimmed until a subject is chosen, but it stays clickable;
        // onBtnConfirmClicked rejects taps without a subject.
        btnConfirm.setAlpha(0.4f);
        btnConfirm.setOnClickListener(this);


        selectSubjectBtn = findViewById(R.id.btn_select_subject_in_toolbar);
        selectSubjectBtn.setOnClickListener(this);


        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, done or any key-down event runs geocoding; returning false lets the
                // editor handle the action as usual as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && (event.getAction() == KeyEvent.ACTION_DOWN
                        || event.getAction() == KeyEvent.KEYCODE_ENTER))) {


                    geoLocate();
                }

                return false;
            }
        });


        // The back icon acts like the system back press.
        imgBack.setOnClickListener(v -> onBackPressed());


    }


    /**
     * Reads the camera target, so mMap must be set; onMapReady is the first place that sets it.
     */
    private LatLng getCenterOfMap() {
        LatLng newLatLng = mMap.getCameraPosition().target;
        Log.i(TAG, "getCenterOfMap: center: " + newLatLng.latitude + " , " + newLatLng.longitude);
        return newLatLng;
    }

    /**
     * Without a subject only a snackbar is shown; otherwise the current map center becomes
     * selectedLatLng before the insert dialog opens.
     */
    private void onBtnConfirmClicked() {
        if (selectedSubject == null) {

            Snackbar.make(rootLayout, "ابتدا موضوع را انتخاب کنید ", Snackbar.LENGTH_SHORT).show();

        } else {
           selectedLatLng = getCenterOfMap();

            showInsertCookieDialog();


        }


    }


    private void showInsertCookieDialog() {




    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.floatingActionButton:

                // Recenters only when GPS is on; getDeviceLocation clears all markers and places
                // first.
                if (checkLocationEnabled()) {
                    getDeviceLocation();
                } else {
                    new AlertDialog.Builder(this).
                            setMessage("لطفا لوکیشن دستگاه خود را فعال کنید").
                            setPositiveButton("باز کردن لوکیشن", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                                    gps_enabled = true;

                                }
                            }).
                            setNegativeButton("لغو", null).
                            show();
                }


                break;

            case R.id.btn_confirm:
                onBtnConfirmClicked();
                break;

            case R.id.btn_select_subject_in_toolbar:
                showSubjectDialog();
                break;
        }

    }


    /**
     * Draws markers only for places added since the last call, starting at markerList.size(); the
     * progress bar shown by getPlacesBasedOnSubject is hidden at the end in every case.
     */
    private void createMarkers() {
        if (placesReport.size() > 0) {

           // Starting at markerList.size() assumes one marker per place. Duplicates leave
           // markerList shorter, so a later call starts lower and revisits a few places, which
           // isMarkerExist skips. Example: 5 distinct, then 5 more with 2 repeats, gives
           // markerList 8; the next batch starts at index 8.
           for (int i = markerList.size() ; i < placesReport.size() ; i++){

                // Coordinates arrive as strings; Double.parseDouble throws NumberFormatException
                // on text that is not a number and NullPointerException on null.
                LatLng loc = new LatLng(Double.parseDouble(placesReport.get(i).getLatitude()), Double.parseDouble(placesReport.get(i).getLongitude()));
                // isMarkerExist also records a new position, so this check both filters and fills
                // markerList.
                if (!isMarkerExist(loc)) {


                    // The tag is the place's index in placesReport, matching the list order until
                    // the next clear.
                    mMap.addMarker(new MarkerOptions()
                            .position(loc)
                            .title(placesReport.get(i).getSubjectName())

                            .icon(BitmapDescriptorFactory.fromBitmap(placesReport.get(i).getSubjectGrIMG())))
                            .setTag(i);
                }

            }

        }

        progressBar.setVisibility(View.GONE);
    }


    /**
     * Positions of markers drawn since the last clear; cleared together with mMap and placesReport
     * so the start index in createMarkers stays in step.
     */
    private List<LatLng> markerList = new ArrayList<>();

    // remembers a new position so the same marker is not added twice
    private boolean isMarkerExist(LatLng latLng) {
        for (LatLng l : markerList) {
            // Compares coordinates with exact double equality in a linear scan, so only positions
            // that parse to identical values count as the same.
            if (latLng.longitude == l.longitude && latLng.latitude == l.latitude) return true;
        }
        // Recorded here, so a caller that checks and gets false must then draw the marker, as
        // createMarkers does.
        markerList.add(latLng);
        return false;
    }

    private void getLatLngAfterStoppingCamera() {
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (!isFirstTimeGetCenterOfMap) {

                    LatLng firstCenter = getCenterOfMap();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LatLng secondCenter = getCenterOfMap();
                            if (firstCenter.latitude == secondCenter.latitude && firstCenter.longitude == secondCenter.longitude) {

                                if (preSelectedSubject == null) {
                                    if (selectedSubject != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        preSelectedSubject = selectedSubject;

                                    }
                                } else {
                                    if (!preSelectedSubject.SubjectId.equals(selectedSubject.SubjectId)) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        preSelectedSubject = selectedSubject;

                                    }
                                }

                            }
                        }
                    }, 2000);
                }

                isFirstTimeGetCenterOfMap = false;


            }
        });
    }


    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onProviderEnabled(String s) {
        // A provider turned on while the activity is registered recenters the map and drops all
        // drawn places.
        getDeviceLocation();

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected, a real last fix may be available, so the map is recentered; before the
        // map is ready this call returns at once.
        getDeviceLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void sendLatLng() {

        Log.d("heyhey", "the map center is: " + mMap.getCameraPosition().target.latitude + "," + mMap.getCameraPosition().target.longitude);
        Log.d("heyhey", "the second map center is: " + getCenterOfMap().latitude + "," + getCenterOfMap().longitude);

    }

    private void showSubjectDialog() {

        // The first tap fetches and shows the list from the response; later taps reuse the cached
        // list.
        if (subjectList.isEmpty()) {
            getSubjectsFromServer();
        } else {

            // The listener here matches the one in getSubjectsFromServer, so a change to subject
            // handling must be made in both.
            DialogSubjectList2 di = new DialogSubjectList2(CookieMapActivity.this ,subjectList , screenHeight);

            di.setListener(new DialogSubjectList2.OnsubjectSelectedListener() {
                @Override
                public void onSubjectSelected(SubjectSuggestModel subjectSuggestModel) {

                    selectedSubject = subjectSuggestModel;
                    selectedSubjectId = subjectSuggestModel.SubjectId;

                    btnConfirm.setAlpha(1f);

                    selectSubjectBtn.setText(String.format("%s - %s - %s", subjectSuggestModel.SubjectClassName, subjectSuggestModel.SubjectGroupName, subjectSuggestModel.SubjectName));
                    selectSubjectBtn.setCompoundDrawablePadding(8);
                    selectSubjectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit, 0);

                    di.cancel();

                    mMap.clear();
                    markerList.clear();
                    placesReport.clear();

                    getPlacesBasedOnSubject(getCenterOfMap() , selectedSubjectId);

                }
            });

            di.show();

        }
    }

    /**
     * Shows the progress bar, which is hidden either in createMarkers or on an empty response.
     * Results are appended to placesReport, never replacing earlier ones. Calls go through the
     * app's one Volley queue.
     */
    private void getPlacesBasedOnSubject(LatLng latLng, String selectedSubjectId) {


        // Every request shows the progress bar; createMarkers or the empty-response branch hides
        // it.
        progressBar.setVisibility(View.VISIBLE);

        Log.i(TAG, "getPlacesBasedOnSubject: " + latLng.latitude + " / " + latLng.longitude + " / krj: " + qazvinLatLang.latitude + " , " + qazvinLatLang.longitude);



        // The subject id is passed as a parameter, not read from the field, so onMapReady can
        // force "0" before any subject is chosen.
        ApiServices.getShared().getPlacesFromServer(this, ApiServices.getQueue(this), latLng, selectedSubjectId, new ApiServices.OnPlacesReceived() {
            @Override
            public void onPlacesReceived(List<CookieLinkedModel> cookieLinkedModels) {
               Log.i("==>", "onPlacesReceived: " + cookieLinkedModels.size());
                if (cookieLinkedModels.size() > 0) {

                    // placesReport is created at construction and only cleared elsewhere, so this
                    // rebuild only runs if the field was set to null.
                    if(placesReport == null){
                        placesReport = new ArrayList<>();
                    }

                    // Appended, never replaced, so createMarkers sees earlier places as well and
                    // relies on its start index to draw only the new ones.
                    placesReport.addAll(cookieLinkedModels);
                    createMarkers();

                }else{
                    // An empty result leaves existing markers and places as they are.
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * Builds a dialog showing the tracking number of an inserted item, with one button to close it
     * and one to copy the number.
     */
    private void showCookieTrackingDialog(CookieInsertResponseModel insertedCookie) {
        View dialogView = (LayoutInflater.from(this)).inflate(R.layout.dialog_cookie_insert_successfully , null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Button cancelDialog = dialogView.findViewById(R.id.btn_cancel);
        Button copyBtn = dialogView.findViewById(R.id.btn_copy);
        TextView tvContent =  dialogView.findViewById(R.id.tvContent);

        dialog.setView(dialogView);
        // Shown before the text and listeners are set; the views already belong to the dialog, so
        // those later calls still apply.
        dialog.show();

        tvContent.setText("پیام شما با موفقت ثبت شد\n کد پیگیری: " + insertedCookie.getCookieTrackingNo());

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData;
                // Appending "" turns the tracking number into a string for the clip, whatever its
                // type.
                clipData = ClipData.newPlainText("کد پیگیری", insertedCookie.getCookieTrackingNo() + "");
                clipboardManager.setPrimaryClip(clipData);

                // Closes the tracking dialog after copying and confirms with a notification
                // dialog.
                new NotifDialog(CookieMapActivity.this).setMessage("کد پیگیری کپی شد").setType(NotifDialog.SUCCESS).show();
                dialog.cancel();

            }
        });
    }

    private void showAddAttachDialog() {


        // A finished recording is wrapped as a sound file for dialoAddCookie, then the attach-type
        // dialog closes; dialoAddCookie is dereferenced here without the null check
        // onActivityResult uses.
        dialoAddAttachType.setListener(new DialoAddAttachType.DialofAddAttachmentCallback() {
            @Override
            public void onRecordFinished(String path) {


                dialoAddCookie.addFile(new InternalFileModel(new File(path), InternalFileModel.FileType.sound));
                dialoAddAttachType.dialog.cancel();
            }
        });

        dialoAddAttachType.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Crop results come second in the image chain: the picker's result, handled below under
        // 42141, starts the cropper, and this branch compresses the cropped image and adds it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();


                // Without an open add dialog there is nowhere to put the file, so the image is
                // ignored and no progress dialog appears.
                if(dialoAddCookie!=null){


                    MyProgressDialog.show(this,"لطفا صبر کنید ...");
                    // Compression runs asynchronously; the progress dialog stays up until
                    // onComplete, which cancels it, adds the output file and closes the
                    // attach-type dialog.
                    CompressMediaAsync compress=new CompressMediaAsync(this,resultUri, MyMediaType.IMAGE);
                    compress.setListener(new CompressMediaAsync.CompressMediaListener() {
                        @Override
                        public void onComplete(CompressMediaResult result) {
                            MyProgressDialog.cancel();
                            dialoAddCookie.addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.image));
                            dialoAddAttachType.dialog.cancel();
                        }
                    });
                    compress.compress();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }

        // The result of request 42141 carries a list of paths under EXTRA_IMAGE_PATH; only the
        // first one is used.
        if (requestCode == 42141) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> filePaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");

                // An empty first path means nothing was chosen, so no crop starts.
                if(!filePaths.get(0).equals("")){

                    if(dialoAddCookie!=null){
                        // Starting the cropper here leads back into this method with
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(Uri.fromFile(new File(filePaths.get(0)))).start(this);

                    }

                }

            }
        }

        // Picked videos skip cropping and go straight to compression, then into dialoAddCookie as
        // video files.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> filePaths = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);

                Log.i("==>", "onActivityResult: path: " + filePaths.get(0));
                // As with images, only the first path is used and an empty one is ignored.
                if (!filePaths.get(0).equals("")) {

                    if(dialoAddCookie!=null){
                        MyProgressDialog.show(this,"لطفا صبر کنید ...");
                        // The file is added from the output path in onComplete; the success flag
                        // is only logged.
                        CompressMediaAsync compress=new CompressMediaAsync(this,Uri.fromFile(new File(filePaths.get(0))), MyMediaType.VIDEO);
                        compress.setListener(new CompressMediaAsync.CompressMediaListener() {
                            @Override
                            public void onComplete(CompressMediaResult result) {
                                Log.i("==>", "onComplete: " + result.isComressionSuccessfull());
                               MyProgressDialog.cancel();
                                dialoAddCookie.addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.video));
                                dialoAddAttachType.dialog.cancel();
                            }
                        });
                        compress.compress();
                    }

                }

            }
        }

        // Documents come back as a content Uri and are turned into a File by FileHandler.from
        // before being added.
        if (requestCode == DOC_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    // On IOException the stack trace is printed, nothing is added and the
                    // attach-type dialog stays open.
                    File myFile = FileHandler.from(this, uri);
                    Log.i("==>", "onActivityResult: " + myFile.getAbsolutePath());
                    dialoAddCookie.addFile(new InternalFileModel(myFile, InternalFileModel.FileType.document));
                    dialoAddAttachType.dialog.cancel();

                } catch (final IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request paths in this class use LOCATION_PERMISSION_CODE, so one check covers the
        // fine-only request from onCreate and the fine-plus-coarse requests from the location
        // helpers.
        if (requestCode == LOCATION_PERMISSION_CODE) {

            // Rechecks the actual permission state instead of reading grantResults; when both are
            // held, the map is recentered, and the GPS registration from onCreate is not retried
            // here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                getDeviceLocation();
            }
        }
    }
}
