/*
 * Shows a map that starts at a fixed point near Qazvin and lets the user report and confirm
 * place-based items for a chosen subject. After fine-location permission is granted, fused
 * location updates place a single user marker. Once a subject is picked from a server list, each
 * end of a camera move fetches reports around the map centre; they are appended to placesReport
 * and drawn as markers whose description holds the report's index. Tapping such a marker opens a
 * confirm step and then a comment form that posts to the server. The confirm button opens an add
 * dialog at the map centre, and attachments returned through onActivityResult are compressed and
 * handed to that dialog.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.carto.styles.AnimationStyle;
import com.carto.styles.AnimationStyleBuilder;
import com.carto.styles.AnimationType;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.internal.utils.BitmapUtils;
import org.neshan.mapsdk.model.Marker;
import org.neshan.servicessdk.search.NeshanSearch;
import org.neshan.servicessdk.search.model.Item;
import org.neshan.servicessdk.search.model.NeshanSearchResult;

import zalnetia.com.qazvin.Activities.DialoAddAttachType;
import zalnetia.com.qazvin.Activities.Entity.MyMediaType;
import zalnetia.com.qazvin.Activities.Video.CompressMediaAsync;
import zalnetia.com.qazvin.Activities.Video.CompressMediaResult;
import zalnetia.com.qazvin.Adapters.SearchMapAdapter;
import zalnetia.com.qazvin.Models.CookieLinkedModel;
import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.MyProgressDialog;
import zalnetia.com.qazvin.Views.NotifDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own clicks: onClick dispatches on view id for the confirm button, the floating
 * button and the subject button.
 */
public class CookieNeshanMapActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code that onActivityResult matches to treat the returned Uri as a document
     * attachment.
     */
    public static final int DOC_REQUEST = 333;
    /**
     * Both intervals are 1000 ms, so the requested rate and the fastest accepted rate match at
     * about one fix per second.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Passed to startResolutionForResult when location settings need changing; the user's answer
     * comes back under this code in onActivityResult.
     */
    final int REQUEST_CODE = 123;
    private AlertDialog.Builder gpsDialog;
    /**
     * Holds the most recently opened add dialog, which every attachment result targets. The image,
     * camera and video branches of onActivityResult skip their result while it is null.
     */
    private DialoAddCookie dialoAddCookie = null;
    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    /**
     * Set to false in initLocation, true when permission is granted, and false again when the
     * settings-change dialog is cancelled.
     */
    private Boolean mRequestingLocationUpdates;
    private String lastUpdateTime;
    /**
     * Last fix from the location callback. It is null until the first fix arrives, and
     * onLocationChange and focusOnUserLocation do nothing while it is null.
     */
    private Location userLocation;
    /**
     * Built once with the activity and reused; its dialog is cancelled after each attachment is
     * added, returning the user to the add dialog.
     */
    DialoAddAttachType dialoAddAttachType = new DialoAddAttachType(this);

    public static final String TAG = "Neshan_debug";
    public static final int LOCATION_PERMISSION_CODE = 1234;
    // map Camera Target Position
    private LatLng qazvinLatLang = new LatLng(36.269363, 50.003201);
    private FloatingActionButton floatingActionButton;
    private LinearLayout rootLayout;
    /**
     * Three quarters of the display height, passed to DialogSubjectList2 as its height.
     */
    private int screenHeight;
    // views
    private AVLoadingIndicatorView progressBar;
    private ImageView imgLocation;
    private Button btnConfirm;
    private EditText editSearch;
    private ImageView imgSearchMap, imgBack;
    private EditText edtSearchMap;
    private Button selectSubjectBtn;
    private RecyclerView rvSearchMapResult;
    /**
     * Popup of search results, replaced by a new one on every successful search response.
     */
    private PopupWindow window;
    private ProgressBar progressSearch;

    // Neshan Marker
    private List<LatLng> markerList = new ArrayList<>();
    // GPS
    boolean gps_enabled = false;
    boolean network_enabled = false;
    private SupportMapFragment mapFragment;
    private ProgressDialog progressDialog;

    /**
     * Set by the agree or decline choice in the confirm dialog just before the comment form shows,
     * then sent with confirmCookie.
     */
    private boolean isAgreed;


    private ArrayList<SubjectSuggestModel> subjectList = new ArrayList<>();


    // Neshan map
    private MapView map;
    /**
     * The user's own marker. At most one exists, because addUserMarker removes the previous one
     * before adding the new one.
     */
    private Marker marker;

    // Map Variables
    private LatLng selectedLatLng = null;
    /**
     * Starts as "0", and that value is what getPlacesFromServer receives for camera moves made
     * before any subject is chosen.
     */
    private String selectedSubjectId = "0";
    /**
     * Stays null until a subject is picked; while null, onBtnConfirmClicked shows a snackbar and
     * opens nothing.
     */
    private SubjectSuggestModel selectedSubject = null;
    private boolean isFirstTimeGetCenterOfMap = true;

    // Dialog
    private DialogSubjectList2 di;


    /**
     * The order matters: initLocation must build the settings client and requests before
     * startReceivingLocationUpdates, because the permission-grant callback calls
     * startLocationUpdates, which uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookie_neshan_map);

        // get screen height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // For example, a 2000 px tall display gives 2000 - 500 = 1500.
        screenHeight = height - height / 4;

        // init Views
        initViews();
        initLocation();
        startReceivingLocationUpdates();
    }

    /**
     * Pairs with onPause, which removes the location callback, so updates run only while the
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Updates are asked for only once location is granted; the grant itself starts them too.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops fixes and marker redraws while paused; onResume requests
        // them again.
        stopLocationUpdates();
    }

    /**
     * Binds views, registers click handlers, wires map and search listeners, and jumps the camera
     * to the start point.
     */
    private void initViews() {
        progressSearch = findViewById(R.id.progressSearch);
        imgSearchMap = findViewById(R.id.imgSearchMap);
        edtSearchMap = findViewById(R.id.edtSearchMap);
        imgBack = findViewById(R.id.imgBack);
        rootLayout = findViewById(R.id.drawer_layout);
        editSearch = findViewById(R.id.editSearch);
        imgLocation = findViewById(R.id.img_location);
        imgLocation.setOnClickListener(this);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar_cookie_map_activity);
        btnConfirm = findViewById(R.id.btn_confirm);
        // The dimmed alpha is only visual: clicks still reach onBtnConfirmClicked, which refuses
        // while no subject is set. The alpha goes to 1.0 when a subject is chosen.
        btnConfirm.setAlpha(0.4f);
        btnConfirm.setOnClickListener(this);

        selectSubjectBtn = findViewById(R.id.btn_select_subject_in_toolbar);
        selectSubjectBtn.setOnClickListener(this);


        map = findViewById(R.id.map);
        // Every finished camera move, including those from search and focus, refetches places
        // around the new centre for the current subject. Results are appended, and isMarkerExist
        // keeps positions that are already drawn from being drawn again.
        map.setOnCameraMoveFinishedListener(new MapView.OnCameraMoveFinishedListener() {
            @Override
            public void onCameraMoveFinished(int i) {
                // Runs the fetch on the UI thread, where the progress bar and the map are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getPlacesBasedOnSubject(getCenterOfMap(), selectedSubjectId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // getPlacesBasedOnSubject shows the spinner before calling the server,
                            // so a throw here would otherwise leave it visible.
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        // init map
        try {
            // A duration of 0 jumps the camera at once; the zoom to 15 then animates over 0.25 s.
            map.moveCamera(qazvinLatLang, 0);
            map.setZoom(15, 0.25f);

        } catch (Exception e) {
            e.printStackTrace();
        }


        imgBack.setOnClickListener(view -> onBackPressed());


        // A search needs at least three characters; shorter input is ignored without feedback.
        imgSearchMap.setOnClickListener(v -> {
            if (edtSearchMap.getText().length() > 2) {
                handleSearchMap(edtSearchMap.getText().toString());
            }
        });
        // Returning true consumes the keyboard's search action even when the text is too short;
        // any other action returns false and gets default handling.
        edtSearchMap.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (edtSearchMap.getText().length() > 2) {
                    handleSearchMap(edtSearchMap.getText().toString());
                }
                return true;
            }
            return false;
        });

        // setting on marker click listener
        map.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
            @Override
            public void OnMarkerClicked(Marker marker) {
                String description = marker.getDescription();
                // The user's own marker has no description and stands for no report.
                if (description == null)
                    return;
                // The description was set to the report's index in placesReport by createMarkers,
                // so parseInt recovers that index.
                int index = Integer.parseInt(description);
                Log.i(TAG, "OnMarkerClicked: !!!!!!!!!!!!!! " + index);
                showCommentDialog(index);


            }
        });


    }

    /**
     * Swaps the search icon for a spinner, queries places matching the term near the start point,
     * and lists the hits in a popup under the search field. Choosing a hit moves the camera there.
     */
    private void handleSearchMap(String value) {

        searchButton(true);

        NeshanSearch search = new NeshanSearch.Builder("YOUR_NESHAN_API_KEY")
                .setLocation(qazvinLatLang)
                .setTerm(value)
                .build();
        search.call(new Callback<NeshanSearchResult>() {
            @Override
            public void onResponse(Call<NeshanSearchResult> call, Response<NeshanSearchResult> response) {
                // The spinner is restored in both onResponse and onFailure. An unsuccessful
                // response shows no popup and no message.
                searchButton(false);
                if (response.isSuccessful()) {

                    NeshanSearchResult neshanSearchResult = response.body();
                    try {
                        View view = getLayoutInflater().inflate(R.layout.search_map_results_layout, null);
                        rvSearchMapResult = view.findViewById(R.id.rvSearchMapResult);
                        rvSearchMapResult.setLayoutManager(new LinearLayoutManager(CookieNeshanMapActivity.this));

                        // The popup is as wide as the search field's measured width, and the last
                        // argument makes it focusable.
                        window = new PopupWindow(view,
                                edtSearchMap.getMeasuredWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);

                        window.setBackgroundDrawable(ContextCompat.getDrawable(CookieNeshanMapActivity.this, R.drawable.bg_card));
                        window.setElevation(10F);

                        SearchMapAdapter adapter = new SearchMapAdapter(neshanSearchResult.getItems(), CookieNeshanMapActivity.this);
                        rvSearchMapResult.setAdapter(adapter);
                        adapter.setOnItemSelectListener(new SearchMapAdapter.OnItemSelectListener() {
                            @Override
                            public void onSelected(Item item) {
                                window.dismiss();

                                // This local shadows the field of the same name, which keeps the
                                // point captured by the confirm button and is left unchanged here.
                                LatLng selectedLatLng = new LatLng(item.getLocation().getLatitude(), item.getLocation().getLongitude());
                                // Moving the camera fires onCameraMoveFinished, which loads
                                // reports around the chosen place for the current subject.
                                map.moveCamera(selectedLatLng, 0);
                                map.setZoom(16f, 0.25f);
                            }
                        });

                        if (window.isShowing()) {
                            window.update();
                        } else {
                            // The dropdown is shown below the search field, aligned with
                            // Gravity.RIGHT.
                            window.showAsDropDown(edtSearchMap, 0, 0, Gravity.RIGHT);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(Call<NeshanSearchResult> call, Throwable t) {
                searchButton(false);
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Prepares everything for location updates without starting them: the fused client, the
     * settings client, the callback, and a high-accuracy request wrapped in a settings request.
     */
    private void initLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // location is received
                userLocation = locationResult.getLastLocation();
                // The formatted time is only stored here.
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                // Each fix redraws the user marker at the new position.
                onLocationChange();

            }
        };

        mRequestingLocationUpdates = false;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // Built once and reused by every call to startLocationUpdates.
        locationSettingsRequest = builder.build();
    }

    /**
     * Called once permission is granted, and from onResume after that. Either way, the settings
     * check runs before updates are requested.
     */
    private void startLocationUpdates() {
        //Initialize location setting request
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(
                        this,
                        new OnSuccessListener<LocationSettingsResponse>() {
                            @SuppressLint("MissingPermission")
                            @Override
                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                Log.i(TAG, "All location settings are satisfied.");

                                // The listeners are registered with the activity, so they run on
                                // the main thread and Looper.myLooper() is the main looper; fixes
                                // are delivered there.
                                fusedLocationClient.requestLocationUpdates(
                                        locationRequest,
                                        locationCallback,
                                        Looper.myLooper());

                                // Redraws the marker from any fix already held, without waiting
                                // for the next one; before the first fix this does nothing.
                                onLocationChange();
                            }
                        })
                .addOnFailureListener(
                        this,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // RESOLUTION_REQUIRED opens the system dialog,
                                // SETTINGS_CHANGE_UNAVAILABLE only logs, and any other code passes
                                // through the switch with no action.
                                int statusCode = ((ApiException) e).getStatusCode();
                                switch (statusCode) {
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        Log.i(
                                                TAG,
                                                "Location settings are not satisfied. Attempting to upgrade location settings ");
                                        try {
                                            // Show the dialog by calling startResolutionForResult(), and check the
                                            // result in onActivityResult().
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            rae.startResolutionForResult(CookieNeshanMapActivity.this, REQUEST_CODE);
                                        } catch (IntentSender.SendIntentException sie) {
                                            Log.i(TAG, "PendingIntent unable to execute request.");
                                        }
                                        break;
                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        Log.e(
                                                TAG,
                                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                }

                                // Even when the settings check fails, the marker is refreshed from
                                // any fix received earlier.
                                onLocationChange();
                            }
                        });
    }

    /**
     * Removal is asynchronous; the completion listener only logs.
     */
    public void stopLocationUpdates() {
        fusedLocationClient
                .removeLocationUpdates(locationCallback)
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.i(TAG, "onComplete: Location updates stopped!");
                            }
                        });
    }


    /**
     * Asks for fine location through Dexter. A grant starts updates at once. A denial starts
     * nothing, and onResume also skips updates while the permission is missing.
     */
    public void startReceivingLocationUpdates() {
        //Request permission
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        mRequestingLocationUpdates = true;
                        startLocationUpdates();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        permissionDeniedResponse.isPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Lets the system permission dialog continue without showing a rationale
                        // of its own.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();


    }


    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCALE_SETTINGS");
        Uri uri = Uri.fromParts("package", "zalnetia.com.qazvin", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Dispatches on the request code: the location-settings answer, a cropped image, a camera
     * image, a picked video, or a document. Media results are compressed asynchronously behind a
     * blocking progress dialog, then added to the open add dialog, and the attachment chooser is
     * closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e(TAG, "User chose not to make required location settings changes.");
                        // Declining the settings change leaves location updates unstarted until
                        // the next check in onResume.
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
            // A cropped image arrives as a Uri and is compressed with the IMAGE type before it is
            // attached.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    if (dialoAddCookie != null) {
                        MyProgressDialog.show(this, "لطفا صبر کنید ...");

                        CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, resultUri, MyMediaType.IMAGE);
                        compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                            @Override
                            public void onComplete(CompressMediaResult result) {
                                // The progress dialog is closed before the file is added, so a
                                // failure in addFile does not leave it open.
                                MyProgressDialog.cancel();
                                dialoAddCookie.addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.image));
                                dialoAddAttachType.dialog.cancel();

                            }
                        });
                        compressMediaAsync.compress();

                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();

                }
            }
            break;


            // CAMERA_REQUEST returns the chosen image as a Uri in data. It is compressed like a
            // cropped image.
            case DialoAddAttachType.CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The chosen image comes back as the Uri in data.
                    final Uri imageUri = data.getData();
                    Log.i(TAG, "onActivityResultForImage: " + imageUri);
                    try {
                        if (dialoAddCookie != null) {
                            // A null Uri is skipped without any message.
                            if (imageUri != null) {
                                MyProgressDialog.show(this, "لطفا صبر کنید ...");

                                CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, imageUri, MyMediaType.IMAGE);
                                compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                                    @Override
                                    public void onComplete(CompressMediaResult result) {
                                        MyProgressDialog.cancel();
                                        dialoAddCookie.addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.image));
                                        dialoAddAttachType.dialog.cancel();

                                    }
                                });
                                compressMediaAsync.compress();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyProgressDialog.cancel();
                    }

                }

                break;
            case VideoPicker.VIDEO_PICKER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    // Only the first path in the returned list is used.
                    String videoPath = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH).get(0);

                    // An empty path, or no open add dialog, skips the video.
                    if (!videoPath.equals("") && dialoAddCookie != null) {
                        try {
                            MyProgressDialog.show(this, "لطفا صبر کنید ...");
                            CompressMediaAsync compressMediaAsync = new CompressMediaAsync(this, Uri.fromFile(new File(videoPath)), MyMediaType.VIDEO);
                            compressMediaAsync.setListener(new CompressMediaAsync.CompressMediaListener() {
                                @Override
                                public void onComplete(CompressMediaResult result) {
                                    // The compression success flag is only logged here.
                                    Log.i("==>", "onComplete: " + result.isComressionSuccessfull());
                                    MyProgressDialog.cancel();
                                    dialoAddCookie.addFile(new InternalFileModel(new File(result.getOutputPath()), InternalFileModel.FileType.video));
                                    dialoAddAttachType.dialog.cancel();

                                }
                            });
                            compressMediaAsync.compress();

                        } catch (Exception e) {
                            e.printStackTrace();
                            MyProgressDialog.cancel();
                        }

                    }
                }
                break;

            case DOC_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {

                        // FileHandler.from turns the returned Uri into a File. Documents are
                        // attached as they come, without compression.
                        File inputFile = FileHandler.from(this, data.getData());
                        Log.i("==>", "onActivityResult: " + inputFile.getAbsolutePath());
                        dialoAddCookie.addFile(new InternalFileModel(inputFile, InternalFileModel.FileType.document));
                        dialoAddAttachType.dialog.cancel();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }


    /**
     * Called from the location callback and after each settings check; both pass through here, so
     * the null check covers the time before the first fix.
     */
    private void onLocationChange() {
        if (userLocation != null)
            addUserMarker(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
    }

    // add user marker
    private void addUserMarker(LatLng loc) {
        // Removing the old marker before adding the new one keeps a single user marker on the map.
        if (marker != null) {
            map.removeMarker(marker);
        }

        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        markStCr.setSize(30f);

        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker);
        markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
        MarkerStyle markSt = markStCr.buildStyle();
        marker = new Marker(loc, markSt);

        map.addMarker(marker);
    }


    // focus on user location
    public void focusOnUserLocation(View view) {
        if (userLocation != null) {
            LatLng userLocationNeshanLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            map.moveCamera(userLocationNeshanLatLng, 0);
            map.setZoom(16, 0.25f);
        }
    }

    // create marker over the map
    private void createMarkers() {
        // Draws markers only for reports not yet considered, then hides the spinner whether or not
        // anything was drawn.
        if (placesReport.size() > 0) {

            // Starts at the count of remembered positions, not at zero. Reports whose index is
            // below markerList.size() are not checked again. Both lists grow by appending and are
            // emptied together when the subject changes, so markers already on the map are not
            // redrawn for them.
            for (int i = markerList.size(); i < placesReport.size(); i++) {
                // Coordinates arrive as strings; a non-numeric value makes parseDouble throw
                // NumberFormatException.
                double lat = Double.parseDouble(placesReport.get(i).getLatitude());
                double lng = Double.parseDouble(placesReport.get(i).getLongitude());

                LatLng latLng = new LatLng(lat, lng);
                // Example: markerList holds 3 and a fetch grows placesReport from 3 to 5, so i
                // runs 3 and 4. If report 4 repeats a drawn position, markerList grows only to 4,
                // and the next fetch starts again at index 4.
                if (!isMarkerExist(latLng)) {

                    Marker newMarker = createMarker(latLng, i);

                    newMarker.setTitle(placesReport.get(i).getAddress());


                    // The click listener turns this index back into a report; it stays valid only
                    // while placesReport keeps its order.
                    newMarker.setDescription(String.valueOf(i));

                    map.addMarker(newMarker);


                }
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs in two steps. A DialogConfirmCookie for the report's cookie id comes first. Its agree
     * or decline choice sets isAgreed and shows the comment form, whose submit posts isAgreed, the
     * cookie id and the comment text.
     */
    private void showCommentDialog(int i) {

        try {
            runOnUiThread(() -> {


                DialogConfirmCookie dialogConfirmCookie = new DialogConfirmCookie(CookieNeshanMapActivity.this, placesReport.get(i).getCookieId());
                View view = getLayoutInflater().inflate(R.layout.comment_confirm_dialog, null);
                // Created now but shown only from the agree or decline callbacks below.
                final AlertDialog dialog = new AlertDialog.Builder(CookieNeshanMapActivity.this).setView(view).create();
                EditText edtComment = view.findViewById(R.id.edtComment);
                AppCompatButton btnSubmit = view.findViewById(R.id.btnSubmit);

                try {
                    btnSubmit.setOnClickListener(v -> {
                        // Inside a lambda, this still means the activity.
                        MyProgressDialog.show(this, "در حال ارسال اطلاعات ...");
                        ApiServices.getShared().confirmCookie(this, ApiServices.getQueue(this), isAgreed, placesReport.get(i).getCookieId(), edtComment.getText().toString(), new ApiServices.OnConfirmResponseReceived() {
                            @Override
                            public void onReceived(String message, NetErrorModel netErrorModel) {
                                MyProgressDialog.cancel();
                                dialog.dismiss();
                                // Closes the progress dialog, the comment form and the confirm
                                // dialog whether the call succeeded or failed.
                                dialogConfirmCookie.endProcess();

                                if (netErrorModel != null) {
                                    new NotifDialog(CookieNeshanMapActivity.this)
                                            .setMessage(netErrorModel.getMessage())
                                            .setType(NotifDialog.INFO)
                                            .show();
                                } else {
                                    // Marks the report as commented in memory only, and only on
                                    // success.
                                    placesReport.get(i).setCommentSubmit(true);
                                    new NotifDialog(CookieNeshanMapActivity.this)
                                            .setMessage(message)
                                            .setType(NotifDialog.SUCCESS)
                                            .show();
                                }

                            }
                        });
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "run: " + e.getMessage() + " / " + dialog);

                }


                // The callback is set before show so the first click is handled.
                dialogConfirmCookie.callBack = new DialogConfirmCookie.OnConfirmCookieDialogClick() {
                    @Override
                    public void onAgreeClick() {
                        isAgreed = true;
                        dialog.show();
                    }

                    @Override
                    public void onDeclineClick() {
                        isAgreed = false;
                        dialog.show();
                    }
                };
                dialogConfirmCookie.show();

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "OnMarkerClicked: " + e.getMessage());
        }
    }


    /**
     * Builds a marker with fade and spring size animations of 0.5 s in and out. A report that
     * carries a subject group image uses it at size 100; otherwise the ic_map_marker vector is
     * drawn at size 50.
     */
    private Marker createMarker(LatLng latLng, int i) {
        AnimationStyleBuilder animationStyleBuilder = new AnimationStyleBuilder();
        animationStyleBuilder.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animationStyleBuilder.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animationStyleBuilder.setPhaseInDuration(0.5f);
        animationStyleBuilder.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animationStyleBuilder.buildStyle();

// this is to create our marker with pre-defined animation
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();

        if (placesReport.get(i).getSubjectGrIMG() != null) {

            markStCr.setSize(100f);

            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(placesReport.get(i).getSubjectGrIMG()));
        } else {
            try {
                markStCr.setSize(50f);

                Drawable vectorDrawable = ContextCompat.getDrawable(CookieNeshanMapActivity.this, R.drawable.ic_map_marker);

                // A vector drawable must be drawn onto a Canvas to produce a Bitmap; the bitmap
                // takes the drawable's intrinsic size.
                Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorDrawable.draw(canvas);


                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(bitmap));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        markStCr.setAnimationStyle(animSt);
        MarkerStyle markSt = markStCr.buildStyle();

// this is to create our marker
        return new Marker(latLng, markSt);
    }

// verify that marker exist, otherwise remember its position

    private boolean isMarkerExist(LatLng currentLatLng) {
        for (LatLng latLng : markerList) {
            if (currentLatLng.getLongitude() == latLng.getLongitude() && currentLatLng.getLatitude() == latLng.getLatitude()) {
                return true;
            }
        }

        markerList.add(currentLatLng);
        return false;
    }

    /**
     * The camera target is the point under the screen centre, which serves as both the fetch
     * centre and the location of a new report.
     */
    private LatLng getCenterOfMap() {
        LatLng latLng = map.getCameraTargetPosition();
        Log.i("center_map", "getCenterOfMap: center: " + latLng.getLatitude() + " , " + latLng.getLongitude());

        return latLng;
    }

    // button confirm clicked
    private void onBtnConfirmClicked() {
        if (selectedSubject == null) {
            Snackbar.make(rootLayout, "ابتدا موضوع را انتخاب کنید ", Snackbar.LENGTH_SHORT).show();
            return;
        }
        selectedLatLng = getCenterOfMap();
        showInsertCookieDialog();
    }

    /**
     * Asks the server for a fresh subject list on every open instead of reusing the last one.
     */
    private void showSubjectDialog() {
        getSubjectsFromServer();

    }

    private void getSubjectsFromServer() {
        MyProgressDialog.show(this, "چند لحظه صبر کنید ...");
        ApiServices.getShared().getSubjectsSuggestion(this, ApiServices.getQueue(this), new ApiServices.OnGetSubjectSuggestionRecieved() {
            @Override
            public void onGetSubjectSuggestionRecieved(NetErrorModel error, ArrayList<SubjectSuggestModel> subjectSuggestModels) {
                // The progress dialog closes first; when the list is null, nothing is shown.
                MyProgressDialog.cancel();
                if (subjectSuggestModels != null) {
                    // subjectList holds this answer's suggestions alone when the dialog is built.
                    subjectList.clear();
                    subjectList.addAll(subjectSuggestModels);
                    // A new dialog is built for every answer, replacing the one held in di.
                    di = new DialogSubjectList2(CookieNeshanMapActivity.this, subjectList, screenHeight);
                    di.setListener(new DialogSubjectList2.OnsubjectSelectedListener() {
                        @Override
                        public void onSubjectSelected(SubjectSuggestModel selectedSubject) {
                            try {

                                CookieNeshanMapActivity.this.selectedSubject = selectedSubject;
                                selectedSubjectId = selectedSubject.SubjectId;
                                btnConfirm.setAlpha(1.0f);
                                // For example, a class "A", group "B" and name "C" show as "A - B
                                // - C", with an edit icon on the right.
                                selectSubjectBtn.setText(String.format("%s - %s - %s", selectedSubject.SubjectClassName, selectedSubject.SubjectGroupName, selectedSubject.SubjectName));
                                selectSubjectBtn.setCompoundDrawablePadding(8);
                                selectSubjectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit, 0);
                                di.cancel();
                                // Clears the drawn markers, the remembered positions and the
                                // reports before reloading, so places for the new subject are drawn
                                // from a clean map.
                                map.clearMarkers();
                                markerList.clear();
                                placesReport.clear();
                                getPlacesBasedOnSubject(getCenterOfMap(), selectedSubjectId);

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    });

                    // Guards against showing the dialog twice.
                    if (!di.isShown()) {
                        di.show();
                    }

                }
            }
        });
    }


    /**
     * Grows by appending, and is emptied with the markers when the subject changes. The index of a
     * report must stay stable while its marker shows, because markers refer to reports by that index.
     */
    private List<CookieLinkedModel> placesReport = new ArrayList<>();
    private SubjectSuggestModel preSelectedSubject = null;


    /**
     * Shows the spinner, converts the point to the LatLng type the API expects, and asks for
     * places around it for the subject. A non-empty answer is appended and drawn; an empty one
     * only hides the spinner.
     */
    private void getPlacesBasedOnSubject(LatLng latLng, String subjectId) {

        progressBar.setVisibility(View.VISIBLE);

        ApiServices.getShared().getPlacesFromServer(this, ApiServices.getQueue(this), new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()),
                subjectId, new ApiServices.OnPlacesReceived() {
                    @Override
                    public void onPlacesReceived(List<CookieLinkedModel> cookieLinkedModels) {
                        Log.i("==>", "onPlacesReceived: " + cookieLinkedModels.size());

                        if (cookieLinkedModels.size() > 0) {
                            if (placesReport == null) placesReport = new ArrayList<>();
                            // Appends, so fetching the same area twice stores its reports twice;
                            // isMarkerExist keeps the second copy from being drawn.
                            placesReport.addAll(cookieLinkedModels);
                            createMarkers();
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });
    }

    // show insert cookie dialog
    private void showInsertCookieDialog() {
        dialoAddCookie = new DialoAddCookie(this, selectedLatLng, selectedSubject, 0);
        dialoAddCookie.setListener(new DialoAddCookie.DialofAddAttachmentCallback() {
            @Override
            public void onAddAttachmentClicked() {
                showAddAttachDialog();
            }

            @Override
            public void onAddCookiePricessEnded(CookieInsertResponseModel cookieInsertResponseModel) {
                showCookieTrackingDialog(cookieInsertResponseModel);
            }
        });
        dialoAddCookie.show();
    }

    /**
     * Shows the tracking number of a new report; Copy puts it on the clipboard as plain text,
     * shows a notice and closes the dialog.
     */
    private void showCookieTrackingDialog(CookieInsertResponseModel cookieInsertResponseModel) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cookie_insert_successfully, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();

        Button btnCancel, btnCopy;
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCopy = view.findViewById(R.id.btn_copy);

        TextView tvContent = view.findViewById(R.id.tvContent);
        dialog.setView(view);
        // The view is set and the dialog shown before the text is filled in; the text still
        // appears because it is set on the same view.
        dialog.show();

        tvContent.setText("پیام شما با موفقت ثبت شد\n کد پیگیری: " + cookieInsertResponseModel.getCookieTrackingNo());

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnCopy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Concatenating with "" turns the tracking number into the clip's text.
            ClipData clip = ClipData.newPlainText("کد پیگیری", "" + cookieInsertResponseModel.getCookieTrackingNo());
            clipboard.setPrimaryClip(clip);

            new NotifDialog(CookieNeshanMapActivity.this)
                    .setMessage("کد پیگیری کپی شد")
                    .setType(NotifDialog.SUCCESS)
                    .show();
            dialog.cancel();
        });
    }

    /**
     * Only voice recordings arrive through this listener and are attached as sound; images, video
     * and documents come back through onActivityResult.
     */
    private void showAddAttachDialog() {
        dialoAddAttachType.setListener(new DialoAddAttachType.DialofAddAttachmentCallback() {

            @Override
            public void onRecordFinished(String outputFile) {
                dialoAddCookie.addFile(new InternalFileModel(new File(outputFile), InternalFileModel.FileType.sound));
                dialoAddAttachType.dialog.cancel();
            }
        });
        dialoAddAttachType.show();
    }

    /**
     * Hiding the icon removes its click target during a request; the keyboard search action is not
     * blocked by this.
     */
    private void searchButton(boolean isSearching) {
        if (isSearching) {
            imgSearchMap.setVisibility(View.GONE);
            progressSearch.setVisibility(View.VISIBLE);
        } else {
            progressSearch.setVisibility(View.GONE);
            imgSearchMap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                onBtnConfirmClicked();
                break;
            case R.id.floatingActionButton:
                focusOnUserLocation(v);
                break;
            case R.id.btn_select_subject_in_toolbar:
                showSubjectDialog();
                break;

        }
    }
}
