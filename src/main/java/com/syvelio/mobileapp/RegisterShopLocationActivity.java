/*
 * Lets a merchant pick the shop's position on a Google map and send it to the server. The map
 * starts at a default location, and once the location layer is allowed it recentres on the first
 * device fix only. While the camera moves, the map is cleared and a crosshair is shown. When the
 * camera stops, a marker is dropped at the centre and that point is kept in newLocation. The save
 * button sends newLocation through DataCenter.registerMerchantShopLocation on the thread pool.
 * jobDone shows any non-null reply as a toast.
 */
package com.syvelio.mobileapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class RegisterShopLocationActivity extends FragmentActivity implements OnMapReadyCallback, CEO {
    FrameLayout btnSave;
    LinearLayout linMap;
    Button btnShopPosition;

    private GoogleMap mMap;
    MarqueTextView txtName;
    ImageView imgTarget;

    MarkerOptions primaryLocation;
    List<MarkerOptions> otherLocation;

    MarkerOptions newLocation;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location prompt.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 0;

    /**
     * True until the first location fix has recentred the camera; later fixes leave the camera
     * where the user put it.
     */
    Boolean showMyLocation = true;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_shop_location);

        btnShopPosition = findViewById(R.id.btnShopPosition);

        txtName = findViewById(R.id.txtName);
        txtName.setText("شناسه فروشگاه شما: " + StringUtils.convertNumberToPersian(DataCenter.getUserId()));

        imgTarget = findViewById(R.id.imgTarget);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is available; until then mMap is null and no map listener
        // is set.
        mapFragment.getMapAsync(this);

        getIntent().getExtras();

        // Event Listener
        btnShopPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newLocation is null until the camera settles, first and after each move. A tap
                // before then only asks the user to wait.
                if (newLocation != null) {
                    Task t = new Task() {
                        @Override
                        public Object runTask() {
                            // Runs on a pool thread and reads newLocation at that moment; the
                            // returned value is what jobDone may show.
                            return DataCenter.registerMerchantShopLocation(newLocation.getPosition());
                        }
                    };
                    Agent a = new Agent(t, null, RegisterShopLocationActivity.this, "در حال ثبت اطلاعات");
                    a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CustomToast.makeText(RegisterShopLocationActivity.this, "لطفا کمی صبر و مجددا تلاش نمائید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Starts at the default location with zoom 17, before any device fix is known.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DataCenter.DefaultLocation, 17));

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (showMyLocation) {
                    // newLatLng moves only the centre and keeps the current zoom.
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    showMyLocation = false;
                }
            }
        });

        drawPrimaryLocation(true);
        drawOtherLocation();

        // Runs after each camera stop.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The crosshair hides and a marker takes its place at the centre it pointed to.
                imgTarget.setVisibility(View.GONE);

                // The visible marker and newLocation both take the camera centre; only newLocation
                // is sent by the button.
                mMap.addMarker(new MarkerOptions().position(mMap.getCameraPosition().target));

                newLocation = new MarkerOptions().position(mMap.getCameraPosition().target);

                drawPrimaryLocation(false);
                drawOtherLocation();
            }
        });
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Moving clears every marker, including the last pick, and shows the crosshair
                // until the camera stops; till then there is no location to save.
                imgTarget.setVisibility(View.VISIBLE);
                mMap.clear();
                newLocation = null;
            }
        });
        addMyLocation();
    }

    private void addMyLocation() {
        // A request is made only when both fine and coarse access are missing, and it asks for
        // fine access alone; on versions before M no request is made and the layer stays off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Shows the device position and turns on the location updates that drive
            // onMyLocationChange.
            mMap.setMyLocationEnabled(true);
        }
    }

    private void drawOtherLocation() {
    }

    private void drawPrimaryLocation(boolean animate) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result shows nothing; any other result is shown as its string in a warning toast.
        if (dataContainer != null) {
            String res = dataContainer.toString();
            CustomToast.makeText(this, res, Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // On a grant, addMyLocation runs again and now enables the layer; a denial or an empty
            // result leaves the map without it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addMyLocation();
            }
        }
    }
}
