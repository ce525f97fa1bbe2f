/*
 * Shows the reports of a cartable on a map, with one marker per distinct reported position, and
 * opens a status screen when a marker is tapped. The filter arrives as an intent extra and is
 * reused for every server request, together with the current camera centre. Each time the camera
 * stops moving, an RxJava stream waits for two quiet seconds and then fetches the list. Results
 * are appended to cartableReportModels, and createMarkers draws only the entries past those
 * already marked. A successful result from the status screen empties the map and lists and fetches
 * again, and onDestroy releases the camera subscription.
 */
package zalnetia.com.qazvin.Activities.Nav.Cartable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.carto.graphics.Color;
import com.carto.styles.AnimationStyle;
import com.carto.styles.AnimationStyleBuilder;
import com.carto.styles.AnimationType;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.styles.TextStyle;
import com.carto.styles.TextStyleBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.internal.utils.BitmapUtils;
import org.neshan.mapsdk.model.Label;
import org.neshan.mapsdk.model.Marker;

import zalnetia.com.qazvin.Activities.CookieChangeStatusActivity;
import zalnetia.com.qazvin.Models.CartableReportModel;
import zalnetia.com.qazvin.Models.LastCartableFilter;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Util.Network.NetErrorModel;
import zalnetia.com.qazvin.Views.NotifDialog;

public class CartableNeshanMapActivity extends AppCompatActivity {

    public static final String TAG = "CartableNeshanMap";
    private MapView map;
    /**
     * Initial camera target, applied in initViews before any fetch.
     */
    private LatLng karajLatLang = new LatLng(35.840019, 50.939091);
    /**
     * Distinct positions already marked, filled only by isMarkerExist; its size is where
     * createMarkers resumes in cartableReportModels.
     */
    private List<LatLng> markerList = new ArrayList<>();
    private ProgressBar progressBar;
    private LastCartableFilter lastCartableFilter;
    /**
     * Every report received since the last reset, in arrival order; a marker's description is an
     * index into this list.
     */
    private List<CartableReportModel> cartableReportModels = new ArrayList<>();
    private ImageView imgBack;
    /**
     * Emits once per debounced camera-idle event; stays null if building it threw.
     */
    private Observable<String> observableSearchOnMap;
    private CompositeDisposable disposable = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartable_neshan_map);

        // getIntentData runs first because fetches and marker clicks read lastCartableFilter.
        // initViews must set map before the observable is subscribed, since its subscribe step
        // only registers the camera-idle listener when map is non-null.
        getIntentData();
        initViews();
        initSearchOnMapObservable();
        // No fetch starts here; the list is requested only from camera-idle events and from
        // onActivityResult.
        subscribeSearchOnMapObservable();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed in handleMarkerClick. On RESULT_OK the markers and lists
        // are emptied and the list is fetched again for the current map centre.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            Log.i("mapCart", "onActivityResult: result_ok");
            map.clearMarkers();
            markerList.clear();
            cartableReportModels.clear();
            progressBar.setVisibility(View.VISIBLE);
            getCartableList();
        }
    }

    private void initViews() {

        progressBar = findViewById(R.id.progressBar);
        imgBack = findViewById(R.id.imgBack);
        map = findViewById(R.id.map);
        try {
            // Jumps to the starting point with no animation, then zooms to level 15 over a quarter
            // second; a failure is only logged and the map keeps its default view.
            map.moveCamera(karajLatLang, 0);
            map.setZoom(15, 0.25f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        map.setOnMarkerClickListener(new MapView.OnMarkerClickListener() {
            @Override
            public void OnMarkerClicked(Marker marker) {
                // The description holds the report's index in cartableReportModels, set in
                // createMarkers. The list and the markers are emptied together, so the index stays valid.
                int position = Integer.parseInt(marker.getDescription());
                Log.i(TAG, "OnMarkerClicked: !!!!!!!!!!!!!! " + position);
                handleMarkerClick(cartableReportModels.get(position), lastCartableFilter.getRoleId());
            }
        });
    }


    private void getIntentData() {
        try {
            // Stays null if the extra is absent; a value of another type makes the cast throw,
            // which is caught and logged.
            lastCartableFilter = (LastCartableFilter) getIntent().getSerializableExtra("cartableFilter");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCartableList() {
        // Sends every filter value plus the current map centre, converted to the Google Maps
        // LatLng type this API method takes; the reply arrives in the callback below.
        ApiServices
                .getShared()
                .getCartableOnMap(this, ApiServices.getQueue(this), new ApiServices.OnCartableRecievedListener() {
                    @Override
                    public void onCartableRecieved(NetErrorModel error, ArrayList<CartableReportModel> reports) {
                        // The spinner is hidden on every reply. An error shows its message in a
                        // dialog, and an empty list shows a fixed dialog and leaves the map as it
                        // is. Otherwise the reports are appended and createMarkers draws the
                        // entries past those already marked.
                        progressBar.setVisibility(View.GONE);
                        if (error != null) {
                            new NotifDialog(CartableNeshanMapActivity.this)
                                    .setMessage(error.getMessage())
                                    .setType(NotifDialog.ERROR)
                                    .show();
                        } else {
                            if (!reports.isEmpty()) {
                                cartableReportModels.addAll(reports);
                                Log.i(TAG, "onCartableRecieved: size: " + reports.size());
                                createMarkers();
                            } else {
                                new NotifDialog(CartableNeshanMapActivity.this)
                                        .setMessage("کارتابلی جهت نمایش روی نقشه وجود ندارد")
                                        .setType(NotifDialog.ERROR)
                                        .show();
                            }


                        }

                    }
                }, lastCartableFilter.getRoleId(),
                        lastCartableFilter.getSelectedSubject(),
                        lastCartableFilter.getSelectedSubGroup(),
                        lastCartableFilter.getSelectedDepartement(),
                        lastCartableFilter.getSelectedChannel(),
                        lastCartableFilter.getSelectedSentDateFrom(),
                        lastCartableFilter.getSelectedSentDateUntill(),
                        lastCartableFilter.getSelectedConfirmedDateFrom(),
                        lastCartableFilter.getSelectedConfirmedDateUntill(),
                        lastCartableFilter.getSelectedStatus(),
                        lastCartableFilter.getTrackingNo(),
                        new com.google.android.gms.maps.model.LatLng(getCenterOfMap().getLatitude(), getCenterOfMap().getLongitude())
                );
    }

    private void handleMarkerClick(CartableReportModel model, String roleId) {
        // The report and role id travel as extras, and the result comes back to onActivityResult
        // under request code 123.
        Intent cookieIntent = new Intent(CartableNeshanMapActivity.this, CookieChangeStatusActivity.class);
        cookieIntent.putExtra("cartable_model", model);
        cookieIntent.putExtra("roleId", roleId);
        startActivityForResult(cookieIntent, 123);
    }


    private LatLng findSouthWest(List<CartableReportModel> cartableReportModels) {
        float Lat = Float.parseFloat(cartableReportModels.get(0).getInformLatitude());
        float Lang = Float.parseFloat(cartableReportModels.get(0).getInformLongitude());

        for (CartableReportModel model : cartableReportModels) {
            if (Float.parseFloat(model.getInformLatitude()) < Lat) {
                Lat = Float.parseFloat(model.getInformLatitude());
            }

            if (Float.parseFloat(model.getInformLongitude()) < Lang) {
                Lang = Float.parseFloat(model.getInformLongitude());
            }
        }

        return new LatLng(Lat, Lang);
    }


    private LatLng findNorthEast(List<CartableReportModel> cartableReportModels) {
        float Lat = Float.parseFloat(cartableReportModels.get(0).getInformLatitude());
        float Lang = Float.parseFloat(cartableReportModels.get(0).getInformLongitude());

        for (CartableReportModel model : cartableReportModels) {
            if (Float.parseFloat(model.getInformLatitude()) > Lat) {
                Lat = Float.parseFloat(model.getInformLatitude());
            }

            if (Float.parseFloat(model.getInformLongitude()) > Lang) {
                Lang = Float.parseFloat(model.getInformLongitude());
            }
        }

        return new LatLng(Lat, Lang);
    }


    private void createMarkers() {

        if (cartableReportModels.size() > 0) {
            // Starts at markerList.size(), the count of positions already marked. Example: with 3
            // marked positions and 5 reports after an append, only indexes 3 and 4 are examined.
            // Coordinates are parsed from strings, so a non-numeric value throws
            // NumberFormatException here.
            for (int i = markerList.size(); i < cartableReportModels.size(); i++) {
                LatLng markerPosition = new LatLng(Double.parseDouble(cartableReportModels.get(i).getInformLatitude()),
                        Double.parseDouble(cartableReportModels.get(i).getInformLongitude()));

                // isMarkerExist both tests and records the position, so a second report at exactly
                // the same coordinates gets no marker or label of its own.
                if (!isMarkerExist(markerPosition)) {
                    Marker marker = createMarker(markerPosition, i);
                    marker.setTitle(cartableReportModels.get(i).getInformerAddress());
                    // The click listener parses this stored index back to find the report.
                    marker.setDescription(String.valueOf(i));
                    map.addMarker(marker);
                    addLabel(markerPosition);
                }
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private Marker createMarker(LatLng loc, int index) {
        // Creating animation for marker
        AnimationStyleBuilder animStBl = new AnimationStyleBuilder();
        // Markers fade in along a smoothstep curve and grow with a spring, and each phase lasts
        // half a second.
        animStBl.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animStBl.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animStBl.setPhaseInDuration(0.5f);
        animStBl.setPhaseOutDuration(0.5f);
        AnimationStyle animSt = animStBl.buildStyle();

        // Creating marker
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        // Reports with a decodable subject group image use that base64 image as the icon; the
        // others use ic_map_marker. Both are shown at size 50.
        Bitmap markerBitmap = getSubjectIMG(cartableReportModels.get(index).getSubjectGroupImage());
        if (markerBitmap != null) {
            markStCr.setSize(50f);
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));

        } else {
            try {
                markStCr.setSize(50f);
                // The fallback vector drawable is rasterised onto an ARGB_8888 bitmap of its
                // intrinsic size, because the marker style takes a bitmap. If this throws, the
                // style is built without a bitmap.
                Drawable vectorDrawable = ContextCompat.getDrawable(this, R.drawable.ic_map_marker);
                markerBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(markerBitmap);
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                vectorDrawable.draw(canvas);
                markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(markerBitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        markStCr.setAnimationStyle(animSt);
        MarkerStyle markSt = markStCr.buildStyle();

        return new Marker(loc, markSt);
    }

    /**
     * Each new marker gets the same fixed caption at its position, not text taken from the report,
     * in size 15 with the carto colour channels 255, 150, 150, 255.
     */
    private void addLabel(LatLng mLatLngLabel) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(15f);
        textStyleBuilder.setColor(new Color((short) 255, (short) 150, (short) 150, (short) 255));

        // عنوان برچسب:
        String mLabelText = "مکان انتخاب شده";

        TextStyle textStyle = textStyleBuilder.buildStyle();
        Label mLabel = new Label(mLatLngLabel, textStyle, mLabelText);

        map.addLabel(mLabel);
    }

    private boolean isMarkerExist(LatLng markerPosition) {
        for (LatLng latLng : markerList) {
            // Coordinates are compared with exact double equality, so positions that differ by any
            // amount count as distinct.
            if (markerPosition.getLongitude() == latLng.getLongitude() && markerPosition.getLatitude() == latLng.getLatitude()) {
                return true;
            }
        }
        // Records the position as a side effect, so a caller must check each candidate marker only
        // once.
        markerList.add(markerPosition);
        return false;
    }

    /**
     * Null when there is no image, when Base64.decode throws IllegalArgumentException on malformed
     * input, or when the bytes are not a supported image.
     */
    public Bitmap getSubjectIMG(String base64Str) {
        // A report without an image falls back to the drawable icon in createMarker.
        if (base64Str == null) {
            return null;
        }
        try {
            byte[] decodedBytes = Base64.decode(
                    base64Str,
                    Base64.DEFAULT
            );
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private LatLng getCenterOfMap() {
        // Logs and returns the camera target; getCartableList calls it twice, once for each
        // coordinate.
        LatLng center = map.getCameraTargetPosition();
        Log.i("center_map", "getCenterOfMap: center: " + center.getLatitude() + " , " + center.getLongitude());
        return center;
    }

    private void initSearchOnMapObservable() {
        try {
            // The camera-idle listener is registered only when something subscribes, and it emits
            // a fixed token while the subscription is live. debounce waits until 2000 ms pass with
            // no new idle event, so panning in several steps triggers one fetch. Example: idle
            // events at 0 s, 1 s and 1.5 s give a single emission at 3.5 s. debounce times on a
            // background scheduler, so observeOn brings delivery back to the main thread, where
            // getCartableList touches views; subscribeOn registers the listener on the main
            // thread.
            observableSearchOnMap = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Throwable {
                    if (map != null) {
                        map.setOnCameraIdleListener(new MapView.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                // Event is called when movement of camera is finished ...
                                if (!emitter.isDisposed()) {
                                    Log.i(TAG, "onCameraIdle: onCameraIdle");
                                    emitter.onNext("startSearching");
                                }
                            }
                        });
                    }
                }
            }).debounce(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeSearchOnMapObservable() {
        if (observableSearchOnMap != null) {

            // Subscribed only once, from onCreate; if observableSearchOnMap is null, the map never
            // fetches on camera moves.
            observableSearchOnMap.subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription is kept in the CompositeDisposable, which onDestroy
                    // releases.
                    disposable.add(d);
                }

                @Override
                public void onNext(String s) {
                    Log.i(TAG, "onCameraIdle: onNext");
                    // Each debounced idle event fetches for the new centre and appends the
                    // results, and markers already drawn stay on the map.
                    getCartableList();
                }

                @Override
                public void onError(Throwable e) {
                    // An error ends the stream, after which camera moves no longer fetch.
                    Log.i(TAG, "RXJAVA onError: " + e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // clear disposes the camera subscription, so later idle callbacks see isDisposed and emit
        // nothing.
        disposable.clear();
        super.onDestroy();
    }
}
