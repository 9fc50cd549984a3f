/*
 * Shows two fixed help texts about which user name and password to use, and offers a way to
 * register instead.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class LoginHelpActivity extends AppCompatActivity {

    TextView txtCardHolder, txtInsuranceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_help);
        txtCardHolder = findViewById(R.id.txtCardHolder);
        txtInsuranceHolder = findViewById(R.id.txtInsuranceHolder);

        // The help text is set in code rather than in the layout, one paragraph for each kind of
        // customer.
        txtCardHolder.setText("در صورتی که شما از مشتریان کارت اعتباری شرکت نمونه هستید،" +
                " برای ورود، از کد ملی خود به عنوان نام کاربری و کلمه عبور مورد استفاده در آن" +
                " سیستم (سیستم اینترنتی کارت اعتباری)، استفاده نمایید");
        txtInsuranceHolder.setText("در صورتی که به تازگی بیمه نامه ای را خریداری کرده اید، پیامکی حاوی متن خوشامدگویی،" +
                " نام کاربری و کلمه عبور برای شما ارسال گردیده است که با استفاده از آن می توانید از" +
                " خدمات گسترده ی اینترنت شرکت نمونه، بهره مند شوید");
    }


    public void onRegisterClick(View v) {
        Intent intent = new Intent(this, RegisterUserActivity.class);
        startActivity(intent);
        // finish drops this screen, so leaving registration returns to the screen beneath it
        // rather than to this help.
        finish();
    }
}
