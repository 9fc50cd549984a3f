// Stand-in for the Google Maps SDK class GoogleMap: keeps the camera position and the markers,
// and shows each marker as a tappable view on the fragment's surface (in order, not by place).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    /**
     * The reason given to OnCameraMoveStartedListener: the app itself moved the camera.
     */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final FrameLayout surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;

    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    GoogleMap(FrameLayout surface) {
        this.surface = surface;
    }

    public void moveCamera(CameraUpdate update) {
        move(update);
    }

    /**
     * Real GoogleMap animates over time; this stub moves the camera at once, exactly like
     * moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        move(update);
    }

    /**
     * The position changes at once; the move-started and idle listeners hear of it on the main
     * thread afterwards, as they would when a real move ends.
     */
    private void move(CameraUpdate update) {
        float zoom = update.zoom != null ? update.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null)
                    cameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
                if (cameraIdleListener != null)
                    cameraIdleListener.onCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);

        float density = surface.getResources().getDisplayMetrics().density;
        int cell = Math.round(56 * density);
        View view;
        Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        if (bitmap != null) {
            ImageView image = new ImageView(surface.getContext());
            image.setImageBitmap(bitmap);
            view = image;
        } else {
            view = new View(surface.getContext());
            view.setBackgroundColor(Color.RED);
        }
        view.setContentDescription(marker.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's return value is ignored here. In Google Maps, a false return also
                // shows the marker's info window and centres the camera on it.
                if (markerClickListener != null)
                    markerClickListener.onMarkerClick(marker);
            }
        });

        int width = surface.getWidth() > 0 ? surface.getWidth() : surface.getResources().getDisplayMetrics().widthPixels;
        int perRow = Math.max(1, width / cell);
        int index = markers.size() - 1;
        int size = bitmap != null ? FrameLayout.LayoutParams.WRAP_CONTENT : Math.round(24 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = (index % perRow) * cell + cell / 4;
        params.topMargin = (index / perRow) * cell + cell / 4;
        surface.addView(view, params);
        return marker;
    }

    public void clear() {
        markers.clear();
        surface.removeAllViews();
    }

    /**
     * The flag is only stored here: no location is ever delivered, so the location-change listener
     * is never called. Google Maps instead throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }
}
