// Stand-in for the Neshan map SDK's MapView, which no registry serves. It is no map renderer: a plain
// View that keeps its markers, labels, camera target and zoom. A camera move ends after its duration,
// on the main thread; then the move-finished listener runs, and the idle listener once no move is left.
// A marker is tapped through clickMarker, as a renderer would on a touch.
package org.neshan.mapsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Label;
import org.neshan.mapsdk.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {

    public interface OnCameraMoveFinishedListener {
        void onCameraMoveFinished(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        void OnMarkerClicked(Marker marker);
    }

    /** The reason given to the move-finished listener: every move here is asked for by the app. */
    private static final int REASON_APP = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom;
    private int movesUnderway;
    private OnCameraMoveFinishedListener onCameraMoveFinishedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveCamera(LatLng target, float durationSec) {
        cameraTarget = target;
        endMoveAfter(durationSec);
    }

    public void setZoom(float zoom, float durationSec) {
        this.zoom = zoom;
        endMoveAfter(durationSec);
    }

    private void endMoveAfter(float durationSec) {
        movesUnderway++;
        mainHandler.postDelayed(() -> {
            movesUnderway--;
            if (onCameraMoveFinishedListener != null) {
                onCameraMoveFinishedListener.onCameraMoveFinished(REASON_APP);
            }
            if (movesUnderway == 0 && onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }, (long) (durationSec * 1000));
    }

    public LatLng getCameraTargetPosition() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public void setOnCameraMoveFinishedListener(OnCameraMoveFinishedListener listener) {
        onCameraMoveFinishedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public void clearMarkers() {
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void addLabel(Label label) {
        labels.add(label);
    }

    public List<Label> getLabels() {
        return Collections.unmodifiableList(labels);
    }

    /** A tap on a marker that the map shows: the marker click listener gets it. */
    public void clickMarker(Marker marker) {
        if (markers.contains(marker) && onMarkerClickListener != null) {
            onMarkerClickListener.OnMarkerClicked(marker);
        }
    }
}
