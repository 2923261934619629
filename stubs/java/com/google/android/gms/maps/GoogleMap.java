// Stand-in for Google Maps (Play services, not served): draws nothing, but keeps its markers,
// camera and listeners as a map would, so the screens' code runs and their state can be read.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** The camera moves at once; the listener hears of it once the map has drawn, as on a device. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once like moveCamera, whereas a real map animates over time before the camera
        // settles.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        return new Projection(camera, view.getWidth() / density, view.getHeight() / density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The markers on the map now, as a user sees them. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A user's tap on a marker: the listener first, as a map does. */
    public boolean clickMarker(Marker marker) {
        // A test hook that the real API lacks. Unlike a real tap, nothing is centred or shown when
        // the listener is absent or returns false.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
