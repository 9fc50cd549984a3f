/*
 * Lists the merchants passed in the intent's "Data" extra, decoded with SafeBox, and sends those
 * that have coordinates to MapsActivity. onCreate fills the list and wires the show-on-map frame
 * to filter the same merchantList. When the list is empty, it replaces the map button with a
 * no-data panel.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.MerchantListAdapter;
import com.syvelio.mobileapp.bean.MerchantBean;

import java.util.ArrayList;
import java.util.List;

import leo.utils.SafeBox;
import leo.utils.toast.CustomToast;

public class MerchantListActivity extends AppCompatActivity {

    ListView lstMerchant;
    LinearLayout linNoData;
    List<MerchantBean> merchantList;
    FrameLayout frmShowOnMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);

        linNoData = findViewById(R.id.linNoData);
        lstMerchant = findViewById(R.id.lstMerchant);
        // The merchant list is decoded only when the intent carries extras.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            merchantList = (List<MerchantBean>) SafeBox.get(extra.getString("Data"));
            MerchantListAdapter adapter = new MerchantListAdapter(merchantList, this);
            lstMerchant.setAdapter(adapter);
        }
        frmShowOnMap = findViewById(R.id.frmShowOnMap);
        frmShowOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only merchants with both latitude and longitude are sent, so MapsActivity
                    // gets markers it can draw. A list of three where one lacks a longitude sends
                    // two.
                    List<MerchantBean> merchantsOnMap = new ArrayList<>();
                    for (MerchantBean m : merchantList) {
                        if (m.getLatitude() != null && m.getLongitude() != null) {
                            merchantsOnMap.add(m);
                        }
                    }
                    // If no merchant can be placed on the map, the map is not opened and a warning
                    // is shown.
                    if (merchantsOnMap.size() > 0) {
                        Intent intent = new Intent(MerchantListActivity.this, MapsActivity.class);
                        intent.putExtra("Data", SafeBox.put(merchantsOnMap));
                        startActivity(intent);
                    } else {
                        CustomToast.makeText(MerchantListActivity.this, "متاسفانه هیچ یک از فروشگاه ها روی نقشه ثبت نشده اند", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    }


                } catch (Exception e) {
                    // Any error while filtering or starting the map is only printed.
                    e.printStackTrace();
                }
            }
        });

        // An empty list hides the map button and shows the no-data panel instead.
        if (merchantList.size() == 0) {
            frmShowOnMap.setVisibility(View.GONE);
            linNoData.setVisibility(View.VISIBLE);
        }
    }
}
