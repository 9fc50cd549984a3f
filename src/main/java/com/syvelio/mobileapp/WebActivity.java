/*
 * Loads the URL passed in the launching intent's "Data" extra into a WebView, with JavaScript on
 * and the page scaled to fit the screen width. The close button stays hidden until a finished
 * page's URL contains the payment-response path; tapping it then finishes the activity. Back
 * presses are guarded by backCount: the first press only shows a warning toast and the second
 * leaves. Every finished page load resets the count, so each newly loaded page needs two presses
 * again.
 */
package com.syvelio.mobileapp;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.syvelio.mobileapp.data.DataCenter;

import leo.utils.toast.CustomToast;

public class WebActivity extends AppCompatActivity {
    WebView webView;
    Button btnISee;
    final Handler handler = new Handler();
    /**
     * Back presses since the last finished page load; while it is 0, the next press only warns.
     */
    int backCount = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);


        webView = findViewById(R.id.webView);
        btnISee = findViewById(R.id.btnISee);
        webView.getSettings().setJavaScriptEnabled(true);
        btnISee.setVisibility(View.GONE);

        // setMixedContentMode exists only from API 21 (Lollipop), so older devices keep the
        // WebView's default mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resetting here means a warning press made on an earlier page does not count
                // toward leaving the newly loaded one.
                backCount = 0;
                if(DataCenter.getUserId().equals("0000000000")) {
                    System.out.println(url);
                }
                // the payment result page shows the close button
                if(url.contains("PaymentHandlerWeb/Driver/ShetabResponseDriver")) {
                    btnISee.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Without extras nothing is loaded and the WebView stays blank, with the close button
        // still hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String httpsLink = bundle.getString("Data");
            webView.loadUrl(httpsLink);
        }

        btnISee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Trace: first press sees 0, shows the toast and sets 1; a second press before another
        // page finishes sees 1 and lets the activity close.
        if(backCount > 0) {
            super.onBackPressed();
        }
        else {
            CustomToast.makeText(WebActivity.this , "در صورت نیاز به خروج از صفحه پرداخت، مجددا دکمه بازگشت را فشار دهید" , Toast.LENGTH_SHORT , CustomToast.AlertType.WARNING).show();
            backCount++;
        }
    }
}
