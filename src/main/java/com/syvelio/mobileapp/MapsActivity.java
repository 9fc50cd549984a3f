/*
 * Shows merchants as markers on a Google map and can return a tapped merchant to the caller.
 * Merchants come from one of two places: the intent's "Data" extra, decoded with SafeBox in
 * onCreate, or, when the intent has no extras, DataCenter's merchant cache, loaded by an Agent
 * whose result reaches jobDone. The map arrives later in onMapReady, so jobDone keeps early
 * results in cachedMerchants and onMapReady draws them. drawMerchantLocation fills markerMap,
 * onMarkerClick uses it to set selectedMerchant, and in ForResult mode the select frame returns
 * that merchant.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvelio.mobileapp.bean.MerchantBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, CEO, GoogleMap.OnMarkerClickListener {

    Button btnShopPosition;
    MarqueTextView txtName;
    TextView txtDescription, txtTitle;
    ImageView imgTarget;
    LinearLayout linMap;
    FrameLayout frmSelect;

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    final int LOCATION_PERMISSION_REQUEST_CODE = 0;

    private GoogleMap mMap;
    /**
     * otherLocation is rebuilt by each drawMerchantLocation call, so it holds only the markers of
     * the latest list drawn.
     */
    MarkerOptions primaryLocation, newLocation;
    List<MarkerOptions> otherLocation;
    List<MerchantBean> merchants;
    /**
     * The cached merchants when they arrive before the map is ready; onMapReady draws them.
     */
    List<MerchantBean> cachedMerchants;

    boolean forResult = false;

    /**
     * Maps each merchant marker back to its merchant so a tap can be resolved; markers not added
     * by drawMerchantLocation have no entry.
     */
    HashMap<Marker, MerchantBean> markerMap = new HashMap<>();
    MerchantBean selectedMerchant = null;

    /**
     * While true, the first my-location fix moves the camera there and then sets it to false.
     * onMapReady sets it to false beforehand when merchants came from the intent, so the camera
     * stays on them.
     */
    Boolean showMyLocation = true;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        btnShopPosition = findViewById(R.id.btnShopPosition);
        txtName = findViewById(R.id.txtName);
        txtDescription = findViewById(R.id.txtDescription);
        txtTitle = findViewById(R.id.txtTitle);
        imgTarget = findViewById(R.id.imgTarget);
        imgTarget.setVisibility(View.GONE);
        frmSelect = findViewById(R.id.frmSelect);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The map is delivered later to onMapReady, and the code below runs before that, so
        // anything that needs mMap must wait for the callback.
        mapFragment.getMapAsync(this);
        frmSelect.setVisibility(View.GONE);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            try {
                // Merchants from the intent are only stored here; onMapReady draws them once the
                // map exists.
                if (extra.containsKey("Data"))
                    merchants = (List<MerchantBean>) SafeBox.get(extra.getString("Data"));
                if (extra.containsKey("Title")) {
                    String title = extra.getString("Title");
                    txtName.setText(title);
                    txtTitle.setText("موقعیت " + title);
                }
                // The key's presence alone turns on result mode and its value is not read; without
                // it the select frame stays hidden.
                if (extra.containsKey("ForResult")) {
                    forResult = true;
                    frmSelect.setVisibility(View.VISIBLE);
                    frmSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reuses the launch intent, so its other extras go back with the
                            // result. Nothing is returned until a merchant marker was tapped.
                            if (selectedMerchant == null)
                                return;
                            Intent intent = getIntent();
                            intent.putExtra("Data", SafeBox.put(selectedMerchant));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no extras at all, every cached merchant is loaded in the background and handed
            // to jobDone.
            Task task = new Task() {
                @Override
                public Object runTask() {
                    return DataCenter.getAllMerchantCache();
                }
            };
            Agent agent = new Agent(task, null, this, "در حال بارگذاری");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Sets up the camera, markers and listeners once the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // The camera starts at DataCenter.DefaultLocation at zoom 14 until a merchant or a
            // my-location fix moves it.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DataCenter.DefaultLocation, 14));

            mMap.setOnMarkerClickListener(this);

            //draw primary location
            drawPrimaryLocation(true);

            //draw other locations
            drawOtherLocation();
            // Draws the merchants that jobDone received before the map was ready.
            if (cachedMerchants != null)
                drawMerchantLocation(cachedMerchants);

            if (merchants != null)
                showMyLocation = false;

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (showMyLocation) {
                        mMap.animateCamera(
                                CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()))
                        );
                        showMyLocation = false;
                    }
                }
            });
            // Enables the my-location layer if permission is already held, or asks for it.
            addMyLocation();

            //if merchants are received from bundle(not cache),draw these merchants
            if (merchants != null) {
                drawMerchantLocation(merchants);
                // Centers on the first merchant in the intent's list that has both coordinates. If
                // none has them the list is empty, get(0) throws, and the catch below shows a
                // warning and closes the screen.
                moveCamera(otherLocation.get(0));
            }


        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(this, "بروز خطا در بارگذاری نقشه", Toast.LENGTH_LONG, CustomToast.AlertType.WARNING).show();
            finish();
        }
    }

    private void addMyLocation() {
        // Either fine or coarse permission is enough to show the my-location layer. Otherwise, on
        // API 23 and up, fine location is requested and onRequestPermissionsResult calls back here
        // once it is granted. Below API 23 nothing is requested.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mMap.setMyLocationEnabled(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Jumps at zoom 14 without animation, unlike the animateCamera calls elsewhere.
     */
    private void moveCamera(MarkerOptions marker) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
    }

    private void drawOtherLocation() {
        try {
            if (otherLocation != null)
                for (MarkerOptions mo : otherLocation)
                    mMap.addMarker(mo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawPrimaryLocation(boolean moveCamera) {
        try {
            if (primaryLocation != null) {
                mMap.addMarker(primaryLocation);
                if (moveCamera)
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(primaryLocation.getPosition()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result draws nothing. The reporter id is not checked, because this screen starts
        // only one Agent.
        if (dataContainer != null) {
            List<MerchantBean> merchants = (List<MerchantBean>) dataContainer;
            // mMap stays null until onMapReady, so the list is kept for that callback instead of
            // being drawn.
            if (mMap == null)
                cachedMerchants = merchants;
            else
                drawMerchantLocation(merchants);
        }
    }

    /**
     * Skips merchants missing either coordinate. Phone and address lines are added only when
     * present and not empty: for name A, an empty phone and address X, the title is A, a newline,
     * then X.
     */
    private void drawMerchantLocation(List<MerchantBean> merchants) {
        try {
            otherLocation = new ArrayList<>();
            for (MerchantBean m : merchants) {
                if (m.getLatitude() != null && m.getLongitude() != null) {
                    String title = m.getName() + ((m.getTel() != null && !m.getTel().equals("")) ? "\nتلفن: " + m.getTel() : "") + ((m.getAddress() != null && !m.getAddress().equals("")) ? "\n" + m.getAddress() : "");
                    MarkerOptions mo = new MarkerOptions()
                            .position(new LatLng(m.getLatitude(), m.getLongitude()))
                            .title(title.trim())
                            .icon(BitmapDescriptorFactory.fromBitmap(getMerchantMarker()));
                    otherLocation.add(mo);
                    // addMarker returns the Marker that onMarkerClick later receives, which makes
                    // it the key. An exception stops the loop and leaves the markers already added
                    // on the map.
                    markerMap.put(mMap.addMarker(mo), m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap on a marker with no merchant keeps the previous selection but still shows that
        // marker's title.
        if (markerMap.containsKey(marker)) {
            selectedMerchant = markerMap.get(marker);
        }
        txtDescription.setText(marker.getTitle());
        // Tapping the description re-centers on this marker at zoom 14; each marker tap replaces
        // this listener.
        txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
            }
        });
        // Returning true consumes the click, so the map's default marker behaviour does not
        // happen.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission retries addMyLocation, which then enables
        // the layer.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addMyLocation();
            }
    }

    private Bitmap getMerchantMarker() {
        // The drawable is decoded and scaled again for every merchant marker.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.marker_merchant);
        return scaleDown(bm, 80, false);
    }

    private Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Takes the smaller of the two ratios, so the longer side becomes maxImageSize and the
        // aspect ratio is kept. For example, 160x200 with max 80 gives ratio 0.4 and a 64x80
        // bitmap. Smaller images are scaled up the same way.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        // With filter false the source is not filtered while scaling.
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }
}
