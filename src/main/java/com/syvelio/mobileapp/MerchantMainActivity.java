/*
 * Shows the merchant home screen as a two-row menu and opens the matching merchant screen when a
 * row is tapped. Each row is a JSONObject holding a title, a hint and a drawable id, and
 * MerchantMenuListAdapter renders the rows. A tap on position 0 opens MerchantPurchaseActivity and
 * a tap on position 1 opens ValidatePurchaseActivity. The CEO callbacks hand out a main-looper
 * handler and the activity itself, and jobDone ignores every result.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.adapter.MerchantMenuListAdapter;

import java.util.ArrayList;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.ceo.CEO;

import org.json.JSONObject;

public class MerchantMainActivity extends AppCompatActivity implements CEO {

    ImageView imgFace;
    MarqueTextView txtName;
    TextView txtCode;
    ListView lstMenu;

    /**
     * Main-looper handler, given out by getHandler to code that reports through the CEO interface.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_main);

        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgFace = findViewById(R.id.imgFace);
        lstMenu = findViewById(R.id.lstMenu);

        // The order of the adds fixes the click positions: the first object added is position 0.
        // Reordering the menu therefore means changing the position checks in the click listener
        // too.
        List<JSONObject> menuList = new ArrayList<JSONObject>();

        try {
            JSONObject menuPurchase = new JSONObject();
            menuPurchase.put("title","لیست فروش ها");
            menuPurchase.put("hint","جستجوی فروشهای فروشگاه شما");
            menuPurchase.put("photo", R.drawable.add);
            menuList.add(menuPurchase);

            JSONObject menuValidate = new JSONObject();
            menuValidate.put("title","بررسی رسید خرید");
            menuValidate.put("hint","اسکن رسید خرید مشتری و نمایش جزئیات آن");
            menuValidate.put("photo", R.drawable.credit_card_pos);
            menuList.add(menuValidate);

        }catch (Exception e){
            // If a put throws, the objects already added stay in the list and the menu shows fewer
            // rows.
            e.printStackTrace();
        }

        MerchantMenuListAdapter adapter = new MerchantMenuListAdapter(menuList,this);
        lstMenu.setAdapter(adapter);
        lstMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 or 1 falls through both checks and does nothing.
                if (position == 0 ){
                    Intent intent = new Intent(MerchantMainActivity.this,MerchantPurchaseActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    startActivity(new Intent(MerchantMainActivity.this, ValidatePurchaseActivity.class));
                }
            }
        });
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
