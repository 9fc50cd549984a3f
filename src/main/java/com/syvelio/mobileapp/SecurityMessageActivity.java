/*
 * Security notice screen whose single button opens the customer portal in the browser and then
 * closes itself.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class SecurityMessageActivity extends AppCompatActivity {

    Button btnRedirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_message);

        btnRedirect = findViewById(R.id.btnRedirect);

        btnRedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://apps.portal.example/CustomerPortal";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // Finishing after launching the browser means Back from the browser does not
                // return to this notice.
                SecurityMessageActivity.this.finish();
            }
        });
    }
}
